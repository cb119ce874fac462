/*
 * Holds one Jackson mapper, shared across threads, for converting objects to and from JSON text
 * and to maps. Reading throws an unchecked exception, while writing keeps Jackson's checked one.
 */
package com.peltetia.qtest.migrate.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;
import java.util.Map;

public final class JsonUtils {

    /**
     * Unknown properties are ignored, so JSON that carries fields the target class lacks still
     * reads.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonUtils() {
    }

    public static String toJson(Object value) throws JsonProcessingException {
        return MAPPER.writeValueAsString(value);
    }

    /**
     * Unreadable JSON raises UncheckedIOException.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            // The JSON failure is wrapped in an unchecked exception, so callers such as
            // findValueById need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public static Map<String, Object> toMap(Object value) {
        // The anonymous TypeReference keeps the generic map type, so the result is a Map<String,
        // Object> rather than a raw map.
        return MAPPER.convertValue(value, new TypeReference<Map<String, Object>>() {
        });
    }
}
