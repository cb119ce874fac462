// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.qas.api.internal.util.json.JsonException;

/**
 * Base of the JSON models: their fields, plus free properties set by name.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class QTestBaseModel<T extends QTestBaseModel<T>> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @JsonIgnore
    private final Map<String, Object> properties = new LinkedHashMap<>();

    @JsonAnySetter
    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    @JsonAnyGetter
    private Map<String, Object> getProperties() {
        return properties;
    }

    public String toJson() throws JsonException {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (JsonProcessingException ex) {
            throw new JsonException(ex);
        }
    }

    @Override
    public String toString() {
        try {
            return toJson();
        } catch (JsonException ex) {
            return getClass().getSimpleName() + properties;
        }
    }
}
