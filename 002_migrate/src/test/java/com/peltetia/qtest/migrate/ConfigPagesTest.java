/*
 * Spring Boot tests of the HPQC and server settings pages, driven through MockMvc against an
 * in-memory H2 database and a TestServerStub started on a free port with two users. Each test
 * starts from empty config tables, posts a form, and checks the rendered page text and the stored
 * rows. The last two tests call QTestLoginConnector and QTestTestPlanConnector directly to check
 * token caching and the handling of the bearer prefix.
 */
package com.peltetia.qtest.migrate;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.peltetia.qtest.migrate.common.exceptions.AuthenticateException;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestLoginConnector;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestPlanConnector;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.qas.qtest.api.services.plan.model.Release;
import org.qas.stub.server.TestServerStub;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The two settings pages through their controllers, against the server stand-in on a free port.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:migrate-test;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
class ConfigPagesTest {

    /**
     * Static because the server is started once before all tests and stopped after them, so every
     * test sees the same users and stored data.
     */
    private static TestServerStub server;
    private static String url;

    /**
     * Static, so JUnit creates one temporary folder shared by every test and every CSV case in the
     * class.
     */
    @TempDir
    static Path dir;

    @Autowired
    private MockMvc mvc;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private QTestLoginConnector login;

    @Autowired
    private QTestTestPlanConnector testPlan;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 asks for any free port, which getPort then reads back. The map holds the accepted
        // usernames and passwords.
        server = TestServerStub.start(0, Map.of("admin", "secret", "other", "secret"), List.of());
        url = "http://localhost:" + server.getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void clear() {
        // Both tables are emptied before each test. The in-memory database lives as long as the
        // JVM because of DB_CLOSE_DELAY=-1, so rows would otherwise carry over between tests.
        jdbc.update("delete from hpqc_config");
        jdbc.update("delete from qtest_config");
    }

    /**
     * count(*) always yields a number, so the Integer result unboxes to int without a null.
     */
    private int rows(String table) {
        return jdbc.queryForObject("select count(*) from " + table, Integer.class);
    }

    /**
     * Builds an unsaved config aimed at the shared server, so connector tests need no form post.
     */
    private static QTestConfig config(String username, String password) {
        QTestConfig config = new QTestConfig();
        config.setServerUrl(url);
        config.setUsername(username);
        config.setPassword(password);
        return config;
    }

    @Test
    void savesAnExistingFolderAsHpqcLocation() throws Exception {
        // The saved location must come back as the value attribute of the form field on the next
        // GET.
        mvc.perform(post("/config-hpqc").param("location", dir.toString()))
                .andExpect(content().string(containsString("The HPQC settings were saved.")));
        mvc.perform(get("/config-hpqc"))
                .andExpect(content().string(containsString("value=\"" + dir + "\"")));
    }

    /**
     * Three rejections are tested: an empty location, a path that does not exist, and an existing
     * regular file. The quotes keep the comma of the last message inside one CSV value.
     */
    @ParameterizedTest
    @CsvSource({"'', Please enter the HPQC location.", "missing, This folder does not exist.",
            "file.txt, 'This is a file, not a folder.'"})
    void rejectsHpqcLocationThatIsNoFolder(String name, String message) throws Exception {
        // The file is written before every case so that the file.txt case finds a regular file;
        // the other cases ignore it.
        Files.writeString(dir.resolve("file.txt"), "x");
        // The empty case posts an empty string, not the temp folder itself. For example, '' stays
        // '' and 'missing' becomes the temp folder plus /missing.
        String location = name.isEmpty() ? "" : dir.resolve(name).toString();
        mvc.perform(post("/config-hpqc").param("location", location))
                .andExpect(content().string(containsString(message)))
                .andExpect(content().string(not(containsString("were saved"))));
        // No rejected location may leave a stored row.
        assertEquals(0, rows("hpqc_config"));
    }

    @Test
    void savesServerSettingsAfterLoggingIn() throws Exception {
        mvc.perform(post("/config-qtest").param("serverUrl", url).param("username", "admin")
                        .param("password", "secret"))
                .andExpect(content().string(containsString("The server settings were saved.")));
        // Reading the row back by server URL shows that the login succeeded and that the username
        // was persisted.
        assertEquals("admin", jdbc.queryForObject("select username from qtest_config where server_url = ?",
                String.class, url));
        mvc.perform(get("/config-qtest")).andExpect(content().string(containsString("value=\"" + url + "\"")));
    }

    @Test
    void rejectsWrongPasswordAndEmptyFields() throws Exception {
        // A wrong password must fail at login with this message. Together with the empty-fields
        // post below, it must leave qtest_config empty.
        mvc.perform(post("/config-qtest").param("serverUrl", url).param("username", "admin")
                        .param("password", "wrong"))
                .andExpect(content().string(containsString("Cannot log in with this server URL")));
        // All three empty fields must be reported together on one page.
        mvc.perform(post("/config-qtest").param("serverUrl", "").param("username", "").param("password", ""))
                .andExpect(content().string(containsString("Please enter the server URL.")))
                .andExpect(content().string(containsString("Please enter the username.")))
                .andExpect(content().string(containsString("Please enter the password.")));
        assertEquals(0, rows("qtest_config"));
    }

    @Test
    void cachesOneTokenPerConfig() throws Exception {
        // Tokens come back with a lowercase bearer prefix already attached.
        String token = login.getAuthenticationToken(config("admin", "secret"));
        assertTrue(token.startsWith("bearer "));
        // A second config with equal values yields the same token, so the cache matches on the
        // config's values. Another user gets a different token, and a wrong password gives null
        // rather than an exception.
        assertEquals(token, login.getAuthenticationToken(config("admin", "secret")));
        assertNotEquals(token, login.getAuthenticationToken(config("other", "secret")));
        assertNull(login.getAuthenticationToken(config("admin", "wrong")));
    }

    @Test
    void sendsTheBearerPrefixOnce() throws Exception {
        // oauthAuthenticate returns the raw access token. Prefixing it with 'Bearer ' by hand
        // checks that oauthStatus still accepts it, while an unknown token raises
        // AuthenticateException.
        String raw = QTestLoginConnector.oauthAuthenticate(url, "admin", "secret").getAccessToken();
        assertNotNull(QTestLoginConnector.oauthStatus(url, "Bearer " + raw));
        assertThrows(AuthenticateException.class, () -> QTestLoginConnector.oauthStatus(url, "unknown"));

        // With a good login, the release is stored under project 7 on the server. A wrong password
        // makes createRelease throw AuthenticateException.
        testPlan.createRelease(config("admin", "secret"), 7L, new Release().withName("R1"));
        assertEquals("R1", server.list("/api/v3/projects/7/releases").get(0).get("name"));
        assertThrows(AuthenticateException.class,
                () -> testPlan.createRelease(config("admin", "wrong"), 7L, new Release().withName("R2")));
    }
}
