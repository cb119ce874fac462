/*
 * Imports HPQC releases as qTest releases through the row-to-task flow of ImportObjectService.
 * Rows from #releases, read in rel_id order, each become a task. Each task creates a release named
 * from rel_name, with converted field values, in the qTest project held in the import setting. The
 * new release id is then saved under "RELEASES" against rel_id.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcReleaseRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestPlanConnector;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.services.plan.model.Release;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportReleaseService extends ImportObjectService<Release> {
	@Autowired
	private HpqcReleaseRepository hpqcReleaseRepository;
	@Autowired
	private QTestTestPlanConnector qTestTestPlanConnector;

	@Override
	protected String getImportObjectTaskName(DataObject dataObject) {
		return "Import release [" + dataObject.asString("rel_name") + "]";
	}

	@Override
	protected String getTableName() {
		// This table name is the key the release mapping is saved under, and it is the name
		// resolveValueItem checks for when it negates release ids.
		return "RELEASES";
	}

	@Override
	protected String getTaskName() {
		return "Import releases";
	}

	@Override
	protected String getQuery() {
		return "select * from #releases order by rel_id";
	}

	@Override
	protected String getCountQuery() {
		return "select count(*) from #releases";
	}

	@Override
	protected Object[] getArguments() {
		return new Object[] {};
	}

	@Override
	protected HpqcJdbcCrudRepository<DataObject> getRepository() {
		return hpqcReleaseRepository;
	}

	/**
	 * Runs the request exactly as the base class does.
	 */
	@Override
	protected void onQueryAndExecute(HpqcJdbcCrudRepository repository, ExecuteRequest executeRequest) {
		repository.queryAndExecuteAsync(executeRequest);
	}

	/**
	 * Reads the qTest project id from the import setting, so the setting's project must already
	 * hold the created project, as ImportProjectService.importProject stores it. The release is
	 * built from rel_name and the field values, and the object the connector returns is the one
	 * whose id gets mapped.
	 */
	@Override
	protected Release createObject(QTestConfig qTestConfig, ImportConfig mapping, DataObject dataObject, int objectId,
			List<QtestField> fields, String comment) throws Exception {
		String hpqcProjectId = mapping.getHpqcProject().getId();
		long projectId = mapping.getImportSetting().getProject().getId();
		String name = dataObject.asString("rel_name");
		List<FieldValue> fieldValues = getFieldValues(hpqcProjectId, dataObject, fields);
		Release release = new Release().withName(name).withFieldValues(fieldValues);
		release = qTestTestPlanConnector.createRelease(qTestConfig, projectId, release);
		return release;
	}

	@Override
	protected int getHpqcObjectId(DataObject dataObject) {
		return dataObject.asInteger("rel_id");
	}

	@Override
	protected long getQtestObjectId(Release o) {
		return o.getId();
	}

	/**
	 * Delegates unchanged to the shared field-value conversion.
	 */
	@Override
	protected List<FieldValue> getFieldValues(String hpqcProjectId, DataObject dataObject, List<QtestField> fields)
			throws IOException, ParseException, ExecutionException {
		return super.getFieldValues(hpqcProjectId, dataObject, fields);
	}
}
