/*
 * Plain JUnit tests, without Spring or a server, of three import rules: matching an HPQC field to
 * a field setting, resolving run statuses through QtestFieldStore, and turning stored attachment
 * paths into paths for the running system.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;
import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;
import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactFactory;
import com.peltetia.qtest.migrate.qtest.artifact.provider.TestRunProvider;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Rules of the import that need no server: field matching, statuses and attachment paths.
 */
class ImportRulesTest {

    private static String match(String type, String column, String label) {
        HpqcField field = new HpqcField();
        field.setSfColumnName(column);
        field.setSfUserLabel(label);
        FieldSetting setting = ArtifactFactory.getFieldSetting(type, field);
        // Reduces the match to its label, or to null when ArtifactFactory returns no setting.
        return setting == null ? null : setting.getLabel();
    }

    @Test
    void matchesAFieldByColumnThenLabel() {
        // The column decides before the label: TS_STATUS gives Status even when labelled Priority,
        // and TS_USER_01 falls back to its label. TS_USER_02 labelled Reviewer and TESTCYCL with
        // TC_STATUS find no setting.
        assertEquals("Status", match("TEST", "TS_STATUS", "Priority"));
        assertEquals("Priority", match("TEST", "TS_USER_01", "Priority"));
        assertNull(match("TEST", "TS_USER_02", "Reviewer"));
        assertNull(match("TESTCYCL", "TC_STATUS", "Status"));
    }

    /** "No Run" is no qTest label, so runs without a status get the value marked default. */
    @Test
    void resolvesRunStatusesToTheDefaultWhenNoLabelMatches() {
        // QtestFieldStore keeps static state, so it is cleared first; with no field stored, there
        // is no default.
        QtestFieldStore.clear();
        assertNull(QtestFieldStore.getDefaultStatus("rules"));
        QtestFieldStore.add(ObjectType.TestRun, "rules", TestRunProvider.STATUS.getOriginName(),
                JsonUtils.fromJson("{\"allowedValues\":[{\"label\":\"Passed\",\"value\":1},"
                        + "{\"label\":\"Unexecuted\",\"value\":5,\"default\":true}]}", Field.class));
        assertEquals(5L, QtestFieldStore.getDefaultStatus("rules"));
        assertEquals(1L, QtestFieldStore.resolveStatus("rules", QtestFieldStore.testRunStatusMap("Passed")));
        // Passed maps through testRunStatusMap to its value 1, and an empty status gets the
        // default 5.
        assertEquals(5L, QtestFieldStore.resolveStatus("rules", ""));
    }

    private static String path(String srpfPath) {
        // Calls the static resolvePathDependOnOs of ImportAttachmentService by reflection.
        return ReflectionTestUtils.invokeMethod(ImportAttachmentService.class, "resolvePathDependOnOs", srpfPath);
    }

    @Test
    void resolvesRepositoryPathsForThisSystem() {
        // A leading .\ is dropped and backslashes become this system's separator. For example,
        // .\attach\x\b.txt gives attach/x/b.txt on a system that uses slashes.
        assertEquals(Paths.get("attach", "x", "b.txt").toString(), path(".\\attach\\x\\b.txt"));
        assertEquals(Paths.get("a", "b.txt").toString(), path("a\\b.txt"));
        assertEquals("x", path(".\\x"));
        assertEquals("b.txt", path("b.txt"));
    }
}
