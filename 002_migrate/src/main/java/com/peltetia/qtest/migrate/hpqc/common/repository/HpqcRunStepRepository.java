/*
 * Reads step rows for runs from the HPQC step table of one project through hpqcJdbcTemplate,
 * mapping each row with the repository's DataObjectRowMapper. One query lists the steps of a run
 * in step order; the other checks that a step belongs to a run that is itself tied to a test
 * instance.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.component.DataObjectRowMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcRunStepRepository extends HpqcJdbcCrudRepository<DataObject> {

    @Override
    protected String getTableName() {
        return "STEP";
    }

    @Override
    protected RowMapper<DataObject> getRowMapper() {
        return new DataObjectRowMapper();
    }

    public List<DataObject> findTestStepLogOfTestRun(String hpqcProject,Integer testRunId){
        // Ascending st_step_order returns the steps in the order they were run.
        String query = "select * from #step where st_run_id = ? order by st_step_order asc";
        List<DataObject> dataObjects = hpqcJdbcTemplate.query(hpqcProject, query, new Object[]{testRunId}, getRowMapper());
        if(null == dataObjects) {
            return Collections.emptyList();
        }
        return dataObjects;
    }

    public boolean hasTestRun(String hpqcProjectId, Integer stepLogId) {
        // Because both joins are inner joins, a step whose run row, or whose run's test instance
        // row, is absent yields no rows, so the method returns false even though the step itself
        // exists.
        String query = "SELECT * FROM #step st inner join #run r on st.st_run_id = r.rn_run_id inner join #testcycl tr on r.rn_testcycl_id = tr.tc_testcycl_id WHERE st_id = ?";
        List<DataObject> res = hpqcJdbcTemplate.query(hpqcProjectId, query, new Object[]{stepLogId}, getRowMapper());
       return CollectionUtils.isNotEmpty(res);
    }
}
