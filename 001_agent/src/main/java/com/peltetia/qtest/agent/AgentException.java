package com.peltetia.qtest.agent;

/**
 * Checked failure of an agent engine hook; the manager logs it and goes on.
 */
public class AgentException extends Exception {

    private static final long serialVersionUID = 1L;

}
