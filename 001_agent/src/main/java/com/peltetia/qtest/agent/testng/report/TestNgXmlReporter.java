/*
 * Builds an XML report of TestNG results, for either one test context or a whole suite, through a
 * Velocity template. Each generate overload first flattens the run's result sets into per-class
 * TestClassResults entries held in a map keyed by the TestNG class. generateReport then puts one
 * of those entries into a fresh template context and renders results.xml.vm to the stream.
 * Rendering failures are wrapped in TestNgReportException. The flattening helpers are static and
 * share only the map passed between them.
 */
package com.peltetia.qtest.agent.testng.report;

import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.velocity.VelocityContext;
import org.qas.api.ClientConfiguration;
import org.testng.IClass;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestContext;
import org.testng.ITestResult;

public class TestNgXmlReporter extends AbstractTestNgReporter {

    private static final Logger LOG = Logger.getLogger(TestNgXmlReporter.class.getName());

    /**
     * Key under which the selected class results are placed in the Velocity context.
     */
    private static final String RESULTS_KEY = "qresults";

    /**
     * Template location handed to the base class constructor for this XML flavour of the reporter.
     */
    private static final String XML_TEMPLATES_PATH = "com/peltetia/qtest/agent/report/template/xml/";

    /**
     * Constructor specifying the target client.
     * 
     * @param clientConfiguration
     * @param properties
     */
    public TestNgXmlReporter(final ClientConfiguration clientConfiguration, final Properties properties) {
        super(clientConfiguration, properties, XML_TEMPLATES_PATH);
    }

    @Override
    public String getExtension() {
        return ".xml";
    }

    @Override
    public String getContentType() {
        return "application/xml";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.peltetia.qtest.agent.testng.report.AbstractTestNgReporter#generate(org.testng.ITestContext,
     * java.io.OutputStream)
     */
    @Override
    protected void generate(final ITestContext testContext, final OutputStream outputStream)
            throws TestNgReportException {
        generateReport(flattenResults(testContext), outputStream);
    }

    /**
     * @param suite
     * @param outputStream
     * @throws TestNgReportException
     */
    @Override
    protected void generate(final ISuite suite, final OutputStream outputStream) throws TestNgReportException {
        generateReport(flattenResults(suite), outputStream);
    }

    /**
     * Renders the first non-null class result into the XML template.
     *
     * @param testClassResultsCol
     * @param outputStream
     */
    protected void generateReport(final Collection<TestClassResults> testClassResultsCol,
            final OutputStream outputStream) {
        VelocityContext context;
        TestClassResults results;
        // An empty collection writes nothing to the stream and raises nothing. Otherwise only the
        // first non-null entry in iteration order is rendered, so a run spanning several classes
        // yields output for one of them. If every entry is null, null is placed under the key.
        if (testClassResultsCol.size() > 0) {
            results = null;
            context = createContext();
            for (TestClassResults next : testClassResultsCol) {
                if (next != null) {
                    results = next;
                    break;
                }
            }
            context.put(RESULTS_KEY, results);
            // Any failure from template lookup or rendering is wrapped, keeping the cause, so
            // callers see a single report exception type.
            try {
                generateFile(outputStream, "results.xml.vm", context);
            } catch (Exception ex) {
                throw new TestNgReportException("Failed generating TestNG XML report", ex);
            }
        }
    }

    public static Collection<TestClassResults> flattenResults(final ISuite suite) {
        Map<IClass, TestClassResults> flattenedResults = new HashMap<IClass, TestClassResults>();
        // Every suite result supplies its own test context, and all of them feed the same map. A
        // class that appears in several tests of the suite therefore ends up as one combined
        // entry.
        Collection<ISuiteResult> suiteResults = suite.getResults().values();
        // Organise results by class.
        for (ISuiteResult suiteResult : suiteResults) {
            organiseByClass(suiteResult.getTestContext().getFailedConfigurations().getAllResults(), flattenedResults);
            organiseByClass(suiteResult.getTestContext().getSkippedConfigurations().getAllResults(), flattenedResults);
            organiseByClass(suiteResult.getTestContext().getFailedTests().getAllResults(), flattenedResults);
            organiseByClass(suiteResult.getTestContext().getSkippedTests().getAllResults(), flattenedResults);
            organiseByClass(suiteResult.getTestContext().getPassedTests().getAllResults(), flattenedResults);
        }
        return flattenedResults.values();
    }

    public static Collection<TestClassResults> flattenResults(final ITestContext testContext) {
        Map<IClass, TestClassResults> flattenedResults = new HashMap<IClass, TestClassResults>();
        // Organise results by class.
        organiseByClass(testContext.getFailedConfigurations().getAllResults(), flattenedResults);
        organiseByClass(testContext.getSkippedConfigurations().getAllResults(), flattenedResults);
        organiseByClass(testContext.getFailedTests().getAllResults(), flattenedResults);
        organiseByClass(testContext.getSkippedTests().getAllResults(), flattenedResults);
        organiseByClass(testContext.getPassedTests().getAllResults(), flattenedResults);
        return flattenedResults.values();
    }

    public static void organiseByClass(final Set<ITestResult> testResults, final Map<IClass, TestClassResults> flattenedResults) {
        for (ITestResult testResult : testResults) {
            TestClassResults resultsForClass = getResultsForClass(flattenedResults, testResult);
            resultsForClass.addResult(testResult);
        }
    }

    public static TestClassResults getResultsForClass(final Map<IClass, TestClassResults> flattenedResults,
            final ITestResult testResult) {
        // Entries are keyed by the IClass the result reports, so grouping depends on that type's
        // equality. A class seen again reuses its entry and accumulates into it.
        TestClassResults resultsForClass = flattenedResults.get(testResult.getTestClass());
        if (resultsForClass == null) {
            resultsForClass = new TestClassResults(testResult.getTestClass());
            flattenedResults.put(testResult.getTestClass(), resultsForClass);
        }
        return resultsForClass;
    }

    /**
     * Accumulates one class's results split by outcome, together with a running count and the
     * total elapsed time. Entries are filled only through addResult.
     */
    public static final class TestClassResults {
        private final IClass testClass;
        private final Collection<ITestResult> failedTests = new LinkedList<ITestResult>();
        private final Collection<ITestResult> skippedTests = new LinkedList<ITestResult>();
        private final Collection<ITestResult> passedTests = new LinkedList<ITestResult>();
        /**
         * Sum of end minus start milliseconds over every added result, including configuration
         * methods and statuses that are not counted.
         */
        private long duration = 0;
        private int numberOfTests = 0;

        public TestClassResults(final IClass testClass) {
            this.testClass = testClass;
        }

        public IClass getTestClass() {
            return testClass;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * These getters return the internal lists themselves, not copies.
         */
        public Collection<ITestResult> getFailedTests() {
            return failedTests;
        }

        public Collection<ITestResult> getPassedTests() {
            return passedTests;
        }

        public Collection<ITestResult> getSkippedTests() {
            return skippedTests;
        }

        public int getNumberOfTests() {
            return numberOfTests;
        }

        public void addResult(final ITestResult result) {
            // Only the success, failure, success-percentage-failure and skip statuses are counted
            // and listed; any other status leaves the lists and the count unchanged.
            switch (result.getStatus()) {
            case ITestResult.SUCCESS: {
                ++numberOfTests;
                passedTests.add(result);
                break;
            }
            case ITestResult.FAILURE:
            // A test that missed its required success percentage is reported as failed.
            case ITestResult.SUCCESS_PERCENTAGE_FAILURE: {
                ++numberOfTests;
                failedTests.add(result);
                break;
            }
            case ITestResult.SKIP: {
                ++numberOfTests;
                skippedTests.add(result);
                break;
            }
            }
            // Duration is added for every result whatever its status; a result that started at
            // 1000 ms and ended at 1250 ms adds 250.
            duration += result.getEndMillis() - result.getStartMillis();
        }

        /**
         * Produces a compact XML-like summary holding only the class name, inserted as is, and the
         * three list sizes.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("<test-class-results class=\"" + testClass.getName() + "\">")
                    .append("<passed-results-size>").append(passedTests.size()).append("</passed-results-size>")
                    .append("<skipped-results-size>").append(skippedTests.size()).append("</skipped-results-size>")
                    .append("<failed-results-size>").append(failedTests.size()).append("</failed-results-size>")
                    .append("</test-class-results>");
            return builder.toString();
        }
    }
}
