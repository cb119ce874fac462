package com.peltetia.qtest.migrate.hpqc.parser.model;

/**
 * What the export's dbid.xml tells about its project: the HPQC version, e.g. "10.0".
 */
public class HpqcSchema {
    private String version;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
