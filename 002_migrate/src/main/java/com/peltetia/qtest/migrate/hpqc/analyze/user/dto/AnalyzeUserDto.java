/*
 * Holds a single file name, exposed through a getter only.
 */
package com.peltetia.qtest.migrate.hpqc.analyze.user.dto;

public class AnalyzeUserDto {
    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
