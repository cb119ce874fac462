/*
 * Generic JDBC access to a single table. Subclasses give the table name and a row mapper, which
 * findAll uses. save builds an insert from the entity's bean properties, and deleteAll empties the
 * whole table. The table name is joined straight into the SQL text.
 */
package com.peltetia.qtest.migrate.common.repository;

import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Rows of one table as beans: each read/write property is a column, camelCase becoming
 * snake_case (serverUrl is server_url).
 */
public abstract class JdbcCrudRepository<T> {

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    protected abstract String getTableName();

    protected abstract RowMapper<T> getRowMapper();

    public List<T> findAll() {
        return jdbcTemplate.query("select * from " + getTableName(), getRowMapper());
    }

    public T save(T entity) {
        BeanWrapper bean = new BeanWrapperImpl(entity);
        List<String> columns = new ArrayList<>();
        List<String> marks = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // Only properties with both a getter and a setter become columns, so getClass, which has
        // no setter, is left out.
        for (PropertyDescriptor property : BeanUtils.getPropertyDescriptors(entity.getClass())) {
            if (property.getReadMethod() != null && property.getWriteMethod() != null) {
                // An underscore is put before each capital letter and the result lower-cased. For
                // example, "serverUrl" becomes "server_Url" and then "server_url".
                columns.add(property.getName().replaceAll("([A-Z])", "_$1").toLowerCase());
                marks.add("?");
                values.add(bean.getPropertyValue(property.getName()));
            }
        }
        // There is one placeholder per column, and the values are bound in the same order in which
        // the columns were listed.
        jdbcTemplate.update("insert into " + getTableName() + " (" + String.join(", ", columns)
                + ") values (" + String.join(", ", marks) + ")", values.toArray());
        // The entity is returned as given; no generated key is read back.
        return entity;
    }

    public void deleteAll() {
        jdbcTemplate.update("delete from " + getTableName());
    }
}
