/*
 * Supplies the test-case specifics to the generic ImportObjectService: which HPQC table and
 * queries to use, how to name each task, how to build and create a qTest test case from a row, and
 * which ids pair up. Each TEST row becomes a test case named from ts_name, carrying the field
 * values of the mappings passed in, and is created in the project given by the import config.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcTestRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestCaseConnector;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.services.design.model.TestCase;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports HPQC TEST rows as qTest test cases, mapped under "TEST" for the test runs.
 */
@Service
public class ImportTestCaseService extends ImportObjectService<TestCase> {

    @Autowired
    private HpqcTestRepository testRepository;

    @Autowired
    private QTestTestCaseConnector testCaseConnector;

    @Override
    protected String getImportObjectTaskName(DataObject dataObject) {
        // For example, a row with ts_name "Login" gives the task "Import test case [Login]".
        return "Import test case [" + dataObject.asString("ts_name") + "]";
    }

    @Override
    protected String getTableName() {
        return "TEST";
    }

    @Override
    protected String getTaskName() {
        return "Import test cases";
    }

    @Override
    protected String getQuery() {
        // Ordering by ts_test_id reads the rows in the same order on every run.
        return "select * from #test order by ts_test_id";
    }

    @Override
    protected String getCountQuery() {
        return "select count(*) from #test";
    }

    @Override
    protected Object[] getArguments() {
        // Empty because neither query has parameters.
        return new Object[]{};
    }

    @Override
    protected HpqcJdbcCrudRepository<DataObject> getRepository() {
        return testRepository;
    }

    /**
     * The row's values are turned into qTest field values through the mappings for TEST. The test
     * case returned is the one the server created, whose id getQtestObjectId reads.
     */
    @Override
    protected TestCase createObject(QTestConfig qTestConfig, ImportConfig importConfig, DataObject dataObject,
                                    int objectId, List<QtestField> fields, String comment) throws Exception {
        String hpqcProjectId = importConfig.getHpqcProjectId();
        List<FieldValue> fieldValues = getFieldValues(hpqcProjectId, dataObject, fields);
        TestCase testCase = new TestCase()
                .withName(dataObject.asString("ts_name"))
                .withFieldValues(fieldValues);
        return testCaseConnector.createTestCase(qTestConfig, importConfig.getProjectId(), testCase);
    }

    @Override
    protected int getHpqcObjectId(DataObject dataObject) {
        // Pairs with getQtestObjectId as the HPQC id and qTest id of one imported test case.
        return dataObject.asInteger("ts_test_id");
    }

    @Override
    protected long getQtestObjectId(TestCase testCase) {
        return testCase.getId();
    }
}
