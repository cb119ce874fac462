/*
 * Reads the HPQC LINK table as DataObject rows and looks up the links of one entity.
 */
package com.peltetia.qtest.migrate.hpqc.common.repository;

import com.peltetia.qtest.migrate.common.component.DataObjectRowMapper;
import com.peltetia.qtest.migrate.common.model.DataObject;

import java.util.List;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

@Repository
public class HpqcLinkRepository extends HpqcJdbcCrudRepository<DataObject> {

    @Override
    protected String getTableName() {
        return "LINK";
    }

    @Override
    protected RowMapper<DataObject> getRowMapper() {
        return new DataObjectRowMapper();
    }

    /**
     * The links from one object, e.g. entity "RUN" and a run id, to bugs (ln_bug_id).
     */
    public List<DataObject> findByTestId(String hpqcProjectId, String entity, Integer id) {
        // Matches both ln_entity_type and ln_entity_id. Rows come in ln_link_id order, and an
        // object with no links gives an empty list.
        return query(hpqcProjectId, "select * from #link where ln_entity_type = ? and ln_entity_id = ? order by ln_link_id",
                entity, id);
    }
}
