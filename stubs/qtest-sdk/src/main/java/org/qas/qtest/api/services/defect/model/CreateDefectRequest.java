// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.defect.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateDefectRequest extends ApiServiceRequest {
    private Long projectId;
    private Defect defect;

    public CreateDefectRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateDefectRequest withDefect(Defect defect) {
        this.defect = defect;
        return this;
    }

    public Defect getDefect() {
        return defect;
    }

    @Override
    public String toString() {
        return "CreateDefectRequest{" + "projectId=" + projectId + ", " + "defect=" + defect + "}";
    }
}
