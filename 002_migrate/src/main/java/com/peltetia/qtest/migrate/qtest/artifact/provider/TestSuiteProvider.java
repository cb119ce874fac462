/*
 * Declares the qTest test suite fields for the HPQC "CYCLE" type, each with a suite-specific
 * origin name. None is hidden, so getSystemFields returns all six. Environment is not updated, and
 * Assigned To and Execution Type have no column.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.ObjectType;

public class TestSuiteProvider extends AbstractArtifactProvider<TestSuiteProvider> {
    /**
     * Public so the planned date labels can be referred to by name; they map from cy_open_date and
     * cy_close_date, and changing either string changes the label key in every lookup.
     */
    public static final String PLANNED_START_DATE = "Planned Start Date";
    public static final String PLANNED_END_DATE = "Planned End Date";

    public TestSuiteProvider() {
        super(ObjectType.TestSuite, "CYCLE");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting(PLANNED_START_DATE, DataType.Date).setDefaultHpqcField("cy_open_date").setOriginName("PlannedStartDateTestSuite"),
                new FieldSetting(PLANNED_END_DATE, DataType.Date).setDefaultHpqcField("cy_close_date").setOriginName("PlannedEndDateTestSuite"),
                new FieldSetting("Environment", DataType.List).setDefaultHpqcField("cy_environment").setOriginName("EnvironmentTestSuite")
                        .setUpdateSystemField(false),
                new FieldSetting("Assigned To", DataType.UserList).setOriginName("AssignedToTestSuite"),
                new FieldSetting("Execution Type", DataType.List).setOriginName("ExecutionTypeTestSuite"),
                new FieldSetting("Description", DataType.Editor).setDefaultHpqcField("cy_description").setOriginName("DescriptionTestSuite")
        );
    }
}
