/*
 * Builds and submits one automation test log per TestNG test context. submitAutomationTestLog is
 * the entry point: it reads the test run id, derives the log's name, status and reformatted XML
 * content, and attaches a report from the agent manager's reporter. It then lets the subclass
 * adjust the request through onBeforeSubmitAutomationTestLog and hands it to the agent manager
 * synchronously or asynchronously. The caller passes in the DocumentBuilder from
 * getDocumentBuilder, so one instance can serve several contexts.
 */
package com.peltetia.qtest.agent.testng.listener;

import com.peltetia.qtest.agent.QTestAutomationAgentManager;
import com.peltetia.qtest.agent.report.Reporter;
import com.peltetia.qtest.agent.testng.report.TestNgXmlReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.qas.qtest.api.services.attachment.model.Attachment;
import org.qas.qtest.api.services.execution.model.AutomationTestLog;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.testng.ITestContext;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class AbstractTestNgListener {
	
	/**
	 * Turns off external general entities, external parameter entities and external DTD loading.
	 * The three calls share one try, so if the parser rejects one feature, the ones after it are
	 * skipped too.
	 */
	protected DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			// the parser does not support these features; keep its defaults
		}
		return factory.newDocumentBuilder();
	}
	
	/**
	 * Gets the test name.
	 *
	 * @param testContext the test context
	 * @return the test name
	 */
	protected String getName(ITestContext testContext) {
		// Uses the XML test name when set. Otherwise it falls back to the first non-null class
		// result's canonical name, adding '.' and the method name when there is exactly one class
		// with exactly one test. A lone class com.x.LoginTest with one test login gives
		// com.x.LoginTest.login, while two classes give only the first class name. With no class
		// results the name stays Automation TestCase.
		String testContextName = testContext.getCurrentXmlTest().getName();
		if (testContextName == null || "".equals(testContextName)) {
			testContextName = "Automation TestCase";
			final Collection<TestNgXmlReporter.TestClassResults> testClassResults = TestNgXmlReporter.flattenResults(testContext);
			if (testClassResults.size() > 0) {
				TestNgXmlReporter.TestClassResults results = null;
				for (Iterator<TestNgXmlReporter.TestClassResults> it = testClassResults.iterator(); it.hasNext(); ) {
					results = it.next();
					if (results != null) {
						break;
					}
				}
				if (results != null) {
					testContextName = results.getTestClass().getRealClass().getCanonicalName();
					if (testClassResults.size() == 1 && results.getNumberOfTests() == 1) {
						final String methodName;
						if (!results.getPassedTests().isEmpty()) {
							methodName = results.getPassedTests().iterator().next().getName();
						} else if (!results.getFailedTests().isEmpty()) {
							methodName = results.getFailedTests().iterator().next().getName();
						} else {
							methodName = results.getSkippedTests().iterator().next().getName();
						}
						testContextName = testContextName + '.' + methodName;
					}
				}
				
			}
		}
		return testContextName;
	}
	
	protected String getXmlTestContent(ITestContext testContext, DocumentBuilder documentBuilder) throws IOException, SAXException {
		// Drops the root element and serializes each child node on its own with pretty printing.
		// The regex strips each piece's XML declaration, the piece is trimmed, and the pieces are
		// joined with newlines. A null or empty string from toXml is returned unchanged.
		String xmlContent = testContext.getCurrentXmlTest().toXml("  ");
		if (xmlContent != null && !"".equals(xmlContent)) {
			Document document = documentBuilder.parse(new InputSource(new StringReader(xmlContent)));
			DOMImplementation domImplementation = document.getImplementation();
			DOMImplementationLS impl = (DOMImplementationLS) domImplementation.getFeature("LS", "3.0");
			LSSerializer serializer = impl.createLSSerializer();
			serializer.getDomConfig().setParameter("format-pretty-print", true);
			LSOutput lsOutput = impl.createLSOutput();
			lsOutput.setEncoding("UTF-8");
			StringBuilder xmlContentBuilder = new StringBuilder();
			NodeList contentNodes = document.getDocumentElement().getChildNodes();
			for (int i = 0; i < contentNodes.getLength(); i++) {
				StringWriter writer = new StringWriter();
				lsOutput.setCharacterStream(writer);
				serializer.write(contentNodes.item(i), lsOutput);
				xmlContentBuilder.append(writer.toString().replaceAll("\\<\\?xml(.+?)\\?\\>", "").trim());
				if (i < contentNodes.getLength() - 1) {
					xmlContentBuilder.append('\n');
				}
			}
			xmlContent = xmlContentBuilder.toString();
		}
		return xmlContent;
	}
	
	/**
	 * Creates the attachment.
	 *
	 * @param testContext the test context
	 * @return the attachment
	 */
	protected Attachment createAttachment(ITestContext testContext, QTestAutomationAgentManager agentManager) {
		// A null context yields no attachment. Otherwise the reporter writes the whole report into
		// memory, and the attachment is named from the context name plus the reporter's extension,
		// so Smoke with .xml gives Smoke.xml.
		if (testContext == null) {
			return null;
		}
		Reporter reporter = agentManager.getReporter();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		reporter.generate(testContext, outputStream);
		return new Attachment()
			.withContentType(reporter.getContentType())
			.withName(testContext.getName() + reporter.getExtension())
			.withData(new ByteArrayInputStream(outputStream.toByteArray()));
	}
	
	protected abstract void onBeforeSubmitAutomationTestLog(AutomationTestLogRequest testLogRequest, QTestAutomationAgentManager agentManager);
	
	protected void submitAutomationTestLog(ITestContext testContext, DocumentBuilder documentBuilder, boolean submitAsync) throws IOException, SAXException {
		if (testContext == null) {
			return;
		}
		final AutomationTestLogRequest testLogRequest = new AutomationTestLogRequest();
		// The id comes from the testRunId test parameter, parsed in base 10. A missing parameter
		// or non-numeric text makes parseLong throw NumberFormatException, which leaves the id at
		// 0.
		Long testRunId = 0L;
		if (testContext.getCurrentXmlTest() != null && testContext.getCurrentXmlTest().getTestParameters() != null) {
			String rawTestRunId = testContext.getCurrentXmlTest().getTestParameters().get("testRunId");
			try {
				testRunId = Long.parseLong(rawTestRunId, 10);
			} catch(NumberFormatException nfex) {
				testRunId = 0L;
			}
		}
		final QTestAutomationAgentManager agentManager = QTestAutomationAgentManager.getInstance();
		//Construct the automation test case, attachments
		final AutomationTestLog automationTestLog = new AutomationTestLog()
				.withExecutionStartDate(testContext.getStartDate())
				.withExecutionEndDate(testContext.getEndDate())
				.withNote(testContext.getCurrentXmlTest().toXml(" "))
				.withAutomationContent(getXmlTestContent(testContext, documentBuilder))
				.withName(getName(testContext));
		// Status starts as FAIL and changes only when no test and no configuration method failed:
		// then it becomes SKIP if nothing passed, else PASS. Zero failures with 3 passes gives
		// PASS, and zero failures with zero passes gives SKIP. One failed configuration gives FAIL
		// even when every test passed.
		automationTestLog.withStatus("FAIL");
		if ((testContext.getFailedTests() == null || testContext.getFailedTests().size() == 0)
				&& (testContext.getFailedConfigurations() == null || testContext.getFailedConfigurations().size() == 0)) {
			if (testContext.getPassedTests() == null || testContext.getPassedTests().size() == 0) {
				automationTestLog.withStatus("SKIP");
			} else {
				automationTestLog.withStatus("PASS");
			}
		}
		final Attachment attachment = createAttachment(testContext, agentManager);
		
		//Updates result
		automationTestLog.withAttachments(Collections.singletonList(attachment));
		testLogRequest.withTestRunId(testRunId).withAutomationTestLog(automationTestLog);
		// The hook runs once the request is complete, so it sees the run id, log and attachment
		// and can still change them before submission.
		onBeforeSubmitAutomationTestLog(testLogRequest, agentManager);
		
		//Submit the request
		if (submitAsync) {
			agentManager.submitAutomationTestLogAsync(testLogRequest);
		} else {
			agentManager.submitAutomationTestLog(testLogRequest);
		}
		
	}

	
}
