package com.peltetia.qtest.agent.report;

import java.util.Properties;

import org.qas.api.ClientConfiguration;

/**
 * The abstract class of {@link Reporter} interface 
 */
public abstract class AbstractReporter implements Reporter {
	
	protected final ClientConfiguration clientConfiguration;
	protected final Properties configuration;
	
	/**
	 * Instantiates a new abstract reporter.
	 *
	 * @param clientConfiguration the client configuration
	 * @param configuration the configuration
	 */
	protected AbstractReporter(ClientConfiguration clientConfiguration, Properties configuration) {
		this.clientConfiguration = clientConfiguration;
		this.configuration = configuration;
		// Runs inside the constructor, so an override executes before any subclass field
		// initializers; it should rely only on the two arguments, which are already stored in the
		// fields.
		initReportConfiguration(this.clientConfiguration, this.configuration);
	}
	
	/**
	 * Initialize the configuration
	 *
	 * @param clientConfiguration the client configuration
	 * @param configuration the configuration
	 */
	protected void initReportConfiguration(ClientConfiguration clientConfiguration, Properties configuration) {
		
	}

	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}
	
}
