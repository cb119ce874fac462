package com.peltetia.qtest.migrate.hpqc.analyze.project.model;

/**
 * An HPQC project exported as "<id>.qcp" and extracted into the folder extractPath.
 */
public class HpqcProject {
    private final String id;
    private final String name;
    private final String extractPath;

    public HpqcProject(String id, String name, String extractPath) {
        this.id = id;
        this.name = name;
        this.extractPath = extractPath;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getExtractPath() {
        return extractPath;
    }
}
