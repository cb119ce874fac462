/*
 * Declares the qTest test case fields for the HPQC "TEST" type. Assigned To is reachable from two
 * columns, ts_responsible and tc_tester_name, and Priority from ts_priority and priority. So an
 * HPQC field whose column misses but whose user label is "Priority" still resolves through
 * ArtifactFactory's fallback. Precondition has no column and is found only by label.
 */
package com.peltetia.qtest.migrate.qtest.artifact.provider;

import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.ObjectType;

public class TestCaseProvider extends AbstractArtifactProvider<TestCaseProvider> {

    public TestCaseProvider() {
        super(ObjectType.TestCase, "TEST");
    }

    @Override
    protected List<FieldSetting> getFieldSettings() {
        return Arrays.asList(
                new FieldSetting("Status", DataType.List).setDefaultHpqcField("ts_status"),
                new FieldSetting("Type", DataType.List).setDefaultHpqcField("ts_type"),
                new FieldSetting("Assigned To", DataType.UserList).setDefaultHpqcField("ts_responsible", "tc_tester_name").setUpdateSystemField(false),
                new FieldSetting("Description", DataType.Editor).setDefaultHpqcField("ts_description"),
                new FieldSetting("Precondition", DataType.Editor),
                new FieldSetting("Priority", DataType.List).setDefaultHpqcField("ts_priority", "Priority").setOriginName("PriorityTestCase")
        );
    }
}
