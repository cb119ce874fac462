package com.peltetia.qtest.migrate.hpqc.analyze.project.model;

import org.qas.qtest.api.services.project.model.Project;

/**
 * How one HPQC project (id) is imported: the qTest project to create, which gets its id once
 * created.
 */
public class ImportSetting {
    private String id;
    private Project project;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
