package com.peltetia.qtest.migrate.hpqc.common.model;

/**
 * One SYSTEM_FIELD row of an HPQC project: a column of one of its tables.
 */
public class HpqcField {
    private Long sfId;
    private String sfTableName;
    private String sfColumnName;
    private String sfColumnType;
    private String sfEditStyle;
    private String sfUserLabel;
    private String sfReferenceTable;

    public Long getSfId() {
        return sfId;
    }

    public void setSfId(Long sfId) {
        this.sfId = sfId;
    }

    public String getSfTableName() {
        return sfTableName;
    }

    public void setSfTableName(String sfTableName) {
        this.sfTableName = sfTableName;
    }

    public String getSfColumnName() {
        return sfColumnName;
    }

    public void setSfColumnName(String sfColumnName) {
        this.sfColumnName = sfColumnName;
    }

    /**
     * "char", "memo", "number" or "date".
     */
    public String getSfColumnType() {
        return sfColumnType;
    }

    public void setSfColumnType(String sfColumnType) {
        this.sfColumnType = sfColumnType;
    }

    /**
     * How HPQC edits the value, e.g. "ListCombo" or "UserCombo"; null for plain values.
     */
    public String getSfEditStyle() {
        return sfEditStyle;
    }

    public void setSfEditStyle(String sfEditStyle) {
        this.sfEditStyle = sfEditStyle;
    }

    public String getSfUserLabel() {
        return sfUserLabel;
    }

    public void setSfUserLabel(String sfUserLabel) {
        this.sfUserLabel = sfUserLabel;
    }

    /**
     * The table whose ids the values hold, e.g. "RELEASES"; null when the values are plain.
     */
    public String getSfReferenceTable() {
        return sfReferenceTable;
    }

    public void setSfReferenceTable(String sfReferenceTable) {
        this.sfReferenceTable = sfReferenceTable;
    }

    @Override
    public String toString() {
        return "HpqcField{" + sfTableName + "." + sfColumnName + " '" + sfUserLabel + "'}";
    }
}
