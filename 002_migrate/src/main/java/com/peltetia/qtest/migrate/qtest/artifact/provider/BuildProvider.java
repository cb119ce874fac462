/*
 * Declares the qTest build fields fed from the HPQC milestone type. The build date comes from the
 * due date, and the build note comes from the description with origin name "Note". Status is fed
 * by no column and is not updated.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.ObjectType;

public class BuildProvider extends AbstractArtifactProvider<BuildProvider> {

    public BuildProvider() {
        super(ObjectType.Build, "QPM_MILESTONES");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting("Status", DataType.List).setUpdateSystemField(false),
                new FieldSetting("Build Date", DataType.Date).setDefaultHpqcField("ms_due_date"),
                new FieldSetting("Build Note", DataType.Editor).setDefaultHpqcField("ms_description").setOriginName("Note")
        );
    }
}
