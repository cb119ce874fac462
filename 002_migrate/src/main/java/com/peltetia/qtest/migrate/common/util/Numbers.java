/*
 * Lenient number parsing. Numbers are converted directly, other values go through their trimmed
 * text, and anything unparsable gives null.
 */
package com.peltetia.qtest.migrate.common.util;

public final class Numbers {

    private Numbers() {
    }

    /**
     * Null for null or a value that is not a whole number.
     */
    public static Long asLong(Object value) {
        if (value instanceof Number) {
            // Fractions are cut off, not rounded: 3.9 gives 3.
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer asInteger(Object value) {
        Long number = asLong(value);
        // Values outside the int range wrap around: 4294967297 gives 1.
        return number == null ? null : number.intValue();
    }
}
