// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project.model;

import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Project extends QTestBaseModel<Project> {
    private Long id;
    private String name;
    private String webUrl;

    public Long getId() {
        return id;
    }

    public Project withName(String name) {
        this.name = name;
        return this;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
