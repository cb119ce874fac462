/*
 * Holds the mapping of one HPQC field to a qTest field as a bean that is serialized as JSON.
 * HpqcFieldService builds one from a SYSTEM_FIELD row, saves it by id through a key-value
 * repository, and on later loads returns the saved copy instead of building a new one. field holds
 * the chosen qTest field, and originQtestField keeps the first match apart from it.
 */
package com.peltetia.qtest.migrate.hpqc.analyze.field.model;

import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;

import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;

/**
 * The mapping of one HPQC field (of the HPQC type "type") to a qTest field: either an existing
 * field (mappingField) or a custom one to create (createCustomField).
 */
public class QtestField {
    /**
     * Key of the saved value; built as project id, "-SYSTEM_FIELD-" and sf_id, e.g.
     * "demo-SYSTEM_FIELD-42".
     */
    private String id;
    /**
     * Also passed as the second argument of the repository's delete and save calls when the
     * mapping is saved.
     */
    private String hpqcProjectId;
    /**
     * The HPQC table name of the field (sf_table_name), from which the qTest artifact type is
     * looked up.
     */
    private String type;
    private HpqcField hpqcField;
    private Field field;
    private Field originQtestField;
    private String qTestArtifactType;
    private List<DataType> allowedDataTypes;
    /**
     * Set to true by buildField only when a field setting matched the HPQC field.
     */
    private boolean mappingField;
    private boolean createCustomField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHpqcProjectId() {
        return hpqcProjectId;
    }

    public void setHpqcProjectId(String hpqcProjectId) {
        this.hpqcProjectId = hpqcProjectId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public HpqcField getHpqcField() {
        return hpqcField;
    }

    public void setHpqcField(HpqcField hpqcField) {
        this.hpqcField = hpqcField;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * False when no setting matched in buildField, or when no qTest field has been set since.
     */
    public boolean hasQtestField() {
        return null != field;
    }

    /**
     * The qTest field first matched to the HPQC field.
     */
    public Field getOriginQtestField() {
        return originQtestField;
    }

    public void setOriginQtestField(Field originQtestField) {
        this.originQtestField = originQtestField;
    }

    public String getqTestArtifactType() {
        return qTestArtifactType;
    }

    public void setqTestArtifactType(String qTestArtifactType) {
        this.qTestArtifactType = qTestArtifactType;
    }

    public List<DataType> getAllowedDataTypes() {
        return allowedDataTypes;
    }

    public void setAllowedDataTypes(List<DataType> allowedDataTypes) {
        this.allowedDataTypes = allowedDataTypes;
    }

    public boolean isMappingField() {
        return mappingField;
    }

    public void setMappingField(boolean mappingField) {
        this.mappingField = mappingField;
    }

    public boolean isCreateCustomField() {
        return createCustomField;
    }

    public void setCreateCustomField(boolean createCustomField) {
        this.createCustomField = createCustomField;
    }

    @Override
    public String toString() {
        // Prints only the label of the qTest field, or "null" when none is set.
        return "QtestField{" + id + ", " + hpqcField + " -> " + (field == null ? null : field.getLabel()) + "}";
    }
}
