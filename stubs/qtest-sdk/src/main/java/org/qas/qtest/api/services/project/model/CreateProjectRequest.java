// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;


import org.qas.qtest.api.internal.ApiServiceRequest;

public class CreateProjectRequest extends ApiServiceRequest {
    private Project project;

    public CreateProjectRequest withProject(Project project) {
        this.project = project;
        return this;
    }

    public Project getProject() {
        return project;
    }
}
