/*
 * Creates the qTest project described in the import setting. When the connector returns a project,
 * it is stored back into the setting and the setting is saved for the HPQC project, so later
 * import steps can read the new project's id.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.analyze.project.service.AnalyzeProjectService;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestProjectConnector;

import org.qas.qtest.api.services.project.model.Project;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportProjectService {
    @Autowired
    private QTestProjectConnector qTestProjectConnector;
    @Autowired
    private AnalyzeProjectService analyzeProjectService;

    public Project importProject(final QTestConfig qTestConfig, ImportConfig importConfig) throws Exception {
        Project project = qTestProjectConnector.createProject(qTestConfig, importConfig.getImportSetting().getProject());
        // When no project comes back, the setting stays unchanged, nothing is saved and null is
        // returned.
        if (null != project) {
            importConfig.getImportSetting().setProject(project);
            analyzeProjectService.saveImportSetting(importConfig.getHpqcProject().getId(), importConfig.getImportSetting());
        }
        return project;
    }
}
