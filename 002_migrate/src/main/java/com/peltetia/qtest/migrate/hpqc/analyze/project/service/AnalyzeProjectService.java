/*
 * Pairs each HPQC project found by HpqcProjectService with its saved import setting, or with a
 * default one, and saves edited settings. Each lookup rescans the project list, so the id lookup
 * returns null for a project whose .qcp file is gone, even if its setting was saved.
 */
package com.peltetia.qtest.migrate.hpqc.analyze.project.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.peltetia.qtest.migrate.common.repository.KeyValueRepository;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.HpqcProject;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportSetting;

import java.util.ArrayList;
import java.util.List;

import org.qas.qtest.api.services.project.model.Project;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The import configs of the HPQC projects; a setting is stored under its HPQC project id.
 */
@Service
public class AnalyzeProjectService {

    @Autowired
    private HpqcProjectService hpqcProjectService;

    @Autowired
    private KeyValueRepository keyValueRepository;

    public List<ImportConfig> loadResults() {
        List<ImportConfig> importConfigs = new ArrayList<>();
        for (HpqcProject hpqcProject : hpqcProjectService.findAll()) {
            importConfigs.add(loadResult(hpqcProject));
        }
        return importConfigs;
    }

    /**
     * Null when no HPQC project has this id.
     */
    public ImportConfig loadResult(String hpqcProjectId) {
        for (HpqcProject hpqcProject : hpqcProjectService.findAll()) {
            if (hpqcProject.getId().equals(hpqcProjectId)) {
                return loadResult(hpqcProject);
            }
        }
        return null;
    }

    /**
     * With no saved setting, the qTest project is named after the HPQC project.
     */
    private ImportConfig loadResult(HpqcProject hpqcProject) {
        // The default setting built below has no id of its own; it gets one only when passed
        // through saveImportSetting.
        ImportSetting importSetting = keyValueRepository.findValueById(hpqcProject.getId(), ImportSetting.class);
        if (importSetting == null) {
            importSetting = new ImportSetting();
            importSetting.setProject(new Project().withName(hpqcProject.getName()));
        }
        return new ImportConfig(hpqcProject, importSetting);
    }

    public void saveImportSetting(String hpqcProjectId, ImportSetting importSetting) throws JsonProcessingException {
        // The id is overwritten with the HPQC project id, so the stored key always matches the one
        // loadResult looks up. The delete before the save keeps a single value under that key.
        importSetting.setId(hpqcProjectId);
        keyValueRepository.deleteById(hpqcProjectId, hpqcProjectId);
        keyValueRepository.saveValue(importSetting, hpqcProjectId);
    }
}
