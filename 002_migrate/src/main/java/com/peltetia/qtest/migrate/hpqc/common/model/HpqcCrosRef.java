package com.peltetia.qtest.migrate.hpqc.common.model;

/**
 * One CROS_REF row: an attachment of the HPQC object cr_entity/cr_key_1.
 */
public class HpqcCrosRef {
    private String crEntity;
    private String cr_key_1;
    private String crReference;
    private String srpfPath;

    public String getCrEntity() {
        return crEntity;
    }

    public void setCrEntity(String crEntity) {
        this.crEntity = crEntity;
    }

    public String getCr_key_1() {
        return cr_key_1;
    }

    public void setCr_key_1(String cr_key_1) {
        this.cr_key_1 = cr_key_1;
    }

    public String getCrReference() {
        return crReference;
    }

    public void setCrReference(String crReference) {
        this.crReference = crReference;
    }

    /**
     * Only set for QC 11 and later, where the file lies in the smart repository.
     */
    public String getSrpfPath() {
        return srpfPath;
    }

    public void setSrpfPath(String srpfPath) {
        this.srpfPath = srpfPath;
    }

    /**
     * The reference without its "<entity>_<key>_" prefix: "BUG_5_log.txt" of BUG 5 gives "log.txt".
     */
    public String getFileName() {
        String prefix = crEntity + "_" + cr_key_1 + "_";
        return crReference.startsWith(prefix) ? crReference.substring(prefix.length()) : crReference;
    }

    @Override
    public String toString() {
        return crEntity + "-" + cr_key_1 + ":" + crReference;
    }
}
