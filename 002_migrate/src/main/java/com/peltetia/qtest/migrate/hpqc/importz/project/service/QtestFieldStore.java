/*
 * Static, process-wide registry of qTest field definitions, keyed first by object type and then by
 * HPQC project id joined with the lowercased origin field name. add registers fields, and getField
 * and getAllowedValues read them back. resolveStatus turns an HPQC run status label into the
 * numeric value of an allowed value of the test-run status field. A lookup sees only the fields
 * added before it, and clear drops the entries of every project at once.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.qtest.artifact.provider.TestRunProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.qas.qtest.api.internal.model.AllowedValue;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;

public class QtestFieldStore {

    private static final Map<ObjectType, Map<String, Field>> ALLOWED_VALUE_MAP = new ConcurrentHashMap<>();

    public static void clear() {
        ALLOWED_VALUE_MAP.clear();
    }

    /**
     * For example, project "12" and field "status" give key "12_status". Callers lowercase the
     * name first, so "Status" and "STATUS" share one entry.
     */
    private static String getKey(String hpqcProjectId, String fieldName) {
        return hpqcProjectId + "_" + fieldName;
    }

    /**
     * A later add for the same type, project and field name replaces the earlier field.
     */
    public static void add(ObjectType objectType, String hpqcProjectId, String qtestOriginField, Field field) {
        Map<String, Field> map = ALLOWED_VALUE_MAP.get(objectType);

        String key = getKey(hpqcProjectId, qtestOriginField.toLowerCase());

        if (null == map) {
            map = new HashMap<>();
            map.put(key, field);
            ALLOWED_VALUE_MAP.put(objectType, map);
        }
        else {
            map.put(key, field);
        }
    }

    /**
     * Returns an empty list instead of null when the field is unknown; otherwise it returns the
     * field's own allowed values.
     */
    public static List<AllowedValue> getAllowedValues(ObjectType objectType, String hpqcProjectId, String qtestOriginalField) {
        Field field = getField(objectType, hpqcProjectId, qtestOriginalField);

        if (null == field) {
            return Collections.emptyList();
        }

        return field.getAllowedValues();
    }

    public static Field getField(ObjectType objectType, String hpqcProjectId, String qtestOriginalField) {
        Map<String, Field> map = ALLOWED_VALUE_MAP.get(objectType);

        if (null == map) {
            return null;
        }

        return map.get(getKey(hpqcProjectId, qtestOriginalField.toLowerCase()));
    }

    /**
     * Maps HPQC status labels to qTest labels, where "No Run" becomes "Unexecuted" and "Not
     * Completed" becomes "Incomplete". Blocked, Passed, Failed and any unknown label pass through
     * unchanged, and matching is case-sensitive.
     */
    public static String testRunStatusMap(String hpqcValue) {
        String status;
        switch(hpqcValue) {
            case "Blocked":
                status = "Blocked";
                break;
            case "Passed":
                status = "Passed";
                break;
            case "Failed":
                status = "Failed";
                break;
            case "No Run":
                status = "Unexecuted";
                break;
            case "Not Completed":
                status = "Incomplete";
                break;
            default:
                status = hpqcValue;
        }

        return status;
    }

    /**
     * "No Run" matches only when the status field has an allowed value labelled exactly "No Run";
     * otherwise the fallback rules of resolveStatus apply.
     */
    public static Long getDefaultStatus(String hpqcProjectId) {
        return resolveStatus(hpqcProjectId, "No Run");
    }

    /**
     * Returns null when the project has no test-run status values. Otherwise it returns the value
     * of the first allowed value whose trimmed label equals status exactly, then falls back to the
     * last value flagged as default, then to -1. For example, Passed=601 and Unexecuted=603
     * (default) with status "Skipped" give 603.
     */
    public static Long resolveStatus(String hpqcProjectId, String status) {
        List<AllowedValue> runStatuses = QtestFieldStore.getAllowedValues(ObjectType.TestRun, hpqcProjectId,
                TestRunProvider.STATUS.getOriginName());

        if (CollectionUtils.isEmpty(runStatuses)) {
            return null;
        }

        // A null or empty status resolves as "No Run", and the recursion ends because
        // getDefaultStatus always passes that non-empty label.
        if (Strings.isNullOrEmpty(status)) {
            return getDefaultStatus(hpqcProjectId);
        }

        AllowedValue defaultValue = null;

        for (AllowedValue av : runStatuses) {
            if (status.equals(av.getLabel().trim())) {
                return av.getValue();
            }

            if (av.isDefault()) {
                defaultValue = av;
            }
        }

        return defaultValue == null ? -1L : defaultValue.getValue().longValue();
    }
}
