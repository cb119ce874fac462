// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.internal.ApiServiceRequest;

public class GetFieldsRequest extends ApiServiceRequest {
    private Long projectId;
    private ObjectType objectType;

    public GetFieldsRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public GetFieldsRequest withObjectType(ObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public ObjectType getObjectType() {
        return objectType;
    }
}
