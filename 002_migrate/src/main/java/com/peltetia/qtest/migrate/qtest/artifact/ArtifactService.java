/*
 * Looks up qTest field definitions for an object type by delegating to the provider that
 * ArtifactFactory registers for that type. When no provider is registered, it returns null or an
 * empty map instead.
 */
package com.peltetia.qtest.migrate.qtest.artifact;

import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactFactory;
import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactProvider;

import java.util.Collections;
import java.util.Map;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.springframework.stereotype.Service;

@Service
public class ArtifactService {
    /**
     * Returns the provider's Field for the exact label, or null if the type has no provider or the
     * label is unknown.
     */
    public Field getField(ObjectType objectType, String label){
        ArtifactProvider provider = ArtifactFactory.getProvider(objectType);
        if (null == provider) {
            return null;
        }
        return provider.getField(label);
    }

    /**
     * Only fields whose setting is visible for mapping are returned; an unregistered type yields
     * an immutable empty map.
     */
    public Map<String, Field> getFields(ObjectType objectType){
        ArtifactProvider provider = ArtifactFactory.getProvider(objectType);
        if (null == provider) {
            return Collections.emptyMap();
        }
        return provider.getSystemFields();
    }
}
