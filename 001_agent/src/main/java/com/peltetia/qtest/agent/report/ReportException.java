package com.peltetia.qtest.agent.report;

/**
 * Unchecked failure while creating a reporter or generating a report.
 */
public class ReportException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ReportException(String msg) {
        super(msg);
    }

    public ReportException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
