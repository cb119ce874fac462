// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;


import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateModuleRequest extends ApiServiceRequest {
    private Long projectId;
    private Module module;
    private Long parentId;

    public CreateModuleRequest withProjectId(Long projectId) {
        this.projectId = projectId;
        return this;
    }

    public Long getProjectId() {
        return projectId;
    }

    public CreateModuleRequest withModule(Module module) {
        this.module = module;
        return this;
    }

    public Module getModule() {
        return module;
    }

    public CreateModuleRequest withParentId(Long parentId) {
        this.parentId = parentId;
        return this;
    }

    public Long getParentId() {
        return parentId;
    }

    @Override
    public String toString() {
        return "CreateModuleRequest{projectId=" + projectId + "}";
    }
}
