// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution;

import java.util.concurrent.Future;

import org.qas.api.handler.AsyncHandler;
import org.qas.qtest.api.services.execution.model.AutomationTestLogRequest;
import org.qas.qtest.api.services.execution.model.CreateTestRunRequest;
import org.qas.qtest.api.services.execution.model.GetLastLogRequest;
import org.qas.qtest.api.services.execution.model.LinkDefectRequest;
import org.qas.qtest.api.services.execution.model.SubmitTestLogRequest;
import org.qas.qtest.api.services.execution.model.TestLog;
import org.qas.qtest.api.services.execution.model.TestRun;
import org.qas.qtest.api.internal.QTestService;

public interface TestExecutionServiceAsync extends QTestService {
    TestLog submitAutomationTestLog(AutomationTestLogRequest request);

    Future<TestLog> submitAutomationTestLogAsync(AutomationTestLogRequest request,
                                                 AsyncHandler<AutomationTestLogRequest, TestLog> handler);

    TestRun createTestRun(CreateTestRunRequest request);

    TestLog submitTestLog(SubmitTestLogRequest request);

    TestLog getLastLog(GetLastLogRequest request);

    void linkDefect(LinkDefectRequest request);

    void shutdown();
}
