/*
 * Holds the attribute-type strings that FieldSetting gives to fields, either through its data-type
 * table or passed explicitly for the release and module fields.
 */
package com.peltetia.qtest.migrate.qtest.artifact.model;

public final class FieldAttributeType {
    public static final String NUMBER = "Number";
    public static final String DATE = "DateTime";
    public static final String LONG_TEXT = "LongText";
    public static final String URL = "URL";
    public static final String USER_LIST = "UserList";
    public static final String AFFECTED_RELEASE = "AffectedRelease";
    public static final String TARGET_RELEASE = "TargetRelease";
    public static final String MODULE = "Module";
}
