package com.peltetia.qtest.agent.report;

import java.io.OutputStream;

/**
 * The report interface used to generate attached report of <i>TestContext</i> result
 */
public interface Reporter {
	
	/**
	 * Gets the content type of the generated report
	 *
	 * @return the content type
	 */
	public String getContentType();
	
	/**
	 * Gets the extension (file extension) of the generated report
	 *
	 * @return the extension
	 */
	public String getExtension();
	
	/**
	 * Generates the report basing on specified <i>TestContext</i> and send it to stream.
	 *
	 * @param testContext the test context
	 * @param out the out
	 */
	public void generate(Object testContext, OutputStream out) throws ReportException;

}
