/*
 * Adapts the shared automation agent engine to TestNG. It supplies the engine name, the three
 * status labels a TestNG result maps to, and the fully qualified name of the reporter class used
 * when no other is configured. The submit hooks and the configuration hook do nothing here, and
 * dispose only delegates, so all request handling stays in the parent engine.
 */
package com.peltetia.qtest.agent.testng;

import com.peltetia.qtest.agent.AgentException;
import com.peltetia.qtest.agent.AutomationAgentEngine;

import java.util.Properties;

import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;

/**
 * qTest Automation Agent Engine for TestNG API 
 */
public class TestNgAutomationAgentEngine extends AutomationAgentEngine {
	
	/**
	 * Instantiates a new test ng automation agent engine.
	 *
	 * @param clientConfiguration The qTest client configuration.
	 * @param agentConfiguration The QTest Agent configuration
	 */
	public TestNgAutomationAgentEngine(ClientConfiguration clientConfiguration, Properties agentConfiguration) {
		super(clientConfiguration, agentConfiguration);
	}
	
	@Override
	public String getEngineName() {
		return "TestNG";
	}
	
	/**
	 * PASS, SKIP and FAIL are the same literals that AbstractTestNgListener writes as a test log's
	 * status, so a change here must be matched there.
	 */
	@Override
	public String getPassedName() {
		return "PASS";
	}
	
	@Override
	public String getSkippedName() {
		return "SKIP";
	}
	
	@Override
	public String getFailedName() {
		return "FAIL";
	}
	
	@Override
	public void beforeSubmitAutomationTestLog(AutomationTestLogRequest request) throws AgentException {}
	
	@Override
	public void afterSubmitAutomationTestLog(boolean success, AutomationTestLogRequest request, TestLog log) throws AgentException {}
	
	@Override
	protected void initAgentEngineConfiguration(ClientConfiguration clientConfiguration, Properties agentConfiguration) {
		
	}
	
	@Override
	protected String getDefaultReporterClass() {
		return "com.peltetia.qtest.agent.testng.report.TestNgXmlReporter";
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

}
