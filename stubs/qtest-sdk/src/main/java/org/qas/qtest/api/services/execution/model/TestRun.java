// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;
import org.qas.qtest.api.services.design.model.TestCase;

public class TestRun extends QTestBaseModel<TestRun> {
    private Long id;
    private String name;
    private Integer order;
    private TestCase testCase;
    private List<FieldValue> fieldValues;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TestRun withName(String name) {
        this.name = name;
        return this;
    }

    public TestRun withOrder(Integer order) {
        this.order = order;
        return this;
    }

    public TestRun withTestCase(TestCase testCase) {
        this.testCase = testCase;
        return this;
    }

    public TestRun withFieldValues(List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }
}
