/*
 * Wraps the qTest test execution service: creating test runs, submitting test logs, reading a
 * run's last log and linking defects. Every method builds a request scoped by project id, logs it
 * at info level, passes it with the given config to the inherited prepareRequest, and then calls
 * the service. Create and submit also log the response as JSON at debug level and return it.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import org.qas.qtest.api.internal.model.ArtifactLevel;
import org.qas.qtest.api.services.execution.TestExecutionServiceAsync;
import org.qas.qtest.api.services.execution.model.CreateTestRunRequest;
import org.qas.qtest.api.services.execution.model.GetLastLogRequest;
import org.qas.qtest.api.services.execution.model.LinkDefectRequest;
import org.qas.qtest.api.services.execution.model.SubmitTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;
import org.qas.qtest.api.services.execution.model.TestRun;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestTestExecutionConnector extends QtestConnector {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private TestExecutionServiceAsync testExecutionService;

    /**
     * The run is placed under testSuiteId, and artifactLevel says what kind of parent that id is,
     * so the two must describe the same parent.
     */
    public TestRun createTestRun(QTestConfig qTestConfig, long projectId, TestRun testRun, Long testSuiteId,
                                 ArtifactLevel artifactLevel) throws Exception {
        CreateTestRunRequest request = new CreateTestRunRequest()
                .withProjectId(projectId)
                .withTestRun(testRun)
                .withParentId(testSuiteId)
                .withParentType(artifactLevel);
        LOG.info("Create test run: {}", request);
        prepareRequest(qTestConfig, testExecutionService, request);
        TestRun res = testExecutionService.createTestRun(request);
        LOG.debug("Test run created: {}", JsonUtils.toJson(res));
        return res;
    }

    /**
     * Links the defect to a test log, or to a test step log when testLog is false.
     */
    public void linkDefect(QTestConfig qTestConfig, long projectId, Long objectId, Long defectId, boolean testLog)
            throws Exception {
        LinkDefectRequest request = new LinkDefectRequest()
                .withProjectId(projectId)
                .withObjectPath(testLog ? "test-logs" : "test-step-logs")
                .withObjectId(objectId)
                .withDefectId(defectId);
        LOG.info("Link defect: {}", request);
        prepareRequest(qTestConfig, testExecutionService, request);
        testExecutionService.linkDefect(request);
    }

    /**
     * Returns what the service's getLastLog gives for the run.
     */
    public TestLog getLastRun(QTestConfig qTestConfig, long projectId, Long testRunId) throws Exception {
        GetLastLogRequest request = new GetLastLogRequest()
                .withProjectId(projectId)
                .withTestRunId(testRunId);
        LOG.info("Get last run: {}", request);
        prepareRequest(qTestConfig, testExecutionService, request);
        return testExecutionService.getLastLog(request);
    }

    /**
     * testRunId names the run that gets the log. The result is the created log, whose id
     * ImportTestLogService maps the run and its steps to.
     */
    public TestLog submitTestLog(QTestConfig qTestConfig, long projectId, Long testRunId, TestLog testLog)
            throws Exception {
        SubmitTestLogRequest request = new SubmitTestLogRequest()
                .withProjectId(projectId)
                .withTestRunId(testRunId)
                .withTestLog(testLog);
        LOG.info("Submit test log: {}", request);
        prepareRequest(qTestConfig, testExecutionService, request);
        TestLog res = testExecutionService.submitTestLog(request);
        LOG.debug("Test log submitted: {}", JsonUtils.toJson(res));
        return res;
    }
}
