/*
 * Base for the per-table HPQC repositories. Subclasses give a table name and a row mapper. The
 * base runs project-scoped queries and counts through HpqcJdbcTemplate, and hands queried rows to
 * TaskExecutorTemplate for asynchronous work.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.config.AppConfig;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.task.execute.TaskExecutorTemplate;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;

import java.util.List;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;

/**
 * One HPQC table of a project; queries name tables as "#table" (see HpqcJdbcTemplate).
 */
public abstract class HpqcJdbcCrudRepository<T> {

    protected static final Logger LOG = LogUtil.getLogger();

    @Autowired
    protected HpqcJdbcTemplate hpqcJdbcTemplate;

    @Autowired
    protected AppConfig appConfig;

    @Autowired
    private TaskExecutorTemplate taskExecutorTemplate;

    /**
     * In this class it only labels the log line of queryAndExecuteAsync.
     */
    protected abstract String getTableName();

    protected abstract RowMapper<T> getRowMapper();

    public long count(String hpqcProjectId, String query, Object... args) {
        Long count = hpqcJdbcTemplate.queryForObject(hpqcProjectId, query, args, Long.class);
        // A NULL result counts as 0. The query must return exactly one row, or JdbcTemplate
        // throws.
        return count == null ? 0 : count;
    }

    public List<T> query(String hpqcProjectId, String query, Object... args) {
        return hpqcJdbcTemplate.query(hpqcProjectId, query, args, getRowMapper());
    }

    /**
     * Reads the request's rows now and runs one task per row on the task pool.
     */
    public void queryAndExecuteAsync(ExecuteRequest<T> request) {
        // All rows are loaded into memory before any task is submitted, so the logged count equals
        // the number of tasks.
        List<T> rows = query(request.getHpqcProjectId(), request.getQuery(), request.getArguments());
        LOG.info("[{}] {} rows of {}", request.getName(), rows.size(), getTableName());
        taskExecutorTemplate.executeAsync(request, rows);
    }
}
