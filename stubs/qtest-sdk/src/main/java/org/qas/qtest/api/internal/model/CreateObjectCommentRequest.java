// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateObjectCommentRequest extends ApiServiceRequest {
    private long projectId;
    private ObjectType objectType;
    private long objectId;
    private String comment;

    public CreateObjectCommentRequest withProjectId(long projectId) {
        this.projectId = projectId;
        return this;
    }

    public CreateObjectCommentRequest withObjectType(ObjectType objectType) {
        this.objectType = objectType;
        return this;
    }

    public CreateObjectCommentRequest withObjectId(long objectId) {
        this.objectId = objectId;
        return this;
    }

    public CreateObjectCommentRequest withComment(String comment) {
        this.comment = comment;
        return this;
    }

    public String getPath() {
        return "/api/v3/projects/" + projectId + "/" + objectType.getPath() + "/" + objectId + "/comments";
    }

    public String getComment() {
        return comment;
    }

    @Override
    public String toString() {
        return "CreateObjectCommentRequest{" + getPath() + "}";
    }
}
