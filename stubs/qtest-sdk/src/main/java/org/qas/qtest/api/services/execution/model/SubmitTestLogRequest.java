// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class SubmitTestLogRequest extends ApiServiceRequest {
    private Long projectId;
    private Long testRunId;
    private TestLog testLog;

    public SubmitTestLogRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public SubmitTestLogRequest withTestRunId(Long testRunId) {
        this.testRunId = testRunId;
        return this;
    }

    public Long getTestRunId() {
        return testRunId;
    }

    public SubmitTestLogRequest withTestLog(TestLog testLog) {
        this.testLog = testLog;
        return this;
    }

    public TestLog getTestLog() {
        return testLog;
    }

    @Override
    public String toString() {
        return "SubmitTestLogRequest{" + "projectId=" + projectId + ", " + "testRunId=" + testRunId + ", " + "testLog=" + testLog + "}";
    }
}
