/*
 * Supplies the BUG-specific parts of the import to its superclass ImportObjectService. These are
 * the query and count over #bug in bg_bug_id order, the repository, the task names, the comment
 * column, and the HPQC and qTest ids. createObject turns one BUG row into a qTest defect through
 * QTestDefectConnector: it fills the defect from the mapped field values, then adds
 * bg_dev_comments as a comment.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcBugRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestDefectConnector;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.services.defect.model.Defect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports HPQC BUG rows as qTest defects, each with its HPQC comments as one comment. Defects are
 * mapped under "BUG" for the defect links and attachments.
 */
@Service
public class ImportDefectService extends ImportObjectService<Defect> {

    @Autowired
    private HpqcBugRepository bugRepository;

    @Autowired
    private QTestDefectConnector defectConnector;

    @Override
    protected String getImportObjectTaskName(DataObject dataObject) {
        // For example, bg_bug_id 17 gives "Import defect [17]".
        return "Import defect [" + dataObject.get("bg_bug_id") + "]";
    }

    @Override
    protected String getTableName() {
        return "BUG";
    }

    @Override
    protected String getTaskName() {
        return "Import defects";
    }

    @Override
    protected String getQuery() {
        return "select * from #bug order by bg_bug_id";
    }

    @Override
    protected String getCountQuery() {
        return "select count(*) from #bug";
    }

    @Override
    protected Object[] getArguments() {
        // Empty because neither the query nor the count query has a placeholder.
        return new Object[]{};
    }

    @Override
    protected HpqcJdbcCrudRepository<DataObject> getRepository() {
        return bugRepository;
    }

    @Override
    protected String getComment(DataObject dataObject) {
        // May be null or empty; createObject then skips the comment call.
        return dataObject.asString("bg_dev_comments");
    }

    /**
     * The defect is submitted as the qTest user of its HPQC detector when that user can log in.
     */
    @Override
    protected Defect createObject(QTestConfig qTestConfig, ImportConfig importConfig, DataObject dataObject,
                                  int objectId, List<QtestField> fields, String comment) throws Exception {
        // The id is unboxed to long, so a config whose qTest project has no id yet throws
        // NullPointerException here.
        long projectId = importConfig.getProjectId();
        List<FieldValue> fieldValues = getFieldValues(importConfig.getHpqcProjectId(), dataObject, fields);
        // The same resolved config is used for both the create and the comment, so both go out as
        // the same user.
        QTestConfig detectorConfig = resolveQTestConfig(dataObject.asString("bg_detected_by"), qTestConfig);
        Defect defect = defectConnector.createDefect(detectorConfig, projectId, new Defect().withFieldValues(fieldValues));
        if (!Strings.isNullOrEmpty(comment)) {
            // Runs only after the defect exists, because it needs the new defect's id.
            defectConnector.addComment(detectorConfig, projectId, defect.getId(), comment);
        }
        return defect;
    }

    @Override
    protected int getHpqcObjectId(DataObject dataObject) {
        return dataObject.asInteger("bg_bug_id");
    }

    @Override
    protected long getQtestObjectId(Defect defect) {
        return defect.getId();
    }
}
