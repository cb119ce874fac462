// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class GetLastLogRequest extends ApiServiceRequest {
    private Long projectId;
    private Long testRunId;

    public GetLastLogRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public GetLastLogRequest withTestRunId(Long testRunId) {
        this.testRunId = testRunId;
        return this;
    }

    public Long getTestRunId() {
        return testRunId;
    }

    @Override
    public String toString() {
        return "GetLastLogRequest{" + "projectId=" + projectId + ", " + "testRunId=" + testRunId + "}";
    }
}
