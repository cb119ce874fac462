/*
 * Declares the qTest requirement fields for the HPQC "REQ" type and recognises the hidden target
 * release field. Status, priority, type and description each come from one rq_ column, while
 * Assigned To has none and is not updated.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;

public class RequirementProvider extends AbstractArtifactProvider<RequirementProvider> {
    /**
     * Hidden from getSystemFields. Its origin name stays equal to the label, "Target
     * Release/Build", which isTargetReleaseField checks.
     */
    private static final FieldSetting REQ_TARGET_REL_BUILD =  new FieldSetting("Target Release/Build", DataType.Editor)
            .setDefaultHpqcField("#field")
            .setUpdateSystemField(false)
            .setShowForMap(false);

    public RequirementProvider() {
        super(ObjectType.Requirement, "REQ");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting("Status", DataType.List).setDefaultHpqcField("rq_req_status"),
                new FieldSetting("Priority", DataType.List).setDefaultHpqcField("rq_req_priority"),
                new FieldSetting("Type", DataType.List).setDefaultHpqcField("rq_type_id"),
                new FieldSetting("Assigned To", DataType.UserList).setUpdateSystemField(false),
                new FieldSetting("Description", DataType.Editor).setDefaultHpqcField("rq_req_comment"),
                REQ_TARGET_REL_BUILD
          );
    }

    /**
     * Both conditions must hold: the type must be Requirement, and the field's origin name must
     * match ignoring case, so "target release/build" matches. A null field, or one with no origin
     * name, gives false because equalsIgnoreCase returns false for null.
     */
    public static boolean isTargetReleaseField(ObjectType type, Field field) {
        return ObjectType.Requirement.equals(type) && REQ_TARGET_REL_BUILD.getOriginName().equalsIgnoreCase(FieldSetting.getOriginalName(field));
    }
}
