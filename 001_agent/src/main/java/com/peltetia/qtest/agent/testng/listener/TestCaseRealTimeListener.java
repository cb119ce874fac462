/*
 * Submits a result as soon as each TestNG test context finishes, rather than waiting for the whole
 * suite. The per-test callbacks do nothing; only onFinish acts. It builds a document builder and
 * passes the context to the base class with asynchronous submission selected.
 */
package com.peltetia.qtest.agent.testng.listener;

import com.peltetia.qtest.agent.QTestAutomationAgentManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.xml.sax.SAXException;

public class TestCaseRealTimeListener extends AbstractTestNgListener implements ITestListener {

	private static final Logger LOG = Logger.getLogger(TestCaseRealTimeListener.class.getName());
	
	@Override
	protected void onBeforeSubmitAutomationTestLog(AutomationTestLogRequest testLogRequest, QTestAutomationAgentManager agentManager) {}

	@Override
	public void onTestStart(ITestResult result) {
	}

	@Override
	public void onTestSuccess(ITestResult result) {
	}

	@Override
	public void onTestFailure(ITestResult result) {
	}

	@Override
	public void onTestSkipped(ITestResult result) {
	}

	@Override
	public void onTestFailedButWithinSuccessPercentage(ITestResult result) {
	}

	@Override
	public void onStart(ITestContext testContext) {
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "Starting the test case: [" + testContext.getName() + "] ... \n");
			LOG.log(Level.INFO, "Waiting the test result ...");
		}
	}

	@Override
	public void onFinish(ITestContext testContext) {

		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "Finishing the test suite: [" + testContext.getName() + "] ... \n");
		}

		// Any failure, whether building the parser, building the log or submitting it, is logged
		// at SEVERE and not rethrown to TestNG.
		try {
			final DocumentBuilder documentBuilder = this.getDocumentBuilder();
			processTestResult(testContext, documentBuilder);
		} catch(Exception ex) {
			LOG.log(Level.SEVERE, "An error occurs during submit the test result to qTest service", ex);
		}
	}

	private void processTestResult(ITestContext testContext, DocumentBuilder documentBuilder) throws IOException, SAXException {
		
		if (testContext == null) {
			return;
		}
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO, "BEGIN Processing test case name: [" + testContext.getName() + "]");
		}
		try {
			// The third argument, true, selects the agent manager's asynchronous submit call in
			// the base class. END is logged even when submission throws.
			submitAutomationTestLog(testContext, documentBuilder, true);
		} finally {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, "END Processing test case name: [" + testContext.getName() + "]");
			}
		}
	}
	
	
	
}
