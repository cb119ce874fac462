package com.peltetia.qtest.migrate.common.util;

public final class HpqcUtils {

    private HpqcUtils() {
    }

    /**
     * Major number of a version: "12.55" gives 12. A missing or unreadable version gives 0, so it
     * is treated like QC 10 and older.
     */
    public static int resolveQcVersion(String version) {
        if (version == null) {
            return 0;
        }
        Integer major = Numbers.asInteger(version.trim().split("\\.")[0]);
        return major == null ? 0 : major;
    }
}
