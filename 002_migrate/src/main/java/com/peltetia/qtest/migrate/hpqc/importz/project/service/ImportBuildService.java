/*
 * Imports HPQC milestones from QPM_MILESTONES as qTest builds by filling in the hooks of
 * ImportObjectService: the queries, row and object ids, task names and the creation step. Each
 * build takes its name from ms_name and its field values from the configured fields. It is created
 * under the qTest release mapped from the row's ms_release_id.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcBuildRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestPlanConnector;

import java.util.List;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.services.plan.model.Build;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportBuildService extends ImportObjectService<Build> {

  @Autowired
  private HpqcBuildRepository buildRepository;

  @Autowired
  private QTestTestPlanConnector testPlanConnector;

  @Override
  protected String getImportObjectTaskName(DataObject dataObject) {
    return "Import build [" + dataObject.get("ms_name") + "]";
  }

  @Override
  protected String getTableName() {
    return "QPM_MILESTONES";
  }

  @Override
  protected String getTaskName() {
    return "Import builds";
  }

  @Override
  protected String getQuery() {
    return "select * from #qpm_milestones order by ms_id";
  }

  @Override
  protected String getCountQuery() {
    return "select count(*) from #qpm_milestones";
  }

  /**
   * Empty because neither query has placeholders.
   */
  @Override
  protected Object[] getArguments() {
    return new Object[]{};
  }

  @Override
  protected HpqcJdbcCrudRepository<DataObject> getRepository() {
    return buildRepository;
  }

  /**
   * ms_id is the milestone's HPQC key, and the import query returns rows in ms_id order.
   */
  @Override
  protected int getHpqcObjectId(DataObject dataObject) {
    return dataObject.asInteger("ms_id");
  }

  @Override
  protected long getQtestObjectId(Build build) {
    return build.getId();
  }

  @Override
  protected Build createObject(final QTestConfig qTestConfig,
                                  final ImportConfig importConfig,
                                  final DataObject dataObject,
                                  final int objectId,
                                  final List<QtestField> fields,
                                  final String comment) throws Exception {
    String hpqcProjectId = importConfig.getHpqcProject().getId();
    // The qTest project comes from the import setting, while field mapping and id lookups use the
    // HPQC project id.
    long projectId = importConfig.getImportSetting().getProject().getId();
    final String buildName = dataObject.asString("ms_name");
    final List<FieldValue> fieldValues = getFieldValues(hpqcProjectId, dataObject, fields);
    final Build build = new Build() //
            .withName(buildName) //
            .withFieldValues(fieldValues);
    // Releases are looked up under the RELEASES type, so a build can only be created after its
    // release has a qTest mapping. Without one, the row fails with the exception below.
    final Long releaseId = resolveQTestObjectId(hpqcProjectId, "RELEASES", dataObject.asInteger("ms_release_id"));
    if (releaseId != null) {
      return testPlanConnector.createBuild(qTestConfig, projectId, releaseId, build);
    } else {
      throw new IllegalStateException("Invalid qTest release identifier (null) passed to call");
    }
  }
}
