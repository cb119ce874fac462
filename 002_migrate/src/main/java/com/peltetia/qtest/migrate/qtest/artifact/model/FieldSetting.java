/*
 * Describes one qTest field that a provider exposes: its label, origin name, data type, attribute
 * type, the HPQC columns that feed it, and flags read during mapping. A setting is built with a
 * constructor and then configured through chained setters that each return the same instance,
 * which is how the provider lists declare settings inline. AbstractArtifactProvider turns each
 * setting into a Field and indexes it by label and by lower-cased HPQC column.
 */
package com.peltetia.qtest.migrate.qtest.artifact.model;

import com.google.common.collect.ImmutableMap;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;

public class FieldSetting {
    private String originName; //the origin field name
    private String label; //qTest field name
    private String attributeType;
    private DataType dataType;
    private boolean required = false;
    private boolean updateSystemField = true; //need to update qTest system field
    /**
     * Empty until setDefaultHpqcField adds columns; because this is a set, a column given twice is
     * stored once.
     */
    private Set<String> hpqcFields = new HashSet<>();
    private boolean showForMap = true;
    private boolean allowMapOtherField = true;


    /**
     * Supplies the attribute type for the two-argument constructor; a data type absent here, such
     * as TextBox or TextArea, leaves the attribute type null.
     */
    private static final Map<DataType, String> ATTR_MAP = ImmutableMap.<DataType, String>builder()
            .put(DataType.List, FieldAttributeType.NUMBER)
            .put(DataType.Date, FieldAttributeType.DATE)
            .put(DataType.Editor, FieldAttributeType.LONG_TEXT)
            .put(DataType.UserList, FieldAttributeType.USER_LIST)
            .put(DataType.Url, FieldAttributeType.URL)
            .build();

    /**
     * The origin name starts equal to the label until setOriginName replaces it.
     */
    public FieldSetting(String label, DataType dataType, String attributeType) {
        this.attributeType = attributeType;
        this.dataType = dataType;
        this.label = label;
        this.originName = label;
    }

    /**
     * Derives the attribute type from the data type, so new FieldSetting("Status", DataType.List)
     * gets "Number" and DataType.Date gets "DateTime".
     */
    public FieldSetting(String label, DataType dataType) {
        this.dataType = dataType;
        this.label = label;
        this.originName = label;
        this.attributeType = ATTR_MAP.get(dataType);
    }

    public String getAttributeType() {
        return attributeType;
    }

    public FieldSetting setAttributeType(String attributeType) {
        this.attributeType = attributeType;
        return this;
    }

    public DataType getDataType() {
        return dataType;
    }

    public FieldSetting setDataType(DataType dataType) {
        this.dataType = dataType;
        return this;
    }

    public String getLabel() {
        return label;
    }

    public FieldSetting setLabel(String label) {
        this.label = label;
        return this;
    }

    public boolean isRequired() {
        return required;
    }

    public FieldSetting setRequired(boolean required) {
        this.required = required;
        return this;
    }

    public Set<String> getHpqcFields() {
        return hpqcFields;
    }

    public boolean hasDefaultHpqcField () {
        return null != hpqcFields;
    }

    /**
     * Adds to the existing columns rather than replacing them, so repeated calls accumulate; the
     * provider base class lower-cases each column when indexing it.
     */
    public FieldSetting setDefaultHpqcField(String ... hpqcColumns) {
        for (String col : hpqcColumns) {
            hpqcFields.add(col);
        }

        return this;
    }

    public boolean isUpdateSystemField() {
        return updateSystemField;
    }

    public FieldSetting setUpdateSystemField(boolean updateSystemField) {
        this.updateSystemField = updateSystemField;
        return this;
    }

    public boolean isShowForMap() {
        return showForMap;
    }

    public FieldSetting setShowForMap(boolean showForMap) {
        this.showForMap = showForMap;
        return this;
    }

    public String getOriginName() {
        return originName;
    }

    public FieldSetting setOriginName(String originName) {
        this.originName = originName;
        return this;
    }

    public boolean isAllowMapOtherField() {
        return allowMapOtherField;
    }

    public FieldSetting setAllowMapOtherField(boolean allowMapOtherField) {
        this.allowMapOtherField = allowMapOtherField;
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FieldSetting{");
        sb.append("label='").append(label).append('\'');
        sb.append(", attributeType='").append(attributeType).append('\'');
        sb.append(", dataType=").append(dataType);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Reads the origin name carried by a qTest Field and returns null for a null field, so callers
     * can compare without a check.
     */
    public static String getOriginalName(Field field) {
        if (null == field) {
            return null;
        }

        return field.getOriginName();
    }
}
