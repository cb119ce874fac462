/*
 * Base for the per-artifact providers. The constructor asks the subclass for its field settings
 * and builds three lookups from them: Fields by label, settings by label, and settings by
 * lower-cased HPQC column. Every query method then only reads these maps. Because getFieldSettings
 * runs inside this constructor, before subclass instance fields are set, the subclass lists can
 * rely only on constants and static fields, as the shown providers do.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;

public abstract class AbstractArtifactProvider<T extends ArtifactProvider> implements ArtifactProvider {
    protected final ObjectType objectType;
    protected final String hpqcType;
    protected Map<String, FieldSetting> HPQC_COLUMN_MAP ;
    protected Map<String, FieldSetting> QTEST_LABEL_MAP ;
    protected Map<String, Field> FIELDS;

    protected AbstractArtifactProvider(ObjectType objectType, String hpqcType) {
        this.objectType = objectType;
        this.hpqcType = hpqcType;
        FIELDS = new HashMap<>();
        HPQC_COLUMN_MAP = new HashMap<>();
        QTEST_LABEL_MAP = new HashMap<>();

        List<FieldSetting> fieldSettings = getFieldSettings();

        // A later setting with the same label or the same lower-cased column replaces an earlier
        // one in these maps.
        for (FieldSetting setting : fieldSettings) {
            Field field = new Field().withLabel(setting.getLabel()).withRequired(setting.isRequired());
            field.setAttributeType(setting.getAttributeType());
            field.setDataType(setting.getDataType());
            FIELDS.put(field.getLabel(), field);
            if (setting.hasDefaultHpqcField()) {
                for (String hpqcField : setting.getHpqcFields()) {
                    HPQC_COLUMN_MAP.put(hpqcField.toLowerCase(), setting);
                }
            }
            QTEST_LABEL_MAP.put(setting.getLabel(), setting);
        }
    }

    @Override
    public ObjectType getType() {
        return objectType;
    }

    @Override
    public String getHpqcType() {
        return hpqcType;
    }

    /**
     * The order follows iteration over the HashMap of fields, not the declaration order of the
     * settings; settings with showForMap false are left out.
     */
    @Override
    public Map<String, Field> getSystemFields() {
        Map<String, Field> map = new LinkedHashMap<>();

        for (Map.Entry<String, Field> entry : FIELDS.entrySet()) {
            FieldSetting setting = QTEST_LABEL_MAP.get(entry.getKey());
            if (setting != null && setting.isShowForMap()) {
                map.put(entry.getKey(), entry.getValue());
            }
        }

        return map;
    }

    @Override
    public Field getField(String label) {
        return FIELDS.get(label);
    }

    abstract protected List<FieldSetting> getFieldSettings();

    @Override
    public FieldSetting getSettingByHpqcColumn(String hpqcColumn) {
        return HPQC_COLUMN_MAP.get(hpqcColumn.toLowerCase());
    }

    @Override
    public FieldSetting getSettingByQtestField(String label) {
        return QTEST_LABEL_MAP.get(label);
    }

}
