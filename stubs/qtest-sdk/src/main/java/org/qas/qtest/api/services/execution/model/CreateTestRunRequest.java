// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import org.qas.qtest.api.internal.ApiServiceRequest;
import org.qas.qtest.api.internal.model.ArtifactLevel;

public class CreateTestRunRequest extends ApiServiceRequest {
    private Long projectId;
    private TestRun testRun;
    private Long parentId;
    private ArtifactLevel parentType;

    public CreateTestRunRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateTestRunRequest withTestRun(TestRun testRun) {
        this.testRun = testRun;
        return this;
    }

    public TestRun getTestRun() {
        return testRun;
    }

    public CreateTestRunRequest withParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public Long getParentId() {
        return parentId;
    }

    public CreateTestRunRequest withParentType(ArtifactLevel parentType) {
        this.parentType = parentType;
        return this;
    }

    public ArtifactLevel getParentType() {
        return parentType;
    }

    @Override
    public String toString() {
        return "CreateTestRunRequest{" + "projectId=" + projectId + ", " + "testRun=" + testRun + ", " + "parentId=" + parentId + ", " + "parentType=" + parentType + "}";
    }
}
