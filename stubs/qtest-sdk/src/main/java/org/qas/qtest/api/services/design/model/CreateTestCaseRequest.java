// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.design.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateTestCaseRequest extends ApiServiceRequest {
    private Long projectId;
    private TestCase testCase;

    public CreateTestCaseRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateTestCaseRequest withTestCase(TestCase testCase) {
        this.testCase = testCase;
        return this;
    }

    public TestCase getTestCase() {
        return testCase;
    }

    @Override
    public String toString() {
        return "CreateTestCaseRequest{" + "projectId=" + projectId + ", " + "testCase=" + testCase + "}";
    }
}
