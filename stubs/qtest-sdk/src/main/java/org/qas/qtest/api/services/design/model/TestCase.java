// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.design.model;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;

public class TestCase extends QTestBaseModel<TestCase> {
    private Long id;
    private String name;
    private List<FieldValue> fieldValues;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TestCase withName(String name) {
        this.name = name;
        return this;
    }

    public TestCase withFieldValues(List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        return this;
    }
}
