// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.attachment.model;

import java.io.InputStream;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class AttachmentRequest extends ApiServiceRequest {
    private Long projectId;
    private AttachmentType type;
    private Long typeId;
    private String fileName;
    private String contentType;
    private InputStream content;

    public AttachmentRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public AttachmentRequest withType(AttachmentType type) {
        this.type = type;
        return this;
    }

    public AttachmentType getType() {
        return type;
    }

    public AttachmentRequest withTypeId(Long typeId) {
        this.typeId = typeId;
        return this;
    }

    public Long getTypeId() {
        return typeId;
    }

    public AttachmentRequest withFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return fileName;
    }

    public AttachmentRequest withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public AttachmentRequest withContent(InputStream content) {
        this.content = content;
        return this;
    }

    public InputStream getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "AttachmentRequest{" + "projectId=" + projectId + ", " + "type=" + type + ", " + "typeId=" + typeId + ", " + "fileName=" + fileName + ", " + "contentType=" + contentType + ", " + "content=" + content + "}";
    }
}
