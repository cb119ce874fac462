/*
 * Reads runs from the HPQC run table of one project through hpqcJdbcTemplate, which takes the
 * project id together with SQL that names tables with a # prefix. The two distinct queries return
 * test instance ids, either across all runs or for one test, and each such id can then be passed
 * to findByTestInstance to load the full run rows. The count and existence checks answer per-test
 * and per-run questions. Every row is mapped by DataObjectRowMapper, so columns are read by name,
 * as in asInteger("rn_testcycl_id").
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.component.DataObjectRowMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcRunRepository extends HpqcJdbcCrudRepository<DataObject> {

    @Override
    protected String getTableName() {
        return "RUN";
    }

    @Override
    protected RowMapper<DataObject> getRowMapper() {
        return new DataObjectRowMapper();
    }

    public List<Integer> findAllTestInstances(String hpqcProjectId){
        LOG.info("Find all test instance id");
        // distinct collapses the many runs of one test instance into a single id, and the ids come
        // back in ascending order.
        String query = "select distinct rn_testcycl_id from #run order by rn_testcycl_id";
        Object[] arguments = {};
        List<DataObject> dataObjects = hpqcJdbcTemplate.query(hpqcProjectId,
                query, arguments, new DataObjectRowMapper());

        // A null result from the template becomes an empty immutable list, so callers can loop
        // over the result without a null check.
        if(null == dataObjects) {
            return Collections.emptyList();
        }

        List<Integer> testInstanceIds = new LinkedList<>();
        for(DataObject dataObject : dataObjects) {
            // Each row holds only the selected column, so it is read back by the same column name.
            testInstanceIds.add(dataObject.asInteger("rn_testcycl_id"));
        }
        return testInstanceIds;
    }

    public List<Integer> findTestInstancesByTestId(String hpqcProjectId,
                                                   Integer testId){
        String query = "select distinct rn_testcycl_id from #run" +
                " where rn_test_id = ? order by rn_testcycl_id";
        Object[] arguments = {testId};
        List<DataObject> dataObjects = hpqcJdbcTemplate.query(hpqcProjectId,
                query, arguments, new DataObjectRowMapper());

        if(null == dataObjects) {
            return Collections.emptyList();
        }

        List<Integer> testInstanceIds = new LinkedList<>();
        for(DataObject dataObject : dataObjects) {
            testInstanceIds.add(dataObject.asInteger("rn_testcycl_id"));
        }
        return testInstanceIds;
    }

    public List<DataObject> findByTestInstance(String hpqcProjectId, Integer testInstanceId){
        LOG.info("Find by test instance id");
        // Besides every run column, each row carries an extra column expression taken from
        // appConfig.getRowNumQuery().
        String query = "select " + appConfig.getRowNumQuery() + ", #run.* from #run" +
                " where rn_testcycl_id = ? order by rn_testcycl_id";
        Object[] arguments = {testInstanceId};
        // Unlike the id finders, this passes the template result through without a null guard.
        return hpqcJdbcTemplate.query(hpqcProjectId, query, arguments, new DataObjectRowMapper());
    }

    public long countRunByTest(String hpqcProjectId, Integer testId){
        LOG.info("Find by test instance id");
        String query = "select count(*) from #run where rn_test_id = ?";
        Object[] arguments = {testId};
        Long res = hpqcJdbcTemplate.queryForObject(hpqcProjectId,query, arguments,Long.class);
        // A null count is reported as 0, so a test with no runs gives 0 rather than failing on
        // unboxing.
        return res != null ? res : 0;
    }

    public boolean hasTestRun(String hpqcProjectId, Integer runId) {
        String query = "select * from #run where rn_run_id = ?";
        Object[] args = new Object[] {
                runId
        };
        List<DataObject> res = hpqcJdbcTemplate.query(hpqcProjectId, query, args, new DataObjectRowMapper());
        // Full rows are fetched only to test existence: one or more matching rows gives true, and
        // none or null gives false.
        return CollectionUtils.isNotEmpty(res);
    }
}
