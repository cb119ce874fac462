package com.peltetia.qtest.agent;

import com.peltetia.qtest.agent.report.Reporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Properties;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.qas.api.AuthServiceException;
import org.qas.api.ClientConfiguration;
import org.qas.api.handler.AsyncHandler;
import org.qas.api.http.Protocol;
import org.qas.api.internal.util.json.JsonException;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsync;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsyncClient;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;

/**
 * <p>Automation Agent engine manager has responsibility is manage the Agent engine and delegate call to Client SDK to communicate with qTest platform</p>
 */
public final class QTestAutomationAgentManager {

	private static final Logger LOG = Logger
			.getLogger(QTestAutomationAgentManager.class.getName());
	/**
	 * Default configuration file for organize client configuration
	 */
	private static final String DEFAULT_CONFIG_FILE = "qtest.properties";
	/**
	 * Singleton instance
	 */
	private final static QTestAutomationAgentManager automationAgentManager = new QTestAutomationAgentManager();
	/**
	 * Client configuration instance
	 */
	private final ClientConfiguration clientConfiguration;
	/**
	 * Client engine configuration
	 */
	private final Properties configuration = new Properties();
	/**
	 * Test execution service instance which communicates with qTest services/platform.
	 */
	private final TestExecutionServiceAsync testExecutionService;
	/**
	 * Automation agent engine. This instance help to manage automation agent lifecycle
	 */
	private final AutomationAgentEngine automationAgentEngine;

	/**
	 * Default no argument constructor which create {@link #clientConfiguration}, {@link #testExecutionService}, {@link #automationAgentEngine} instances
	 * 
	 * @throws IllegalAgentStateException if any error occurs during constructor automation agent manager instance.
	 */
	protected QTestAutomationAgentManager() {
	    // This constructor runs while the class initializes, through the static singleton. A
	    // failure here surfaces as ExceptionInInitializerError on first use of the class, and
	    // NoClassDefFoundError on every later use. This call also fills configuration, which the
	    // engine receives below.
	    clientConfiguration = createClientConfiguration(configuration);
	    if (clientConfiguration == null) {
	        throw new IllegalAgentStateException(
	                "Could not create ClientConfiguration instance, please check qtest.properties file on your classpath.");
	    }
	    // The token is null if qtest.properties omits qTest.token.
	    this.testExecutionService = new TestExecutionServiceAsyncClient(
	            new BasicQTestCredentials((String) clientConfiguration.getProperty("qTest.token")), clientConfiguration);
		// The engine is created last because it needs the filled configuration. Its own
		// constructor also builds the reporter.
		this.automationAgentEngine = createAutomationAgentEngine(clientConfiguration, configuration);
		// Register listener to cleaning resource when shutting down application.
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
				if (LOG.isLoggable(Level.INFO)) {
					LOG.log(Level.INFO, "Cleaning automation resource.");
				}
				// This runs at JVM exit and shuts down only the execution service.
				QTestAutomationAgentManager.this.shutdown();
			}

		});
	}

	/**
	 * Get singleton agent manager instance
	 * @return instance of agent manager
	 */
	public static QTestAutomationAgentManager getInstance() {
		return automationAgentManager;
	}

	/**
	 * Get test agent engine name
	 * @return name of engine 
	 */
	public String getTestAgentEngineName() {
		return this.automationAgentEngine.getEngineName();
	}
	
	/**
	 * Get test reporter engine
	 * @return {@link Reporter} instance
	 */
	public Reporter getReporter() {
	    return this.automationAgentEngine.getReporter();
	}
	/**
	 * Shutting down automation resource including {@link #testExecutionService} instance
	 */
	protected void shutdown() {
		if (LOG.isLoggable(Level.INFO)) {
			LOG.log(Level.INFO,
					"BEGIN shutting down automation agent manager ...");
		}
		try {
			if (this.testExecutionService != null) {
				this.testExecutionService.shutdown();
			}
		} catch (Exception ex) {
			LOG
					.log(
							Level.WARNING,
							"An error occurs during shutting down the TestExecutionService engine.",
							ex);
		} finally {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO,
						"END shutting down automation agent manager ...");
			}
		}
	}

	/**
	 * Submit automation test log (test result) to qTest platform.
	 * 
	 * @param request
	 *            {@link AutomationTestLogRequest} instance which wrap test result and information
	 * @return 
	 * <p>
	 *         {@link Future} instance which provides {@link Future#get()},{@link Future#isDone()},... method, <br>
	 *         but can't wait client send request to server complete with {@link Future} instance.
	 * </p>
	 */
	public Future<TestLog> submitAutomationTestLogAsync(AutomationTestLogRequest request) {
		// Returns null when the service or request is null, or when submission throws. Callers
		// must handle a null Future.
		if (LOG.isLoggable(Level.INFO)) {
			LOG.info("BEGIN submit automation test log request: "	+ request);
		}

		try {
			if (this.testExecutionService != null && request != null) {
			    // A failing beforeSubmit hook is only logged, and submission continues with the
			    // request as it is.
			    try {
					this.automationAgentEngine.beforeSubmitAutomationTestLog(request);
				} catch (AgentException aex) {
					LOG.log(Level.WARNING,
							"Could not prepare automation test log request",
							aex);
				}
				// When absent from the file, the configured project id defaults to -1.
				if (request.getProjectId() == null) {
					request.setProjectId((Long) this.clientConfiguration.getProperty("qTest.projectId"));
				}
				// afterSubmit is called by the handler once the call completes. If this call
				// itself throws, the handler is never involved and afterSubmit is not called.
				return this.testExecutionService.submitAutomationTestLogAsync(request,
						new AutomationTestLogAsyncHandler(automationAgentEngine));
			} else {
			    LOG.warning("Either TestExecutionService is null or request is null; please review configuration.");
			}
		} catch (AuthServiceException asex) {
			LOG.log(
					Level.SEVERE,
					"An error occurs during submitting the automation test log to TestExecutionService",
					asex);
		} catch (Exception ex) {
			LOG
					.log(
							Level.SEVERE,
							"Unknown error occurs during submitting the automation test log to TestExecutionService",
							ex);
		} finally {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.info("END submit automation test log request: "
						+ request);
			}
		}
		// This is reached only after null input or a logged failure.
		return null;
	}
	
	
	/**
	 * Submit automation test log (test result) to qTest platform
	 * @param request 
	 *        {@link AutomationTestLogRequest} instance which wrap test result and information
	 * @return Test Log {@link TestLog} instance
	 */
	public TestLog submitAutomationTestLog(AutomationTestLogRequest request) {
        if (LOG.isLoggable(Level.INFO)) {
            LOG.info("BEGIN submit automation test log request: "   + request);
        }

        try {
            if (this.testExecutionService != null && request != null) {
                try {
                    this.automationAgentEngine.beforeSubmitAutomationTestLog(request);
                } catch (AgentException ex) {
                    LOG.log(Level.WARNING, "Could not prepare automation test log request", ex);
                }
                if (request.getProjectId() == null) {
                    request.setProjectId((Long) this.clientConfiguration.getProperty("qTest.projectId"));
                }
                // Any exception from the service lands in the catches below, and then in the
                // failure callback after the finally block.
                TestLog testLog = this.testExecutionService.submitAutomationTestLog(request);
                // A failure in the success hook is logged, and the service result is still
                // returned.
                try {
					this.automationAgentEngine.afterSubmitAutomationTestLog(true, request, testLog);
					return testLog;
				} catch (AgentException aex) {
					LOG
							.log(
									Level.WARNING,
									"Could not handle the success result after submit automation test log to TestExecutionService",
									aex);
				}
				// Return test log if call service without any error.
                return testLog;
            } else {
                LOG.warning("Either TestExecutionService is null or request is null; please review your configuration.");
            }
        } catch (AuthServiceException asex) {
            LOG.log(Level.SEVERE, "An error occurs during submitting the automation test log to TestExecutionService", asex);
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, "Unknown error occurs during submitting the automation test log to TestExecutionService", ex);
        } finally {
            if (LOG.isLoggable(Level.INFO)) {
                LOG.info("END submit automation test log request: " + request);
            }
        }
        // This is reached on null input or on a failed submission. The request may be null here,
        // and the log is always null.
        try {
			this.automationAgentEngine.afterSubmitAutomationTestLog(false, request, null);
		} catch (AgentException aex) {
			LOG
					.log(
							Level.WARNING,
							"Could not handle the failure result after submit automation test log to TestExecutionService",
							aex);
		}
        return null;
    }

	/**
	 * Create client configuration information
	 * @param configuration properties loaded from the configuration file
	 */
	private ClientConfiguration createClientConfiguration(Properties configuration) {
		// Try to read qTest configuration file on the classpath
		InputStream inputStream = ClientConfiguration.class.getClassLoader()
				.getResourceAsStream(DEFAULT_CONFIG_FILE);
		// Lookup order is the plain classpath name, then the "/"-prefixed name, then the file in
		// the working directory. The first stream found wins.
		if (inputStream == null) {
			inputStream = ClientConfiguration.class.getClassLoader()
					.getResourceAsStream("/" + DEFAULT_CONFIG_FILE);
			// Try to read configuration file on the working directory
			if (inputStream == null) {
				File configFile = new File(DEFAULT_CONFIG_FILE);
				if (configFile.exists()) {
					try {
						inputStream = new FileInputStream(configFile);
					} catch (FileNotFoundException fex) {
						// ignore this error
					}
				}
			}
		}
		try {
			if (inputStream != null) {
				// This fills the manager's shared properties field, which the engine and reporter
				// receive later. Defaults are HTTP, 10 connections, 3 retries and project id -1. A
				// protocol that matches no Protocol constant name, or a non-numeric value, throws.
				// That ends in the catch below and returns null.
				try (InputStream configurationStream = inputStream) {
					configuration.load(configurationStream);
				}
				// Load client configuration and use default value for some configuration which users could forget to provide.
			        ClientConfiguration clientConfig = new ClientConfiguration()
				            .withProtocol(Protocol.valueOf(configuration.getProperty("client.protocol", "HTTP")))
				            .withMaxConnections(Integer.parseInt(configuration.getProperty("client.max-connection", "10"), 10))
				            .withMaxErrorRetry(Integer.parseInt(configuration.getProperty("client.max-error-retry", "3"), 10))
				            // Set qTest configuration
				            .withProperty("service.endpoint", configuration.getProperty("service.endpoint", "api.testservice.example"))
				            .withProperty("qTest.projectId", Long.parseLong(configuration.getProperty("qTest.projectId", "-1"), 10))
				            .withProperty("qTest.token", configuration.getProperty("qTest.token"))
				            .withProperty("qTest.reporterClass", configuration.getProperty("qTest.reporterClass"))
				            .withProperty("qTest.engineClass", configuration.getProperty("qTest.engineClass"));
				    return clientConfig;
			} else {
				// A missing file is handled like a parse error: it is logged at INFO and null is
				// returned, which the constructor turns into IllegalAgentStateException.
				throw new Exception(DEFAULT_CONFIG_FILE + " not found on classpath.");
			}
		} catch (Exception ex) {
			if (LOG.isLoggable(Level.INFO)) {
				LOG.log(Level.INFO, "Unable to read client configuration information from file: [" + DEFAULT_CONFIG_FILE + "]", ex);
			}
			return null;
		}
	}

	/**
	 * Create automation agent engine from client configuration instance
	 * @param clientConfiguration
	 * @param configuration
	 * @return instance of {@link AutomationAgentEngine}.
	 */
	private static AutomationAgentEngine createAutomationAgentEngine(
			ClientConfiguration clientConfiguration, Properties configuration) throws AgentRuntimeException {
		// When unset, this falls back to the TestNG engine.
		String engineClass = (String) clientConfiguration.getProperty("qTest.engineClass");
		if (engineClass == null) {
			// qTest.engineClass not found use default
			// com.peltetia.qtest.agent.testng.TestNgAutomationAgentEngine
			engineClass = "com.peltetia.qtest.agent.testng.TestNgAutomationAgentEngine";
		}
		ClassLoader classLoader = QTestAutomationAgentManager.class
				.getClassLoader();
		try {
			// Passing true runs the engine's static initializers with this class's loader.
			Class<?> engineClassType = Class.forName(engineClass, true,
					classLoader);
			@SuppressWarnings("unchecked")
			Class<AutomationAgentEngine> agentEngineClass = (Class<AutomationAgentEngine>) engineClassType;
			// Only a public (ClientConfiguration, Properties) constructor is found.
			Constructor<AutomationAgentEngine> engineConstructor = agentEngineClass
					.getConstructor(new Class[] { ClientConfiguration.class,
							Properties.class });
			return engineConstructor.newInstance(new Object[] {
					clientConfiguration, configuration });
		} catch (ClassNotFoundException e) {
			throw new IllegalAgentStateException("The engine class: ["
					+ engineClass + "] was not found in your classpath", e);
		} catch (NoSuchMethodException e) {
			throw new IllegalAgentStateException(
					"The required constructor (ClientConfiguration, Properties) was not found on your engine class", e);
		} catch (InvocationTargetException e) {
			// A ReportException from the engine's reporter setup arrives here, wrapped by
			// InvocationTargetException.
			throw new IllegalAgentStateException("Could not initiate the engine class: ["
							+ engineClass + "]", e);
		} catch (InstantiationException e) {
			throw new IllegalAgentStateException("Could not initiate the engine class: ["
							+ engineClass + "]", e);
		} catch (IllegalAccessException e) {
			throw new IllegalAgentStateException("Could not initiate the engine class: ["
							+ engineClass + "]", e);
		}
	}
	
	/**
	 * Automation asynchronized handler
	 */
	private static final class AutomationTestLogAsyncHandler implements AsyncHandler<AutomationTestLogRequest, TestLog> {

        private static final Logger LOG = Logger
                .getLogger(AutomationTestLogAsyncHandler.class.getName());
		/**
		 * Automation engine instance
		 */
		private final AutomationAgentEngine automationAgentEngine;
		/**
		 * One handler is created per asynchronous submission, sharing the manager's engine.
		 */
		private AutomationTestLogAsyncHandler(AutomationAgentEngine automationAgentEngine) {
			this.automationAgentEngine = automationAgentEngine;
		}

		/**
		 * The request is not available here, so the engine receives null for both request and log.
		 * The engine is notified before the error is logged.
		 */
		public void onError(Exception ex) {
			try {
				this.automationAgentEngine.afterSubmitAutomationTestLog(false, null, null);
			} catch (AgentException aex) {
				LOG.log(Level.WARNING, "Could not handle after submit automation test log request.", aex);
			}
			LOG
					.log(
							Level.SEVERE,
							"An error occurs during handle submitting automation test log",
							ex);
		}

		@Override
		public void onSuccess(AutomationTestLogRequest automationTestLogRequest,
				TestLog testLog) {
			// A failed JSON conversion of the logged payload is only logged; afterSubmit still runs.
			try {
				if (LOG.isLoggable(Level.INFO)) {
					LOG
							.log(
									Level.INFO,
									"Submitted automation test log to Project with Id: ["
											+ automationTestLogRequest.getProjectId().longValue()
											+ "], Test Run with Id: ["
											+ (automationTestLogRequest.getTestRunId() == null ? 0L : automationTestLogRequest.getTestRunId().longValue())
											+ "] with pay load: \n"
											+ automationTestLogRequest
													.getAutomationTestLog()
													.toJson().toString());
				}
			} catch (JsonException jex) {
				LOG.log(Level.WARNING, "An error occurs during convert automation test log to JSON object.",
								jex);
			}
			
			try {
				this.automationAgentEngine.afterSubmitAutomationTestLog(true, automationTestLogRequest, testLog);
			} catch (AgentException aex) {
				LOG.log(Level.WARNING, "Could not handle after submit automation test log request.", aex);
			}
			if (LOG.isLoggable(Level.INFO)) {
				LOG.info("Got result from TestExecutionService: \n"
						+ testLog.toString());
			}
		}
	}

}
