// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import java.util.List;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class LinkTestCaseRequirementRequest extends ApiServiceRequest {
    private Long projectId;
    private List<Long> testCaseIds;
    private Long requirementId;

    public LinkTestCaseRequirementRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public LinkTestCaseRequirementRequest withTestCaseIds(List<Long> testCaseIds) {
        this.testCaseIds = testCaseIds;
        return this;
    }

    public List<Long> getTestCaseIds() {
        return testCaseIds;
    }

    public LinkTestCaseRequirementRequest withRequirementId(Long requirementId) {
        this.requirementId = requirementId;
        return this;
    }

    public Long getRequirementId() {
        return requirementId;
    }
}
