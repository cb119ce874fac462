/*
 * Keys are stored lower-cased, so two puts whose names differ only in case overwrite each other. A
 * null name throws NullPointerException.
 */
package com.peltetia.qtest.migrate.common.model;

import com.peltetia.qtest.migrate.common.util.Numbers;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One database row keyed by lower-cased column name; lookups ignore case.
 */
public class DataObject {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String name, Object value) {
        values.put(name.toLowerCase(), value);
    }

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public Integer asInteger(String name) {
        // Numbers and numeric text give an Integer, and anything else gives null; the overload
        // below puts its default in place of that null.
        return Numbers.asInteger(get(name));
    }

    public Integer asInteger(String name, Integer defaultValue) {
        Integer value = asInteger(name);
        return value == null ? defaultValue : value;
    }

    public String asString(String name) {
        Object value = get(name);
        // String.valueOf turns numbers and dates into their toString text.
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Null unless the column holds a date or timestamp.
     */
    public Date asDate(String name) {
        Object value = get(name);
        // SQL date and timestamp values pass this check because they extend java.util.Date.
        return value instanceof Date ? (Date) value : null;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
