/*
 * Defines the exception raised when TestNG report generation fails, carrying a message and
 * optionally the underlying cause, as a ReportException subtype.
 */
package com.peltetia.qtest.agent.testng.report;

import com.peltetia.qtest.agent.report.ReportException;

public class TestNgReportException extends ReportException{

    private static final long serialVersionUID = -6083098412473964053L;

    public TestNgReportException(String msg) {
        super(msg);
    }
    
    public TestNgReportException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}
