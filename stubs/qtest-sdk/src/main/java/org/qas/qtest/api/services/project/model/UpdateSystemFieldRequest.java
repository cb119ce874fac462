// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.internal.ApiServiceRequest;

public class UpdateSystemFieldRequest extends ApiServiceRequest {
    private Long projectId;
    private Long fieldId;
    private Field field;
    private ObjectType objectType;

    public UpdateSystemFieldRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public UpdateSystemFieldRequest withFieldId(Long fieldId) {
        this.fieldId = fieldId;
        return this;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public UpdateSystemFieldRequest withField(Field field) {
        this.field = field;
        return this;
    }

    public Field getField() {
        return field;
    }

    public UpdateSystemFieldRequest withObjectType(ObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    @Override
    public String toString() {
        return "UpdateSystemFieldRequest{projectId=" + projectId + "}";
    }
}
