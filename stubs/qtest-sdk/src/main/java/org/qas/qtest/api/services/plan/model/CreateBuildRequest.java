// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateBuildRequest extends ApiServiceRequest {
    private Long projectId;
    private Long releaseId;
    private Build build;

    public CreateBuildRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateBuildRequest withReleaseId(Long releaseId) {
        this.releaseId = releaseId;
        return this;
    }

    public Long getReleaseId() {
        return releaseId;
    }

    public CreateBuildRequest withBuild(Build build) {
        this.build = build;
        return this;
    }

    public Build getBuild() {
        return build;
    }

    @Override
    public String toString() {
        return "CreateBuildRequest{" + "projectId=" + projectId + ", " + "releaseId=" + releaseId + ", " + "build=" + build + "}";
    }
}
