/*
 * Declares the qTest test run fields for the HPQC "RUN" type, each with a run-specific origin
 * name. Every setting except Status is hidden from getSystemFields and not updated, so that method
 * returns only Status. The hidden fields stay reachable by label, and Environment is also
 * reachable by the column rn_environment.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.ObjectType;

public class TestRunProvider extends AbstractArtifactProvider<TestRunProvider> {

    public TestRunProvider() {
        super(ObjectType.TestRun, "RUN");
    }

    /**
     * Public and static so other code can refer to the run status setting directly. Being static,
     * it is initialized before the constructor calls getFieldSettings, even though it is declared
     * after the constructor. It is fed from rn_status and refuses mapping to other fields.
     */
    public static final FieldSetting STATUS = new FieldSetting("Status", DataType.List).setDefaultHpqcField("rn_status")
            .setOriginName("StatusTestRun")
            .setAllowMapOtherField(false);

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting("Execution Type", DataType.List).setOriginName("ExecutionTypeTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Planned Start Date", DataType.Date).setOriginName("PlannedStartTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Planned End Date", DataType.Date).setOriginName("PlannedEndTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Environment", DataType.List).setDefaultHpqcField("rn_environment").setOriginName("EnvironmentTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                new FieldSetting("Assigned To", DataType.UserList).setOriginName("AssignedToTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false),
                STATUS,
                new FieldSetting("Priority", DataType.List).setOriginName("PriorityTestRun")
                        .setUpdateSystemField(false)
                        .setShowForMap(false)
        );
    }
}
