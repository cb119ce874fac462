package com.peltetia.qtest.agent;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.peltetia.qtest.agent.example.Example;
import com.peltetia.qtest.agent.testng.listener.TestCaseListener;
import com.peltetia.qtest.agent.testng.listener.TestCaseRealTimeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.qas.api.AuthServiceException;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.stub.server.TestServerStub;
import org.testng.ITestContext;
import org.testng.ITestListener;
import org.testng.ITestNGListener;
import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlInclude;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Runs TestNG with the agent's listeners against the server stand-in on the port of the test
 * qtest.properties, and reads what the server holds.
 */
public class AgentTest {

    private static final String LOGS = "/api/v3/projects/%s/test-runs/%s/auto-test-logs";

    /** Per XML test: name, testRunId parameter (none when null), expected status, methods of Example. */
    private static final String[][] TESTS = {
            {"pass", "11", "PASS", "passes"},
            {"fail", null, "FAIL", "passes", "fails", "skipped"},
            {"skip", "12", "SKIP", "skipped"}};

    private TestServerStub server;

    @BeforeClass
    public void startServer() throws IOException {
        // The server accepts only the token "agent-token", and the test properties must name it
        // and this port for the agent to reach it.
        server = TestServerStub.start(18189, Map.of(), List.of("agent-token"));
    }

    /**
     * alwaysRun stops the server even when a test in the class fails, so its port is freed.
     */
    @AfterClass(alwaysRun = true)
    public void stopServer() {
        server.stop();
    }

    @Test
    public void testCaseListenerSendsEachContextAfterTheSuite() throws Exception {
        checkLogs(run(new TestCaseListener()));
    }

    @Test
    public void testCaseListenerSendsTheContextsAfterOneThatFails() throws Exception {
        // Index 0 is skipped because the listener's send for that context throws. The loop checks
        // that the later contexts are still sent. A null testRunId, as in the "fail" row, is
        // looked up under test run 0.
        List<ITestContext> contexts = run(new FirstContextFailingListener());
        for (int i = 1; i < TESTS.length; i++) {
            assertEquals(awaitLog(TESTS[i][1] == null ? "0" : TESTS[i][1], contexts.get(i).getName()).get("status"), TESTS[i][2]);
        }
    }

    /** Its suite name, and so its log names, are its own; sending the first ("pass") context fails. */
    private static class FirstContextFailingListener extends TestCaseListener {
        @Override
        protected void onBeforeSubmitAutomationTestLog(AutomationTestLogRequest request, QTestAutomationAgentManager manager) {
            // 11 is the testRunId of the "pass" row, so only that context's request throws.
            if (request.getTestRunId() == 11L) {
                throw new IllegalStateException("The first context cannot be sent");
            }
        }
    }

    @Test
    public void realTimeListenerSendsEachContextAsItFinishes() throws Exception {
        checkLogs(run(new TestCaseRealTimeListener()));
    }

    @DataProvider
    public Object[][] badConfigurations() {
        // Each row is a property line added to the test properties and the message the agent must
        // fail with. A null line means the loader gives no qtest.properties at all.
        return new Object[][] {
                {"qTest.engineClass=com.example.MissingEngine",
                        "The engine class: [com.example.MissingEngine] was not found in your classpath"},
                {"qTest.reporterClass=com.example.MissingReporter",
                        "Could not initiate the engine class: [com.peltetia.qtest.agent.testng.TestNgAutomationAgentEngine]"},
                {null, "Could not create ClientConfiguration instance, please check qtest.properties file on your classpath."}};
    }

    @Test(dataProvider = "badConfigurations")
    public void badConfigurationFailsTheFirstUse(String property, String message) throws Exception {
        // A separate loader runs the manager's static initialiser again, so each bad configuration
        // fails when the class is first initialised. That failure arrives as
        // ExceptionInInitializerError.
        ClassLoader loader = freshLoader(property == null ? null : properties(property));
        ExceptionInInitializerError error = expectThrows(ExceptionInInitializerError.class,
                () -> Class.forName(QTestAutomationAgentManager.class.getName(), true, loader));
        // The cause is compared by class name because it comes from a class defined by the other
        // loader, so it is not the same Class object as the one here.
        assertEquals(error.getCause().getClass().getName(), IllegalAgentStateException.class.getName());
        assertEquals(error.getCause().getMessage(), message);
    }

    @Test
    public void unknownTokenIsLoggedAndTheRunCompletes() throws Exception {
        // The server does not know this token, so authentication fails while the run itself must
        // still finish.
        ClassLoader loader = freshLoader(properties("qTest.token=unknown-token\nqTest.projectId=2"));
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Loggers are kept by name in the one LogManager. A handler added here therefore also sees
        // records that the fresh loader's copy of the manager logs under this name.
        Logger logger = Logger.getLogger(QTestAutomationAgentManager.class.getName());
        logger.addHandler(handler);
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // While the run lasts, lookups through the thread's context class loader go to the fresh
        // loader. The finally block puts the old loader back.
        Thread.currentThread().setContextClassLoader(loader);
        try {
            // TestNG is driven by reflection because its classes, loaded by the fresh loader, are
            // not the ones this test was compiled against.
            Class<?> testNgClass = loader.loadClass(TestNG.class.getName());
            Object testNg = testNgClass.getConstructor().newInstance();
            testNgClass.getMethod("setUseDefaultListeners", boolean.class).invoke(testNg, false);
            testNgClass.getMethod("setTestClasses", Class[].class)
                    .invoke(testNg, (Object) new Class<?>[] {loader.loadClass(Example.class.getName())});
            testNgClass.getMethod("setListenerClasses", List.class)
                    .invoke(testNg, List.of(loader.loadClass(TestCaseListener.class.getName())));
            testNgClass.getMethod("run").invoke(testNg);
            // 3: a test failed and one was skipped, so every test ran.
            assertEquals(testNgClass.getMethod("getStatus").invoke(testNg), 3);
        } finally {
            Thread.currentThread().setContextClassLoader(contextLoader);
            logger.removeHandler(handler);
        }
        // The thrown exception is also matched by class name, since it comes from the other
        // loader.
        assertTrue(records.stream().anyMatch(record -> record.getLevel() == Level.SEVERE && record.getThrown() != null
                && record.getThrown().getClass().getName().equals(AuthServiceException.class.getName())));
    }

    /**
     * Builds one suite named after the listener with one XML test per TESTS row, runs it, and
     * returns the contexts in the order they finished. Because the suite name is used as a prefix,
     * each listener gets distinct log names, for example "TestCaseListener-pass".
     */
    private List<ITestContext> run(ITestNGListener listener) {
        XmlSuite suite = new XmlSuite();
        suite.setName(listener.getClass().getSimpleName());
        for (String[] row : TESTS) {
            XmlTest test = new XmlTest(suite);
            test.setName(suite.getName() + "-" + row[0]);
            if (row[1] != null) {
                test.addParameter("testRunId", row[1]);
            }
            XmlClass xmlClass = new XmlClass(Example.class);
            // Columns from index 3 onward are method names of Example; the "fail" row includes
            // three methods.
            xmlClass.setIncludedMethods(Arrays.stream(row, 3, row.length).map(XmlInclude::new).collect(Collectors.toList()));
            // The list is copied into an ArrayList so that TestNG gets a list it can change.
            test.setXmlClasses(new ArrayList<>(List.of(xmlClass)));
        }
        List<ITestContext> contexts = new ArrayList<>();
        TestNG testNg = new TestNG();
        testNg.setUseDefaultListeners(false);
        testNg.setXmlSuites(List.of(suite));
        testNg.addListener(listener);
        // This second listener records each context as it finishes. checkLogs assumes that order
        // matches the rows of TESTS.
        testNg.addListener(new ITestListener() {
            @Override
            public void onFinish(ITestContext context) {
                contexts.add(context);
            }
        });
        testNg.run();
        return contexts;
    }

    @SuppressWarnings("unchecked")
    private void checkLogs(List<ITestContext> contexts) throws Exception {
        assertEquals(contexts.size(), TESTS.length);
        for (int i = 0; i < TESTS.length; i++) {
            ITestContext context = contexts.get(i);
            Map<String, Object> log = awaitLog(TESTS[i][1] == null ? "0" : TESTS[i][1], context.getName());
            assertEquals(log.get("status"), TESTS[i][2]);
            assertEquals(log.get("note"), context.getCurrentXmlTest().toXml(" "));
            assertTrue(((String) log.get("automationContent")).contains("<class name=\"" + Example.class.getName() + "\">"));
            List<Map<String, Object>> attachments = (List<Map<String, Object>>) log.get("attachments");
            assertEquals(attachments.size(), 1);
            assertEquals(attachments.get(0).get("name"), context.getName() + ".xml");
            String xml = new String(Base64.getDecoder().decode((String) attachments.get(0).get("data")), UTF_8);
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            QTestAutomationAgentManager.getInstance().getReporter().generate(context, expected);
            assertEquals(xml, expected.toString(UTF_8));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            assertEquals(document.getElementsByTagName("test").getLength(), TESTS[i].length - 3);
            if ("FAIL".equals(TESTS[i][2])) {
                assertEquals(document.getElementsByTagName("message").item(0).getTextContent(), "expected <ok> & got <error>");
            }
        }
    }

    /** The one log of that name under project 1 and the test run, waiting for asynchronous sends. */
    private Map<String, Object> awaitLog(String testRunId, String name) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about five seconds, allow for listeners that send
        // asynchronously. A second log with the same name fails the check.
        for (int i = 0; i < 100; i++) {
            List<Map<String, Object>> logs = server.list(String.format(LOGS, 1, testRunId)).stream()
                    .filter(log -> name.equals(log.get("name"))).collect(Collectors.toList());
            if (!logs.isEmpty()) {
                assertEquals(logs.size(), 1);
                return logs.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("The server holds no log named " + name);
    }

    /** The test qtest.properties with the given lines after it. */
    private static String properties(String lines) throws IOException {
        // The added lines are joined straight after the resource text, so the resource must end
        // with a line break or the first added line would join its last line.
        return new String(AgentTest.class.getResourceAsStream("/qtest.properties").readAllBytes(), UTF_8) + lines + "\n";
    }

    /**
     * A class loader of its own over the test class path, so the agent's singleton is created anew
     * from the given qtest.properties text (none when null).
     */
    private static ClassLoader freshLoader(String properties) throws IOException {
        URL configuration = null;
        if (properties != null) {
            // The text goes to a temporary file, deleted when the JVM exits, so that the loader
            // can give it out as a URL.
            Path file = Files.createTempFile("qtest", ".properties");
            file.toFile().deleteOnExit();
            configuration = Files.writeString(file, properties).toUri().toURL();
        }
        List<URL> classPath = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classPath.add(new File(entry).toURI().toURL());
        }
        URL resource = configuration;
        // Its parent is the platform loader, so the agent, TestNG and the test classes are loaded
        // again by this loader instead of being taken from the application loader.
        return new URLClassLoader(classPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()) {
            @Override
            public URL getResource(String name) {
                // Any name ending in qtest.properties resolves to the temporary file. When no text
                // was given that URL is null, so the resource is not found.
                return name.endsWith("qtest.properties") ? resource : super.getResource(name);
            }
        };
    }
}
