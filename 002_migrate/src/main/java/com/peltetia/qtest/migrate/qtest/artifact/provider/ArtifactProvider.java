/*
 * The contract each artifact provider meets: report its qTest and HPQC types, expose its Fields by
 * label, and resolve field settings by HPQC column or by qTest label.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Map;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;

public interface ArtifactProvider {
    ObjectType getType();

    String getHpqcType();

    Map<String, Field> getSystemFields();

    Field getField(String label);

    FieldSetting getSettingByHpqcColumn(String hpqcColumn);

    FieldSetting getSettingByQtestField(String label);
}
