/*
 * Binds the generic JDBC CRUD repository to the qtest_config table, mapping each row to
 * QTestConfig by matching column names to bean properties through BeanPropertyRowMapper.
 */
package com.peltetia.qtest.migrate.qtest.config.repository;

import com.peltetia.qtest.migrate.common.repository.JdbcCrudRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class QTestConfigRepository extends JdbcCrudRepository<QTestConfig> {

    @Override
    protected String getTableName() {
        return "qtest_config";
    }

    @Override
    protected BeanPropertyRowMapper<QTestConfig> getRowMapper() {
        return new BeanPropertyRowMapper<QTestConfig>(QTestConfig.class);
    }
}
