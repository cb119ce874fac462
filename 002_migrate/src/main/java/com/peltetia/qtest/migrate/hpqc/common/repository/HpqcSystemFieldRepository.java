/*
 * Reads SYSTEM_FIELD rows into HpqcField beans, matching columns to properties by name; for
 * example, sf_column_type fills sfColumnType.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcSystemFieldRepository extends HpqcJdbcCrudRepository<HpqcField> {

    @Override
    protected String getTableName() {
        // In the base class this name labels only the row-count log line.
        return "SYSTEM_FIELD";
    }

    @Override
    protected RowMapper<HpqcField> getRowMapper() {
        return new BeanPropertyRowMapper<>(HpqcField.class);
    }
}
