package com.peltetia.qtest.migrate.common.repository;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.peltetia.qtest.migrate.common.util.JsonUtils;

import java.util.List;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * Values stored as JSON in key_value, keyed by their "id" property, typed by class name and kept
 * per HPQC project.
 */
@Repository
public class KeyValueRepository {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Adds a row; an existing row with the same id is not replaced.
     */
    public void saveValue(Object value, String projectId) throws JsonProcessingException {
        Object id = new BeanWrapperImpl(value).getPropertyValue("id");
        jdbcTemplate.update("insert into key_value (id, type, project_id, \"VALUE\") values (?, ?, ?, ?)",
                String.valueOf(id), value.getClass().getName(), projectId, JsonUtils.toJson(value));
    }

    /**
     * Null when no row has the id.
     */
    public <T> T findValueById(String id, Class<T> type) {
        List<String> values = jdbcTemplate.queryForList("select \"VALUE\" from key_value where id = ?",
                String.class, id);
        return values.isEmpty() ? null : JsonUtils.fromJson(values.get(0), type);
    }

    public void deleteById(String id, String projectId) {
        jdbcTemplate.update("delete from key_value where id = ? and project_id = ?", id, projectId);
    }

    /**
     * Deletes the values of this type in every project.
     */
    public void deleteProjectValuesByType(Class<?> type) {
        jdbcTemplate.update("delete from key_value where type = ?", type.getName());
    }
}
