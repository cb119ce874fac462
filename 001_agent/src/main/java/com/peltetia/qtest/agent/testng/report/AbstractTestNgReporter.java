/*
 * Renders TestNG results to a stream through a Velocity engine that loads templates from the
 * classpath. The public generate checks the type of the context it gets and passes it to one of
 * two abstract overloads, one for a test context and one for a suite, which subclasses write.
 * Those overloads build a context with createContext and render with generateFile. The template
 * name is appended straight to templatesPath with nothing in between, so templatesPath must end
 * with its own separator.
 */
package com.peltetia.qtest.agent.testng.report;

import com.peltetia.qtest.agent.report.AbstractReporter;
import com.peltetia.qtest.agent.report.ReportException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.qas.api.ClientConfiguration;
import org.testng.ISuite;
import org.testng.ITestContext;

/**
 * Reporter of TestNG results rendered by Velocity templates found on the classpath under a
 * templates path.
 */
public abstract class AbstractTestNgReporter extends AbstractReporter {

    private final String templatesPath;

    /**
     * Each reporter has its own engine, and the constructor sets it up before any call can use it.
     */
    private final VelocityEngine velocityEngine = new VelocityEngine();

    protected AbstractTestNgReporter(ClientConfiguration clientConfiguration, Properties configuration, String templatesPath) {
        super(clientConfiguration, configuration);
        this.templatesPath = templatesPath;
        // The loader name "classpath" must match the middle of the key on the next line. init
        // comes after both properties are set, so the engine starts with the classpath loader.
        velocityEngine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
        velocityEngine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
        velocityEngine.init();
    }

    @Override
    public void generate(Object testContext, OutputStream out) throws ReportException {
        // instanceof is false for null, so a null context also reaches the ReportException.
        if (testContext instanceof ITestContext) {
            generate((ITestContext) testContext, out);
        } else if (testContext instanceof ISuite) {
            generate((ISuite) testContext, out);
        } else {
            throw new ReportException("Unsupported test context: " + testContext);
        }
    }

    protected abstract void generate(ITestContext testContext, OutputStream outputStream);

    protected abstract void generate(ISuite testContext, OutputStream outputStream);

    protected VelocityContext createContext() {
        return new VelocityContext();
    }

    /**
     * Renders the template, a name under the templates path, into the stream as UTF-8.
     */
    protected void generateFile(OutputStream outputStream, String template, VelocityContext context) throws IOException {
        // The writer is flushed but not closed, so the caller's stream stays open; without the
        // flush, text held in the writer's buffer could never reach the stream.
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        velocityEngine.getTemplate(templatesPath + template, "UTF-8").merge(context, writer);
        writer.flush();
    }
}
