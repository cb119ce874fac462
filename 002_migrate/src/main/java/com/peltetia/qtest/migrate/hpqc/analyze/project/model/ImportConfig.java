package com.peltetia.qtest.migrate.hpqc.analyze.project.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An HPQC project with the setting of its import.
 */
public class ImportConfig {
    private final HpqcProject hpqcProject;
    private final ImportSetting importSetting;

    public ImportConfig(HpqcProject hpqcProject, ImportSetting importSetting) {
        this.hpqcProject = hpqcProject;
        this.importSetting = importSetting;
    }

    public HpqcProject getHpqcProject() {
        return hpqcProject;
    }

    public ImportSetting getImportSetting() {
        return importSetting;
    }

    @JsonIgnore
    public String getHpqcProjectId() {
        return hpqcProject.getId();
    }

    /**
     * The id of the created qTest project; null before it is created.
     */
    @JsonIgnore
    public Long getProjectId() {
        return importSetting.getProject().getId();
    }
}
