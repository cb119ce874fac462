/*
 * Keeps one instance of each of the seven providers, created in a static block, and indexes them
 * by qTest ObjectType and by HPQC type string. Callers use it to find a provider, to translate an
 * HPQC type such as "BUG" to ObjectType.Defect, or to resolve a FieldSetting from either side.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;
import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.LinkedHashMap;
import java.util.Map;

import org.qas.qtest.api.internal.model.ObjectType;

public class ArtifactFactory {
    private static Map<ObjectType, ArtifactProvider> PROVIDERS ;
    private static Map<String, ObjectType> TYPES;

    static
    {
        buildMap(new ReleaseProvider(), new BuildProvider(), new RequirementProvider(), new TestCaseProvider(), new TestSuiteProvider(), new TestRunProvider(), new DefectProvider());
    }

    private static void buildMap(ArtifactProvider...providers){
        PROVIDERS = new LinkedHashMap<>();
        TYPES = new LinkedHashMap<>();

        for (ArtifactProvider provider : providers){
            PROVIDERS.put(provider.getType(), provider);
            TYPES.put(provider.getHpqcType(), provider.getType());
        }
    }

    /**
     * Returns the registry map itself, not a copy.
     */
    public static Map<ObjectType, ArtifactProvider> getProviders() {
        return PROVIDERS;
    }

    public static ArtifactProvider getProvider(ObjectType objectType) {
        return PROVIDERS.get(objectType);
    }


    public static ObjectType getType(String hpqcType) {
        return TYPES.get(hpqcType);
    }

    /**
     * Gives the corresponding qTest Field Setting according to the target hpqc field
     */
    public static FieldSetting getFieldSetting(String hpqcType, HpqcField hpqcField) {
        // An unknown HPQC type makes getType return null; the lookup with a null key then finds no
        // provider, so null is returned.
        ArtifactProvider provider = PROVIDERS.get(getType(hpqcType));

        if (null != provider) {
            // The column name is tried before the user label: for type "TEST", a field whose
            // column is unknown but whose user label is "Priority" still resolves to the test case
            // Priority setting.
            FieldSetting setting = provider.getSettingByHpqcColumn(hpqcField.getSfColumnName());
            if (setting != null) {
                return setting;
            }
            return provider.getSettingByHpqcColumn(hpqcField.getSfUserLabel());
        }

        return null;
    }

    /**
     * Gives the corresponding qTest Field Setting according to the target qtest field
     */
    public static FieldSetting getFieldSetting(ObjectType objectType, String label) {
        ArtifactProvider provider = PROVIDERS.get(objectType);

        if (null != provider) {
            return provider.getSettingByQtestField(label);
        }

        return null;
    }
}
