// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.design.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class GetTestCaseRequest extends ApiServiceRequest {
    private Long projectId;
    private Long testCaseId;

    public GetTestCaseRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public GetTestCaseRequest withTestCaseId(Long testCaseId) {
        this.testCaseId = testCaseId;
        return this;
    }

    public Long getTestCaseId() {
        return testCaseId;
    }

    @Override
    public String toString() {
        return "GetTestCaseRequest{" + "projectId=" + projectId + ", " + "testCaseId=" + testCaseId + "}";
    }
}
