// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.defect.model;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Defect extends QTestBaseModel<Defect> {
    private Long id;
    private List<FieldValue> fieldValues;

    public Long getId() {
        return id;
    }

    public Defect withFieldValues(List<FieldValue> fieldValues) {
        this.fieldValues = fieldValues;
        return this;
    }
}
