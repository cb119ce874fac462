/*
 * Spring Boot tests of the project import. They run against an in-memory H2 database loaded from
 * hpqc/demo.sql, the HPQC files in the hpqc classpath folder, and a TestServerStub that keeps what
 * the import sends. setUp reloads the script and points both configs at that server before each
 * test. runImport posts the import and polls the task pool until it is idle. The full import runs
 * once per class through importOnce, and later tests reuse its session and project id, reading
 * results back from the server's REST paths as plain maps.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.field.service.HpqcFieldService;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.hpqc.config.model.HpqcConfig;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.config.service.QTestConfigService;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.stub.server.TestServerStub;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The import pages and the import of the sample HPQC project (src/test/resources/hpqc) into the
 * server stand-in.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:import-test;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
class ImportProjectTest {

    /**
     * Static so that every test shares one server and the result of the first import.
     */
    private static TestServerStub server;
    /**
     * Set by importOnce on first use and kept for the class, so the import runs only once whatever
     * order JUnit picks for the tests.
     */
    private static long firstProject;
    private static MockHttpSession firstSession;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private ThreadPoolTaskExecutor taskExecutor;

    @Autowired
    private HpqcConfigService hpqcConfigService;

    @Autowired
    private QTestConfigService qTestConfigService;

    @Autowired
    private HpqcFieldService hpqcFieldService;

    @Autowired
    private ImportReleaseService importReleaseService;

    @Autowired
    private MapHpqcQTestRepository mapHpqcQTestRepository;

    @BeforeAll
    static void startServer() throws Exception {
        // One user, admin with password secret, matching the credentials useServer stores.
        server = TestServerStub.start(0, Map.of("admin", "secret"), List.of());
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void setUp() throws Exception {
        // Reruns the demo script before each test, then empties key_value so values saved by an
        // earlier test do not carry over.
        jdbc.execute("RUNSCRIPT FROM 'classpath:hpqc/demo.sql'");
        jdbc.update("delete from key_value");
        HpqcConfig hpqcConfig = new HpqcConfig();
        // getFile needs the hpqc resources to be a real folder on disk, as they are when tests run
        // from the build output.
        hpqcConfig.setLocation(new ClassPathResource("hpqc").getFile().getPath());
        hpqcConfigService.createOrUpdateConfig(hpqcConfig);
        // The server config is stored last, so each test starts aimed at the shared running
        // server; stoppedServerEndsTheRun overrides it.
        useServer(server.getPort());
    }

    private void useServer(int port) {
        QTestConfig config = new QTestConfig();
        config.setServerUrl("http://localhost:" + port);
        config.setUsername("admin");
        config.setPassword("secret");
        qTestConfigService.createOrUpdateConfig(config);
    }

    /** Posts an import and waits until the task pool has run it and every task it started. */
    private MockHttpSession runImport() throws Exception {
        // The baseline is taken before the post, so only tasks that finish after it count.
        ThreadPoolExecutor pool = taskExecutor.getThreadPoolExecutor();
        long completed = pool.getCompletedTaskCount();
        MockHttpSession session = new MockHttpSession();
        // The controller only answers "ok"; the import itself runs on the task pool, hence the
        // wait below.
        mvc.perform(post("/import-project").session(session)).andExpect(content().string("ok"));
        // The loop waits until at least one more task has completed and no thread is running one.
        // For example, with 12 completed before, it keeps sleeping while the count is still 12 or
        // any task is active. getActiveCount counts running tasks only, not queued ones.
        while (pool.getCompletedTaskCount() <= completed || pool.getActiveCount() > 0) {
            Thread.sleep(50);
        }
        return session;
    }

    private static long lastProject() {
        // Takes the id of the last project in the server's list. The id arrives as some Number
        // type and is widened to long.
        List<Map<String, Object>> projects = server.list("/api/v3/projects");
        return ((Number) projects.get(projects.size() - 1).get("id")).longValue();
    }

    private static List<Map<String, Object>> list(long project, String path) {
        return server.list("/api/v3/projects/" + project + "/" + path);
    }

    /** Stored ids are Long and sent ids Integer, so ids compare as text. */
    private static String value(Map<?, ?> object, String key) {
        // String.valueOf turns a missing key into the text "null" instead of failing.
        return String.valueOf(object.get(key));
    }

    private static String id(Map<?, ?> object) {
        return value(object, "id");
    }

    private static Map<String, Object> named(List<Map<String, Object>> objects, String name) {
        for (Map<String, Object> object : objects) {
            // Matches against the whole map's text, so the name may sit in any field, nested ones
            // included. The first match in list order wins, so "Login" would also match an object
            // whose text contains "Login with a long password".
            if (String.valueOf(object).contains(name)) {
                return object;
            }
        }
        throw new AssertionError(name + " not in " + objects);
    }

    private void importOnce() throws Exception {
        // Only the first caller imports; every later test reuses its session and project.
        if (firstSession == null) {
            firstSession = runImport();
            firstProject = lastProject();
        }
    }

    @Test
    void listsTheHpqcProjectsAndProviders() throws Exception {
        // The sample data must yield exactly one HPQC project, with id demo, and seven providers.
        mvc.perform(get("/import-project"))
                .andExpect(model().attribute("hpqcProjects", contains(hasProperty("id", is("demo")))))
                .andExpect(model().attribute("providers", hasSize(7)));
    }

    @Test
    void savesTheProjectNameOfAnImport() throws Exception {
        // The PUT changes only the project name. The last GET checks that the new name persisted
        // and that the extract path still contains demo.
        mvc.perform(get("/import-project/demo")).andExpect(jsonPath("$.importSetting.project.name").value("demo"));
        mvc.perform(put("/import-project/demo").contentType(MediaType.APPLICATION_JSON)
                .content("{\"project\":{\"name\":\"Renamed demo\"}}"));
        mvc.perform(get("/import-project/demo"))
                .andExpect(jsonPath("$.hpqcProject.extractPath").value(containsString("demo")))
                .andExpect(jsonPath("$.importSetting.project.name").value("Renamed demo"));
    }

    @Test
    void mapsTheFieldsOfAnHpqcType() throws Exception {
        // The BUG mapping must list the eight labelled fields in this order, because the checks by
        // index below depend on it.
        String body = mvc.perform(get("/import-project/demo/mappings/BUG"))
                .andExpect(jsonPath("$.fields[*].hpqcField.sfUserLabel").value(contains("Description", "Detected By",
                        "Detected in Release", "Detected on Date", "Environment Notes", "Severity", "Status", "Summary")))
                .andExpect(jsonPath("$.fields[1].field.dataType").value("UserList"))
                .andExpect(jsonPath("$.fields[2].field.label").value("Affected Release/Build"))
                .andExpect(jsonPath("$.fields[3].allowedDataTypes").value(contains("Date", "DateTime")))
                .andExpect(jsonPath("$.fields[4].mappingField").value(false))
                .andExpect(jsonPath("$.qtestFields[?(@.label == 'Summary')].canShowForMap").value(contains(true)))
                .andReturn().getResponse().getContentAsString();
        // The response is read back as plain maps so that one entry can be changed and the whole
        // list sent back.
        List<Map<String, Object>> fields = (List<Map<String, Object>>) new ObjectMapper().readValue(body, Map.class)
                .get("fields");
        // Index 4 is Environment Notes, which is not mapped. Flagging it for a custom field must
        // survive the PUT and the next GET.
        fields.get(4).put("createCustomField", true);
        mvc.perform(put("/import-project/demo/mappings/BUG").contentType(MediaType.APPLICATION_JSON)
                .content(JsonUtils.toJson(fields)));
        mvc.perform(get("/import-project/demo/mappings/BUG"))
                .andExpect(jsonPath("$.fields[4].createCustomField").value(true));
        mvc.perform(get("/import-project/demo/mappings/QPM_MILESTONES"))
                .andExpect(jsonPath("$.fields[?(@.hpqcField.sfUserLabel == 'Description')].field.dataType").value(contains("Editor")));
        // A type with no fields must give two empty lists, not an error.
        mvc.perform(get("/import-project/demo/mappings/TESTCYCL"))
                .andExpect(content().json("{\"fields\": [], \"qtestFields\": []}"));
    }

    @Test
    void importsTheSampleIntoTheServer() throws Exception {
        importOnce();
        long p = firstProject;
        // named finds "demo" anywhere in a project's text, so the exact name is then compared.
        assertEquals("demo", named(server.list("/api/v3/projects"), "demo").get("name"));
        List<Map<String, Object>> modules = list(p, "modules");
        // The expected module tree has Login and Reports under Requirements and Password rules
        // under Login, with four modules in all.
        assertEquals(id(named(modules, "Requirements")), value(named(modules, "Login"), "parentId"));
        assertEquals(id(named(modules, "Requirements")), value(named(modules, "Reports"), "parentId"));
        assertEquals(id(named(modules, "Login")), value(named(modules, "Password rules"), "parentId"));
        assertEquals(4, modules.size());
        // For each release, the first build listed under its id must carry the build name paired
        // with it.
        for (String[] build : new String[][] {{"Release 1.0", "Build 1.0.1"}, {"Release 2.0", "Build 2.0.1"}}) {
            String release = id(named(list(p, "releases"), build[0]));
            assertEquals(build[1], list(p, "releases/" + release + "/builds").get(0).get("name"));
        }
        Map<String, Object> testCase = named(list(p, "test-cases"), "Login with a long password");
        Map<String, Object> testRun = named(list(p, "test-runs"), "Login with a long password");
        // The run must point at the test case imported from the same HPQC test; ids are compared
        // as text.
        assertEquals(id(testCase), id((Map<?, ?>) testRun.get("testCase")));
        // The run's field values must contain this exact value pair, matched in their text form.
        assertTrue(String.valueOf(testRun.get("fieldValues")).contains("value=10024"));
        Map<String, Object> defect = named(list(p, "defects"), "Long password gives a server error");
        assertTrue(String.valueOf(list(p, "defects/" + id(defect) + "/comments")).contains("the limit is not checked"));
        List<Map<String, Object>> logs = list(p, "test-runs/" + id(testRun) + "/test-logs");
        // The run's first two logs must carry these two status values in this order. The first of
        // them is then checked for its second step's actual result, its linked defect and its
        // attachment.
        assertEquals(Arrays.asList(10021, 10020), Arrays.asList(logs.get(0).get("status"), logs.get(1).get("status")));
        assertEquals("Server error", ((List<Map<String, Object>>) logs.get(0).get("testStepLogs")).get(1).get("actualResult"));
        assertEquals(id(defect), list(p, "test-logs/" + id(logs.get(0)) + "/defects").get(0).get("defectId").toString());
        // notes.txt is expected on the defect, on the first log and on the report run's log, and
        // the test case must have exactly one attachment.
        assertEquals("notes.txt", list(p, "defects/" + id(defect) + "/attachments").get(0).get("name"));
        assertEquals(1, list(p, "test-cases/" + id(testCase) + "/attachments").size());
        assertEquals("notes.txt", list(p, "test-logs/" + id(logs.get(0)) + "/attachments").get(0).get("name"));
        Map<String, Object> reportRun = named(list(p, "test-runs"), "Open the monthly report");
        String reportLog = id(list(p, "test-runs/" + id(reportRun) + "/test-logs").get(0));
        assertEquals("notes.txt", list(p, "test-logs/" + reportLog + "/attachments").get(0).get("name"));
        // The session used for the first import must show the started message on the import page.
        mvc.perform(get("/import-project").session(firstSession))
                .andExpect(content().string(containsString("The import was started")));
    }

    @Test
    void secondRunCreatesANewSet() throws Exception {
        importOnce();
        // A second import must create a new project rather than reuse the first one.
        runImport();
        long p = lastProject();
        assertNotEquals(firstProject, p);
        List<Map<String, Object>> modules = list(p, "modules");
        // The new project gets its own module tree, and its run links to its own test case and has
        // one log.
        assertEquals(id(named(modules, "Login")), value(named(modules, "Password rules"), "parentId"));
        Map<String, Object> testRun = named(list(p, "test-runs"), "Open the monthly report");
        assertEquals(id(named(list(p, "test-cases"), "Open the monthly report")),
                id((Map<?, ?>) testRun.get("testCase")));
        assertEquals(1, list(p, "test-runs/" + id(testRun) + "/test-logs").size());
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void stoppedServerEndsTheRun(CapturedOutput output) throws Exception {
        // Starting and then stopping a server yields a port with nothing listening, and useServer
        // points the stored config there.
        TestServerStub stopped = TestServerStub.start(0, Map.of("admin", "secret"), List.of());
        stopped.stop();
        useServer(stopped.getPort());
        runImport();
        // The failure must be logged with the task name and the request that started it, captured
        // from standard output.
        assertTrue(output.getOut().contains("Task [Import projects] from POST /import-project failed"));
    }

    /** Run 3 numbers its steps 0 and 1, so its HPQC step 1 is the step log of order 2. */
    @Test
    void linksStepDefectsByStepOrder() throws Exception {
        importOnce();
        long p = firstProject;
        Map<String, Object> testRun = named(list(p, "test-runs"), "Open the monthly report");
        List<Map<String, Object>> stepLogs = (List<Map<String, Object>>)
                list(p, "test-runs/" + id(testRun) + "/test-logs").get(0).get("testStepLogs");
        String defect = id(named(list(p, "defects"), "Monthly report times out"));
        // The defect must hang on the second step log only; the first step log must have no
        // defects.
        assertEquals(defect, list(p, "test-step-logs/" + id(stepLogs.get(1)) + "/defects").get(0).get("defectId").toString());
        assertTrue(list(p, "test-step-logs/" + id(stepLogs.get(0)) + "/defects").isEmpty());
    }

    @Test
    void keepsSavedMappingsOverBuiltOnes() throws Exception {
        // Loads the built mappings for demo, picks Summary and saves it as not mapped.
        List<QtestField> fields = hpqcFieldService.loadResult("demo");
        QtestField summary = fields.stream().filter(f -> "Summary".equals(f.getHpqcField().getSfUserLabel()))
                .findFirst().get();
        summary.setMappingField(false);
        hpqcFieldService.saveFieldMappings(List.of(summary));
        for (QtestField field : hpqcFieldService.loadResult("demo")) {
            String label = field.getHpqcField().getSfUserLabel();
            // Afterwards only Summary differs from the built result: every other field is mapped
            // exactly when it has a server field.
            assertEquals(!label.equals("Summary") && field.hasQtestField(), field.isMappingField(), label);
        }
    }

    /**
     * Builds a mapped field from a JSON field definition. It copies the field id into the HPQC
     * side as sfId and names the row column and reference table to read.
     */
    private static QtestField field(String qtestField, String column, String referenceTable) {
        QtestField field = new QtestField();
        HpqcField hpqcField = new HpqcField();
        field.setField(JsonUtils.fromJson(qtestField, Field.class));
        hpqcField.setSfId(field.getField().getId());
        hpqcField.setSfColumnName(column);
        hpqcField.setSfReferenceTable(referenceTable);
        field.setHpqcField(hpqcField);
        field.setMappingField(true);
        return field;
    }

    @Test
    void convertsFieldValuesByDataType() throws Exception {
        // These are the stored mappings the List and Checklist conversions look up: release 1 to
        // 48, Open to 7 and Closed to 8.
        mapHpqcQTestRepository.save("demo", "RELEASES", "1", 48);
        mapHpqcQTestRepository.save("demo", "ALLOWED_VALUE_6", "Open", 7);
        mapHpqcQTestRepository.save("demo", "ALLOWED_VALUE_6", "Closed", 8);
        DataObject row = new DataObject();
        // Row values, one per column named by the fields below; the column "missing" has no entry.
        row.put("num", "-3");
        row.put("day", Date.valueOf("2024-01-08"));
        row.put("stamp", "2024-01-08 14:30:00.0");
        row.put("memo", "<html><body><b>x</b></body></html>");
        row.put("text", "<p>a&amp;b</p><p>c</p>");
        row.put("rel", 1);
        row.put("multi", "Open;Closed;Lost");
        // Seven fields covering each data type. Field 7 reads a column the row lacks and is
        // required, so it falls back to its allowed value marked default.
        List<QtestField> fields = new ArrayList<>(Arrays.asList(
                field("{\"id\":1,\"dataType\":\"Number\"}", "num", null),
                field("{\"id\":2,\"dataType\":\"Date\"}", "day", null),
                field("{\"id\":3,\"dataType\":\"Editor\"}", "memo", null),
                field("{\"id\":4,\"dataType\":\"TextBox\"}", "text", null),
                field("{\"id\":5,\"dataType\":\"List\"}", "rel", "RELEASES"),
                field("{\"id\":6,\"dataType\":\"Checklist\",\"multiple\":true}", "multi", null),
                field("{\"id\":7,\"dataType\":\"List\",\"required\":true,\"allowedValues\":"
                        + "[{\"label\":\"A\",\"value\":9,\"default\":true}]}", "missing", null)));
        // Field 8 reads the same text column but is unmapped, so it must produce no value.
        fields.add(field("{\"id\":8,\"dataType\":\"TextBox\"}", "text", null));
        fields.get(7).setMappingField(false);
        // DateTime is added last, so its value lands at the end of the result list.
        fields.add(field("{\"id\":9,\"dataType\":\"DateTime\"}", "stamp", null));
        List<String> values = new ArrayList<>();
        for (FieldValue value : importReleaseService.getFieldValues("demo", row, fields)) {
            values.add(value.getId() + "=" + JsonUtils.toMap(value).get("value"));
        }
        // The Date and DateTime values only need to start with the expected ISO text, so they are
        // removed by index before the rest is compared. Of the eight values, removing index 1
        // shifts the DateTime value from index 7 to index 6.
        assertTrue(values.remove(1).startsWith("2=2024-01-08T00:00:00"));
        assertTrue(values.remove(6).startsWith("9=2024-01-08T14:30:00"));
        // The expected results: -3 gives 0, the HTML body keeps only <b>x</b>, entities decode and
        // paragraphs join with a space, release 1 gives -48, the unknown Lost is dropped leaving
        // [7,8], and the missing required field gets the default 9.
        assertEquals(Arrays.asList("1=0", "3=<b>x</b>", "4=a&b c", "5=-48", "6=[7,8]", "7=9"), values);
    }
}
