/*
 * Base for an agent engine that hooks into submitting automation test logs to qTest. Subclasses
 * supply the engine name, default reporter class, configuration setup and the before and after
 * submit hooks. The constructor stores both configurations, lets the subclass initialise itself,
 * then builds the Reporter by reflection. Status names default to PASSED, SKIPPED and FAILED
 * unless overridden.
 */
package com.peltetia.qtest.agent;

import com.peltetia.qtest.agent.report.ReportException;
import com.peltetia.qtest.agent.report.Reporter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;

import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;

/**
 * <p>The &quot;engine&quot; executes the logic necessary to report the test results to the qTest platform or 
 * another business rules as needed</p>
 */
public abstract class AutomationAgentEngine {
        protected final ClientConfiguration clientConfiguration;
        protected final Properties configuration;
        /** <p>Reporter created from the configured reporter class</p> */
        private final Reporter reporter;
        
        protected AutomationAgentEngine(ClientConfiguration clientConfiguration, Properties configuration) {
        this.clientConfiguration = clientConfiguration;
        this.configuration = configuration;
        // Subclass initialisation runs before the reporter is created, so it can prepare what
        // getDefaultReporterClass needs; both abstract calls happen during superclass
        // construction, before any subclass field initialisers have run.
        initAgentEngineConfiguration(this.clientConfiguration, this.configuration);
        this.reporter = createReporter(this.clientConfiguration, this.configuration);
    }

    public abstract String getEngineName();

    public String getPassedName() {
        return "PASSED";
    }

    public String getSkippedName() {
        return "SKIPPED";
    }

    public String getFailedName() {
        return "FAILED";
    }

    /**
     * Callers log an AgentException from this hook as a warning and still submit the request, so
     * it cannot veto a submission.
     */
    public abstract void beforeSubmitAutomationTestLog(
            AutomationTestLogRequest request) throws AgentException;

    /**
     * On a failed asynchronous submission the manager calls this with success false and both
     * request and log null, so implementations must accept nulls.
     */
    public abstract void afterSubmitAutomationTestLog(boolean success, AutomationTestLogRequest request, TestLog log) throws AgentException;

    protected abstract void initAgentEngineConfiguration(ClientConfiguration clientConfiguration, Properties configuration);

    /**
     * @return the reporter
     */
    public Reporter getReporter() {
        return reporter;
    }
    
    private final Reporter createReporter(ClientConfiguration clientConfiguration, Properties configuration) throws ReportException {
        // A configured qTest.reporterClass takes precedence; only when it is null does the
        // subclass default apply.
        String reporterClass = (String) clientConfiguration.getProperty("qTest.reporterClass");
        if (reporterClass == null) {
            // qTest.reporterClass is null use default reporter
            reporterClass = getDefaultReporterClass();
        }
        // Reached only when both the property and the subclass default are null.
        if (reporterClass == null) {
            throw new ReportException("The reporter class was not specified, please review your configuration.");
        }
        ClassLoader classLoader = AutomationAgentEngine.class.getClassLoader();
        try {
            // Loads with this class's loader and runs the reporter's static initialisers.
            Class<?> reporterEngineClassType = Class.forName(reporterClass, true, classLoader);
            @SuppressWarnings("unchecked")
            Class<Reporter> reporterEngineClass = (Class<Reporter>) reporterEngineClassType;
            // getConstructor finds only public constructors, so the reporter needs a public
            // (ClientConfiguration, Properties) one.
            Constructor<Reporter> reportEngineConstructor = reporterEngineClass.getConstructor(new Class[]{ClientConfiguration.class, Properties.class});
            return reportEngineConstructor.newInstance(new Object[]{clientConfiguration, configuration});
        } catch (ClassNotFoundException e) {
            throw new ReportException("The reporter class: [" + reporterClass + "] was not found in your classpath", e);
        } catch (NoSuchMethodException e) {
            throw new ReportException("The required constructor (ClientConfiguration, Properties) war not found on your reporter class", e);
        } catch (InvocationTargetException e) {
            // Wraps whatever the reporter constructor itself threw.
            throw new ReportException("Could not initiate the reporter class: [" + reporterClass + "]", e);
        } catch (InstantiationException e) {
            throw new ReportException("Could not initiate the reporter class: [" + reporterClass + "]", e);
        } catch (IllegalAccessException e) {
            throw new ReportException("Could not initiate the reporter class: [" + reporterClass + "]", e);
        }
    }
    
    protected abstract String getDefaultReporterClass();
    
    /**
     * No-op by default; subclasses may override it to release resources.
     */
    public void dispose() {}
}
