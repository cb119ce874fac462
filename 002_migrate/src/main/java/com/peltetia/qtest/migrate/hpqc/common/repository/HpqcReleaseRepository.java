/*
 * Reads the HPQC RELEASES table as generic DataObject rows, using the query, count and async
 * methods of HpqcJdbcCrudRepository.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.component.DataObjectRowMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcReleaseRepository extends HpqcJdbcCrudRepository<DataObject> {

    @Override
    protected String getTableName() {
        // In the base class this name labels only the row-count log line.
        return "RELEASES";
    }

    @Override
    protected RowMapper<DataObject> getRowMapper() {
        return new DataObjectRowMapper();
    }
}
