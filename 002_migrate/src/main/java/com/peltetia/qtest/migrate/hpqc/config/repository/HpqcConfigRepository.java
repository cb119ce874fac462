/*
 * Gives the generic JDBC CRUD base the table name and a row mapper, so HPQC config rows are stored
 * in and read back from that table as HpqcConfig beans.
 */
package com.peltetia.qtest.migrate.hpqc.config.repository;

import com.peltetia.qtest.migrate.common.repository.JdbcCrudRepository;
import com.peltetia.qtest.migrate.hpqc.config.model.HpqcConfig;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

/**
 * HPQC config data access
 */
@Repository
public class HpqcConfigRepository extends JdbcCrudRepository<HpqcConfig> {

    @Override
    protected String getTableName() {
        return "hpqc_config";
    }

    @Override
    protected BeanPropertyRowMapper<HpqcConfig> getRowMapper() {
        // Columns are mapped onto bean properties by matching their names.
        return new BeanPropertyRowMapper<>(HpqcConfig.class);
    }
}
