// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateCustomFieldRequest extends ApiServiceRequest {
    private Long projectId;
    private Field field;
    private ObjectType fieldType;

    public CreateCustomFieldRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateCustomFieldRequest withField(Field field) {
        this.field = field;
        return this;
    }

    public Field getField() {
        return field;
    }

    public CreateCustomFieldRequest withFieldType(ObjectType fieldType) {
        this.fieldType = fieldType;
        return this;
    }

    public ObjectType getFieldType() {
        return fieldType;
    }

    @Override
    public String toString() {
        return "CreateCustomFieldRequest{projectId=" + projectId + "}";
    }
}
