/*
 * Imports HPQC test-cycle rows, which are test instances, into qTest as test runs. The query,
 * count, table and repository hooks feed the inherited import flow. createObject maps the row's
 * test to a qTest test case through the TEST mapping and hands off to getOrCreateTestRun. That
 * method either returns the run already mapped for this tc_testcycl_id or creates a new one under
 * the mapped cycle's test suite. After creating a run it saves both the id mapping and the
 * serialized run, which are the two records getTestRun reads back, so importing the same row again
 * returns the stored run.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.model.Function;
import com.peltetia.qtest.migrate.common.util.ConcurrencyUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcTestCyclRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.qtest.artifact.provider.TestRunProvider;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestCaseConnector;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestExecutionConnector;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.qas.api.internal.util.Dates;
import org.qas.qtest.api.internal.model.ArtifactLevel;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.services.design.model.TestCase;
import org.qas.qtest.api.services.execution.model.TestRun;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ImportTestRunService extends ImportObjectService<TestRun>
{
    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private HpqcTestCyclRepository testCycleRepository;

    @Autowired
    private MapHpqcQTestRepository mappingRepository;

    @Autowired
    private QTestTestExecutionConnector testExecutionConnector;

    @Autowired
    private QTestTestCaseConnector qTestTestCaseConnector;

    @Override
    protected String getImportObjectTaskName(DataObject dataObject)
    {
        return String.format("Import test run [%s]", dataObject.get("tc_testcycl_id"));
    }

    @Override
    protected String getTaskName()
    {
        return "Import test runs";
    }

    @Override
    protected String getTableName()
    {
        return "TESTCYCL";
    }

    @Override
    protected String getQuery()
    {
        // Ordering by tc_testcycl_id keeps the row order, and so any row numbering, the same each
        // time the query runs.
        return "select " + appConfig.getRowNumQuery() + ", #testcycl.* from #testcycl order by tc_testcycl_id";
    }

    @Override
    protected String getCountQuery()
    {
        return "select count(*) from #testcycl";
    }

    @Override
    protected Object[] getArguments()
    {
        // Neither query has bind parameters, so an empty array is passed.
        return new Object[0];
    }

    @SuppressWarnings("unchecked")
    @Override
    protected HpqcJdbcCrudRepository<DataObject> getRepository()
    {
        return testCycleRepository;
    }

    /**
     * Returns null instead of throwing when any step fails, and logs the error with its stack
     * trace. This covers a row with no tc_test_id, since testId.toString() throws inside the try,
     * as well as a test with no qTest mapping. objectId and comment are not used here.
     */
    @Override
    protected TestRun createObject(QTestConfig qTestConfig,
                                   ImportConfig mapping,
                                   DataObject dataObject,
                                   int objectId,
                                   List<QtestField> fields,
                                   String comment)
        throws Exception
    {
        String hpqcProjectId = mapping.getHpqcProjectId();
        TestRun testRun = null;
        long projectId = mapping.getProjectId();
        Integer testId = dataObject.asInteger("tc_test_id");

        try {
            Long testCaseId = mappingRepository.findQTestId(hpqcProjectId, "TEST", testId.toString());

            TestCase testCase = qTestTestCaseConnector.getTestCase(qTestConfig, projectId, testCaseId);

            testRun = getOrCreateTestRun(qTestConfig, mapping, dataObject, fields, testCase);

        }
        catch (Exception ex) {
            LOG.error("Got an error during migrate the Test Run, message: {}", ex.getMessage(), ex);
            return null;
        }

        return testRun;
    }

    /**
     * Builds the row's field values, makes sure a status value is present, then returns the mapped
     * run or creates one. A new run takes its name from the test case and falls back to "TestRun
     * <id>" when that name is empty, so instance 57 becomes "TestRun 57".
     */
    public TestRun getOrCreateTestRun(QTestConfig qTestConfig,
                                      ImportConfig mapping,
                                      DataObject dataObject,
                                      List<QtestField> fields,
                                      TestCase testCase)
        throws Exception {
        String hpqcProjectId = mapping.getHpqcProjectId();
        long projectId = mapping.getProjectId();
        Integer cycleId = dataObject.asInteger("tc_cycle_id");
        List<FieldValue> fieldValues = getFieldValues(hpqcProjectId, dataObject, fields);
        boolean needSetDefaultStatus = true;
        // Looked up by the status provider's origin name. It is null when no status field was
        // added to QtestFieldStore for this project, and then no default status is appended.
        Field statusField = QtestFieldStore.getField(ObjectType.TestRun, hpqcProjectId,
                                                    TestRunProvider.STATUS.getOriginName());

        // The labelled block lets the loop exit both the loop and the if/else at once.
        // needSetDefaultStatus becomes false only when a field value is for the status field.
        statusSearch: {
            // An empty list keeps the flag set, so the default status is appended to that same
            // list below.
            if (CollectionUtils.isEmpty(fieldValues)) {
                needSetDefaultStatus = true;
            }
            else if (null != statusField) {
                for (FieldValue fieldValue : fieldValues) {
                    if (fieldValue.getId() == statusField.getId()) {
                        needSetDefaultStatus = false;
                        break statusSearch;
                    }
                }
            }
        }
        // The default status is the value resolved for the "No Run" label of this project's status
        // field. With no status field, or no allowed status values, none is added.
        if (needSetDefaultStatus && null != statusField && null != QtestFieldStore.getDefaultStatus(hpqcProjectId)) {
            // The default is resolved twice, once for the null check and once for the value, and
            // both calls read the same static store.
            FieldValue fieldValue = new FieldValue()
                .withId(statusField.getId())
                .withValue(QtestFieldStore.getDefaultStatus(hpqcProjectId).toString());
            fieldValues.add(fieldValue);
        }

        Integer order = dataObject.asInteger("row_index");
        // The HPQC cycle maps to a qTest test suite. A row with no tc_cycle_id throws at toString
        // before any run is looked up or created.
        Long testSuiteId = mappingRepository.findQTestId(hpqcProjectId, "CYCLE", cycleId.toString());
        Integer testInstanceId = dataObject.asInteger("tc_testcycl_id");
        // A run that is already mapped is returned as it is, with none of its fields updated, so
        // re-importing the row creates nothing.
        TestRun testRun = getTestRun(hpqcProjectId, testInstanceId);

        if (testRun == null) {
            testRun = new TestRun()
                .withTestCase(testCase)
                .withName(testCase.getName())
                .withOrder(order)
                .withFieldValues(fieldValues);

            Date createDate = dataObject.asDate("tc_exec_date");

            if (null != createDate) {
                // The HPQC execution date becomes the run's created property, written in the
                // alternate ISO 8601 format of the qTest client's Dates helper.
                testRun.setProperty("created", Dates.getInstance().formatAlternateIso8601Date(createDate));
            }

            if (StringUtils.isEmpty(testRun.getName())) {
                LOG.warn("Test case name was empty for testInstanceId: {}, testCase: {}", testInstanceId, testCase);
                testRun.setName("TestRun " + testInstanceId);
            }

            // Without a mapped test suite, the run is created at project root level.
            final ArtifactLevel artifactLevel = testSuiteId == null ? ArtifactLevel.ROOT : ArtifactLevel.TEST_SUITE;
            final String tcTesterName = dataObject.asString("tc_tester_name");
            // The create call uses the configuration resolved from the row's tester name instead
            // of qTestConfig directly.
            final QTestConfig tcTesterNameConfig = resolveQTestConfig(tcTesterName, qTestConfig);
            // Single-element arrays let the anonymous Function read the run and store its result,
            // because the locals it captures must be effectively final.
            final TestRun[] testRunToCreate = {testRun};
            final TestRun[] testRunCreated = new TestRun[1];

            // retries creation until the connector returns a test run
            ConcurrencyUtil.waitUntilNotNull(1000L, new Function<Boolean>() {

                @Override
                public Boolean execute() throws Exception {
                    testRunCreated[0] = testExecutionConnector.createTestRun(tcTesterNameConfig,
                        projectId, testRunToCreate[0], testSuiteId, artifactLevel);

                    // Returning null rather than false means no run has been created yet.
                    return testRunCreated[0] == null ? null : true;
                }
            });

            testRun = testRunCreated[0];

            // Both records are needed: getTestRun first finds the qTest id through the TESTCYCL
            // mapping, then loads the stored TestRun by that id.
            mappingRepository.save(hpqcProjectId, "TESTCYCL", testInstanceId, testRun.getId());
            mappingRepository.saveQtest(hpqcProjectId, ObjectType.TestRun.name(), testRun.getId(), testRun);
        }

        return testRun;
    }

    /**
     * Returns null in three cases: the instance has no mapping, the mapped id is zero or negative,
     * or the stored object is not a TestRun. Only the last case logs a warning.
     */
    public TestRun getTestRun(String hpqcProjectId, Integer testInstanceId)
        throws Exception {
        LOG.debug("Get testRun of hpqcProjectId: {}, testInstanceId {}", hpqcProjectId, testInstanceId);

        Long testRunId = mappingRepository.findQTestId(hpqcProjectId, "TESTCYCL", testInstanceId);

        if (null == testRunId || testRunId <= 0) {
            LOG.debug("TestRun of hpqcProjectId: {}, testInstanceId {} not found, due to testRunId is: {}",
                    hpqcProjectId, testInstanceId, testRunId);
            return null;
        }

        Object obj = mappingRepository.findQTest(hpqcProjectId, ObjectType.TestRun.name(), testRunId, TestRun.class);
        TestRun testRun = null;

        if (obj instanceof TestRun) {
            testRun = (TestRun) obj;
            LOG.debug("Get testRun of hpqcProjectId: {}, testInstanceId: {}, testRunId: {}",
                    hpqcProjectId, testInstanceId, null != testRun ? testRun.getId() : null);
        }

        if (null == testRun) {
            LOG.warn("Not found TestRun of hpqcProjectId: {}, testInstanceId: {}", hpqcProjectId, testInstanceId);
        } else {
            LOG.debug("Found TestRun of hpqcProjectId: {}, testInstanceId: {} is: {}",
                    hpqcProjectId, testInstanceId, testRun.getId());
        }

        return testRun;
    }

    @Override
    protected int getHpqcObjectId(DataObject dataObject)
    {
        // tc_testcycl_id is the row's HPQC key, the same key used for the TESTCYCL mapping.
        return dataObject.asInteger("tc_testcycl_id");
    }

    @Override
    protected long getQtestObjectId(TestRun testRun)
    {
        return testRun.getId();
    }
}
