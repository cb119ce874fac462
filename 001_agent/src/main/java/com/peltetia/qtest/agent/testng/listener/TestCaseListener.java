/*
 * Submits results once per suite. When TestNG finishes a suite, each test context in the suite's
 * results is turned into an automation test log and sent synchronously through the base class.
 * onStart only logs, and the submission hook is left empty.
 */
package com.peltetia.qtest.agent.testng.listener;

import com.peltetia.qtest.agent.QTestAutomationAgentManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.testng.ISuite;
import org.testng.ISuiteListener;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.xml.sax.SAXException;

public class TestCaseListener extends AbstractTestNgListener implements ISuiteListener {

	private static final Logger LOG = Logger.getLogger(TestCaseListener.class.getName());

	@Override
	public void onStart(ISuite suite) {
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "Starting the test suite: [" + suite.getName() + "] ... \n");
			LOG.log(Level.INFO, "Waiting the test result ...");
		}
	}

	@Override
	public void onFinish(ISuite suite) {

		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "Finishing the test suite: [" + suite.getName() + "] ... \n");
			// The logged status comes from the suite state alone; each context's own log status is
			// computed separately in the base class.
			LOG.log(Level.INFO, "TestSuite status: " + (suite.getSuiteState().isFailed() ? "FAILED" : "PASSED") + "\n");
		}

		try {
			// One document builder serves every context in the suite. A failing submission is
			// logged, and the remaining contexts are still sent.
			final DocumentBuilder documentBuilder = this.getDocumentBuilder();
			if (suite.getResults() != null && suite.getResults().size() > 0) {
				// The result values are copied into an array before the loop. A null or empty
				// results map submits nothing.
				final ISuiteResult[] results = suite.getResults().values().toArray(new ISuiteResult[suite.getResults().size()]);
				for (ISuiteResult suiteResult : results) {
					try {
						processTestResult(suiteResult, documentBuilder);
					} catch(Exception ex) {
						LOG.log(Level.SEVERE, "An error occurs during submit the test result to qTest service", ex);
					}
				}
			}
		} catch(Exception ex) {
			LOG.log(Level.SEVERE, "An error occurs during submit the test result to qTest service", ex);
		}
	}

	private void processTestResult(ISuiteResult suiteResult, DocumentBuilder documentBuilder) throws IOException, SAXException {
		
		ITestContext testContext = suiteResult.getTestContext();
		// A result with no test context is skipped. The finally block logs END even when
		// submission throws, and the exception then reaches onFinish, which logs it and moves on
		// to the next result.
		if (testContext == null) {
			return;
		}
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "BEGIN Processing test name: [" + testContext.getName() + "]");
		}
		try {
			submitAutomationTestLog(testContext, documentBuilder, false);
		} finally {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, "END Processing test name: [" + testContext.getName() + "]");
			}
		}
	}

	@Override
	protected void onBeforeSubmitAutomationTestLog(AutomationTestLogRequest testLogRequest, QTestAutomationAgentManager agentManager) {
		
	}
}
