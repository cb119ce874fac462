/*
 * Reads CROS_REF rows into HpqcCrosRef beans. BeanPropertyRowMapper matches columns to properties
 * by name, so cr_reference fills crReference.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.hpqc.common.model.HpqcCrosRef;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcCrosRefRepository extends HpqcJdbcCrudRepository<HpqcCrosRef> {

    @Override
    protected String getTableName() {
        // In the base class this name labels only the row-count log line.
        return "CROS_REF";
    }

    @Override
    protected RowMapper<HpqcCrosRef> getRowMapper() {
        return new BeanPropertyRowMapper<>(HpqcCrosRef.class);
    }
}
