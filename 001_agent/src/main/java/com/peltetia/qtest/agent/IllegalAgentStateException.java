package com.peltetia.qtest.agent;

/**
 * <p>Throws when the agent engine is invalid including following cases
 * <ul>
 *      <li>Could not found the engine class</li>
 *      <li>Could not create an instance of Engine class</li>
 *      <li>Any un-handled error occurs</li>
 *  </ul>
 *  </p>
 */
public class IllegalAgentStateException extends AgentRuntimeException {

    private static final long serialVersionUID = -2805980097270789952L;

    /**
     * This is thrown from the manager constructor, which runs in a static initializer, so it must
     * stay unchecked.
     */
    public IllegalAgentStateException(String msg) {
        super(msg);
    }

    public IllegalAgentStateException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
