/*
 * Plain bean with one settable path; toString prints it as "HpqcConfig{location=...}".
 */
package com.peltetia.qtest.migrate.hpqc.config.model;

/**
 * The folder holding the HPQC exports.
 */
public class HpqcConfig {
    private String location;

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public String toString() {
        return "HpqcConfig{location=" + location + "}";
    }
}
