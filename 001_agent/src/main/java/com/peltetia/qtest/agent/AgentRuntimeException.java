package com.peltetia.qtest.agent;

/**
 * Unchecked base of the agent's runtime failures.
 */
public class AgentRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AgentRuntimeException(String msg) {
        super(msg);
    }

    public AgentRuntimeException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
