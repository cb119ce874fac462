// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class LinkDefectRequest extends ApiServiceRequest {
    private Long projectId;
    private String objectPath;
    private Long objectId;
    private Long defectId;

    public LinkDefectRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public LinkDefectRequest withObjectPath(String objectPath) {
        this.objectPath = objectPath;
        return this;
    }

    public String getObjectPath() {
        return objectPath;
    }

    public LinkDefectRequest withObjectId(Long objectId) {
        this.objectId = objectId;
        return this;
    }

    public Long getObjectId() {
        return objectId;
    }

    public LinkDefectRequest withDefectId(Long defectId) {
        this.defectId = defectId;
        return this;
    }

    public Long getDefectId() {
        return defectId;
    }

    @Override
    public String toString() {
        return "LinkDefectRequest{" + "projectId=" + projectId + ", " + "objectPath=" + objectPath + ", " + "objectId=" + objectId + ", " + "defectId=" + defectId + "}";
    }
}
