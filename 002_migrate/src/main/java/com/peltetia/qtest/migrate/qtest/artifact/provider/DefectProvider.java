/*
 * Declares the qTest defect fields for the HPQC "BUG" type and recognises the special Module
 * field. Most fields map one HPQC column, and several with no column are reachable only by label.
 * Fixed Release/Build, Environment and Submitter are kept out of getSystemFields by
 * setShowForMap(false) yet remain in the label lookup, and Submitter can still be found by its
 * column.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldAttributeType;
import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;

public class DefectProvider extends AbstractArtifactProvider<DefectProvider> {

    /**
     * Held in a static field so isModuleField can compare against it and so it exists before the
     * base constructor calls getFieldSettings; its origin name stays "Module".
     */
    private static final FieldSetting MODULE = new FieldSetting("Module", DataType.List, FieldAttributeType.MODULE)
            .setDefaultHpqcField("bg_subject")
            .setUpdateSystemField(false)
            .setAllowMapOtherField(false);

    public DefectProvider() {
        super(ObjectType.Defect, "BUG");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        // The affected and target release fields pair the Date data type with an explicit release
        // attribute type rather than the table value "DateTime", and they and Module refuse
        // mapping to other fields. Summary and Description, being TextBox and TextArea, get a null
        // attribute type. Example: HPQC column "BG_SEVERITY" is lower-cased to "bg_severity" and
        // resolves to Severity.
        return Arrays.asList(
                new FieldSetting("Summary", DataType.TextBox).setDefaultHpqcField("bg_summary"),
                new FieldSetting("Description", DataType.TextArea).setDefaultHpqcField("bg_description"),
                new FieldSetting("Affected Release/Build", DataType.Date, FieldAttributeType.AFFECTED_RELEASE)
                        .setDefaultHpqcField("bg_detected_in_rel")
                        .setUpdateSystemField(false)
                        .setAllowMapOtherField(false),
                new FieldSetting("Target Release/Build", DataType.Date, FieldAttributeType.TARGET_RELEASE)
                        .setDefaultHpqcField("bg_target_rel")
                        .setUpdateSystemField(false)
                        .setAllowMapOtherField(false),
                new FieldSetting("Fixed Release/Build", DataType.Date)
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Severity", DataType.List).setDefaultHpqcField("bg_severity"),
                new FieldSetting("Submitted Date", DataType.Date)
                        .setDefaultHpqcField("bg_detection_date")
                        .setOriginName("SubmittedDateDefect"),
                new FieldSetting("Priority", DataType.List).setDefaultHpqcField("bg_priority"),
                new FieldSetting("Root Cause", DataType.List),
                MODULE,
                new FieldSetting("Assigned To", DataType.UserList).setDefaultHpqcField("bg_responsible").setUpdateSystemField(false),
                new FieldSetting("Status", DataType.List).setDefaultHpqcField("bg_status"),
                new FieldSetting("Type", DataType.List),
                new FieldSetting("Reason", DataType.List),
                new FieldSetting("Category", DataType.List),
                new FieldSetting("Target Date", DataType.Date),
                new FieldSetting("Closed Date", DataType.Date).setDefaultHpqcField("bg_closing_date"),

                new FieldSetting("Environment", DataType.List)
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Submitter", DataType.UserList)
                        .setDefaultHpqcField("bg_detected_by")
                        .setOriginName("SubmitterDefect")
                        .setUpdateSystemField(false)
                        .setShowForMap(false)
        );
    }

    /**
     * Verify whether the field has special "Module" attribute or not
     */
    public static boolean isModuleField(Field field) {
        // A field counts as Module when its label is "Module" or its origin name is, so a field
        // with a different label but origin name "Module" also matches.
        return MODULE.getLabel().equals(field.getLabel()) || MODULE.getOriginName().equals(FieldSetting.getOriginalName(field)) ;
    }
}
