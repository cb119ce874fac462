package com.peltetia.qtest.migrate.hpqc.common.repository;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Component;

/**
 * Runs SQL on one HPQC project's tables. The tables live in a schema named exactly by the project
 * id, quoted because ids may start with a digit or hold '-' (create it with
 * {@code create schema "<id>"}); table names stay unquoted. Each "#name" becomes
 * {@code "<id>".name}, so "select * from #run" reads {@code "<id>".run}.
 */
@Component
public class HpqcJdbcTemplate {

    private static final Pattern TABLE = Pattern.compile("#(\\w+)");

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public <T> List<T> query(String hpqcProjectId, String sql, Object[] args, RowMapper<T> rowMapper) {
        return jdbcTemplate.query(resolve(hpqcProjectId, sql), rowMapper, args);
    }

    public <T> T queryForObject(String hpqcProjectId, String sql, Object[] args, Class<T> type) {
        return jdbcTemplate.queryForObject(resolve(hpqcProjectId, sql), type, args);
    }

    private String resolve(String hpqcProjectId, String sql) {
        return TABLE.matcher(sql).replaceAll(Matcher.quoteReplacement("\"" + hpqcProjectId + "\".") + "$1");
    }
}
