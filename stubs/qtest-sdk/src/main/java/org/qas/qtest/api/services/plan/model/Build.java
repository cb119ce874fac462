// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan.model;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Build extends QTestBaseModel<Build> {
    private Long id;
    private String name;
    private List<FieldValue> fieldValues;

    public Long getId() {
        return id;
    }

    public Build withName(String name) {
        this.name = name;
        return this;
    }

    public Build withFieldValues(List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        return this;
    }
}
