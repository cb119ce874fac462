package com.peltetia.qtest.migrate.common.component;

import com.peltetia.qtest.migrate.common.model.DataObject;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * Maps a row to a DataObject keyed by lower-cased column label; CLOB values are read as text.
 */
public class DataObjectRowMapper implements RowMapper<DataObject> {

    @Override
    public DataObject mapRow(ResultSet rs, int rowNum) throws SQLException {
        ResultSetMetaData metaData = rs.getMetaData();
        DataObject dataObject = new DataObject();
        for (int i = 1; i <= metaData.getColumnCount(); i++) {
            dataObject.put(JdbcUtils.lookupColumnName(metaData, i), JdbcUtils.getResultSetValue(rs, i));
        }
        return dataObject;
    }
}
