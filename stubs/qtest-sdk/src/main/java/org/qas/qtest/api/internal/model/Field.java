// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

import java.util.List;

public class Field extends QTestBaseModel<Field> {
    private Long id;
    private String label;
    private String originName;
    private String attributeType;
    private DataType dataType;
    private boolean required;
    private boolean multiple;
    private boolean systemField;
    private List<AllowedValue> allowedValues;

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Field withLabel(String label) {
        this.label = label;
        return this;
    }

    public String getOriginName() {
        return originName;
    }

    public void setAttributeType(String attributeType) {
        this.attributeType = attributeType;
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isRequired() {
        return required;
    }

    public Field withRequired(boolean required) {
        this.required = required;
        return this;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isSystemField() {
        return systemField;
    }

    public List<AllowedValue> getAllowedValues() {
        return allowedValues;
    }
}
