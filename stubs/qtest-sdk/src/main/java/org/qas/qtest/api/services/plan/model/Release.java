// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan.model;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Release extends QTestBaseModel<Release> {
    private Long id;
    private String name;
    private List<FieldValue> fieldValues;

    public Long getId() {
        return id;
    }

    public Release withName(String name) {
        this.name = name;
        return this;
    }

    public Release withFieldValues(List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        return this;
    }
}
