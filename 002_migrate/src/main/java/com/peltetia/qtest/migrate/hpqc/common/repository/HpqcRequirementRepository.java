/*
 * Reads the HPQC REQ table as DataObject rows and counts the children of a requirement.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.component.DataObjectRowMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcRequirementRepository extends HpqcJdbcCrudRepository<DataObject> {

    @Override
    protected String getTableName() {
        return "REQ";
    }

    @Override
    protected RowMapper<DataObject> getRowMapper() {
        return new DataObjectRowMapper();
    }

    public int countByRqFatherId(String hpqcProjectId, Integer rqFatherId) {
        // Counts only the direct children whose rq_father_id equals the given id; the long count
        // is narrowed to int.
        return (int) count(hpqcProjectId, "select count(*) from #req where rq_father_id = ?", rqFatherId);
    }
}
