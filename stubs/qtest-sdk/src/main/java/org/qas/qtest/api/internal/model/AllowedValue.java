// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AllowedValue extends QTestBaseModel<AllowedValue> {
    private String label;
    private Long value;
    @JsonProperty("default")
    private boolean defaultValue;
    private boolean active = true;

    public String getLabel() {
        return label;
    }

    public Long getValue() {
        return value;
    }

    public boolean isDefault() {
        return defaultValue;
    }

    public boolean isActive() {
        return active;
    }
}
