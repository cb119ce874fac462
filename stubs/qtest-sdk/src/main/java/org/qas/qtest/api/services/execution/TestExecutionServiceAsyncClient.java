// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution;

import java.util.Collections;
import java.util.concurrent.Future;

import org.qas.api.handler.AsyncHandler;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.CreateTestRunRequest;
import org.qas.qtest.api.services.execution.model.GetLastLogRequest;
import org.qas.qtest.api.services.execution.model.LinkDefectRequest;
import org.qas.qtest.api.services.execution.model.SubmitTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;
import org.qas.qtest.api.services.execution.model.TestRun;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;

public class TestExecutionServiceAsyncClient extends QTestApiWebServiceClient implements TestExecutionServiceAsync {

    public TestExecutionServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public TestLog submitAutomationTestLog(AutomationTestLogRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/test-runs/" + request.getTestRunId()
                + "/auto-test-logs", request.getAutomationTestLog(), TestLog.class, request);
    }

    @Override
    public Future<TestLog> submitAutomationTestLogAsync(AutomationTestLogRequest request,
                                                        AsyncHandler<AutomationTestLogRequest, TestLog> handler) {
        return submit(request, () -> submitAutomationTestLog(request), handler);
    }

    @Override
    public TestRun createTestRun(CreateTestRunRequest request) {
        TestRun testRun = request.getTestRun();
        testRun.setProperty("parentId", request.getParentId());
        testRun.setProperty("parentType", request.getParentType().getType());
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/test-runs", testRun, TestRun.class, request);
    }

    @Override
    public TestLog submitTestLog(SubmitTestLogRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/test-runs/" + request.getTestRunId()
                + "/test-logs", request.getTestLog(), TestLog.class, request);
    }

    @Override
    public TestLog getLastLog(GetLastLogRequest request) {
        return send("GET", "/api/v3/projects/" + request.getProjectId() + "/test-runs/" + request.getTestRunId()
                + "/test-logs/last-run", null, TestLog.class, request);
    }

    @Override
    public void linkDefect(LinkDefectRequest request) {
        send("POST", "/api/v3/projects/" + request.getProjectId() + "/" + request.getObjectPath() + "/"
                + request.getObjectId() + "/defects", Collections.singletonMap("defectId", request.getDefectId()),
                Object.class, request);
    }
}
