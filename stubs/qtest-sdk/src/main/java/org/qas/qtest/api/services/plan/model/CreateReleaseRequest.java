// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateReleaseRequest extends ApiServiceRequest {
    private Long projectId;
    private Release release;

    public CreateReleaseRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateReleaseRequest withRelease(Release release) {
        this.release = release;
        return this;
    }

    public Release getRelease() {
        return release;
    }

    @Override
    public String toString() {
        return "CreateReleaseRequest{" + "projectId=" + projectId + ", " + "release=" + release + "}";
    }
}
