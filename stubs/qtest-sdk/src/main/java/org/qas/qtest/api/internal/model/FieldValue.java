// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

public class FieldValue extends QTestBaseModel<FieldValue> {
    private long id;
    private String value;

    public long getId() {
        return id;
    }

    public FieldValue withId(long id) {
        this.id = id;
        return this;
    }

    public FieldValue withValue(String value) {
        this.value = value;
        return this;
    }
}
