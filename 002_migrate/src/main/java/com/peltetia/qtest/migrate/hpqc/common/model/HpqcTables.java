package com.peltetia.qtest.migrate.hpqc.common.model;

public final class HpqcTables {

    private HpqcTables() {
    }

    /**
     * The mapping type of one kind of row of a type, e.g. ("ALLOWED_VALUE", 12) gives
     * "ALLOWED_VALUE_12".
     */
    public static String createSubType(String type, Long id) {
        return type + "_" + id;
    }
}
