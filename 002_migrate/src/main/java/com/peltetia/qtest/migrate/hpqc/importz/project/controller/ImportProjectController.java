/*
 * Serves the project import pages: listing HPQC projects, reading and saving per-project import
 * settings and field mappings, and starting the import. Mapping data comes from the stored field
 * analysis results, filtered by artifact type and merged with the qTest system fields for that
 * type. A POST hands the import to controllerHelper as a task and sets a session flag, which the
 * next GET of the index page turns into a one-time importResult attribute.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.peltetia.qtest.migrate.common.component.ControllerHelper;
import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.field.service.HpqcFieldService;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.HpqcProject;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportSetting;
import com.peltetia.qtest.migrate.hpqc.analyze.project.service.AnalyzeProjectService;
import com.peltetia.qtest.migrate.hpqc.analyze.project.service.HpqcProjectService;
import com.peltetia.qtest.migrate.hpqc.importz.project.service.ImportService;
import com.peltetia.qtest.migrate.qtest.artifact.ArtifactService;
import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;
import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactFactory;
import com.peltetia.qtest.migrate.qtest.config.service.QTestConfigService;
import com.peltetia.qtest.migrate.task.model.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Importing projects controller
 */
@Controller
public class ImportProjectController {
    @Autowired
    private ImportService importService;

    @Autowired
    private AnalyzeProjectService analyzeProjectService;

    @Autowired
    private ControllerHelper controllerHelper;

    @Autowired
    private HpqcFieldService hpqcFieldService;

    @Autowired
    private HpqcProjectService hpqcProjectService;

    @Autowired
    private ArtifactService artifactService;

    @Autowired
    private QTestConfigService qTestConfigService;

    @RequestMapping(value = "/import-project", method = RequestMethod.GET)
    public String index(HttpServletRequest request, Model model) throws Exception {
        List<HpqcProject> hpqcProjects = hpqcProjectService.findAll();
        // The flag set by importProjects is removed here, so the result notice shows only on the
        // first page load after an import is started.
        if (request.getSession().getAttribute("importProject") != null) {
            model.addAttribute("importResult", true);
            request.getSession().removeAttribute("importProject");
        }

        model.addAttribute("hpqcProjects", hpqcProjects);
        model.addAttribute("providers", ArtifactFactory.getProviders().values());

        return "import-project/index";
    }

    @RequestMapping(value = "/import-project", method = RequestMethod.POST)
    @ResponseBody
    public ResponseEntity<String> importProjects(HttpServletRequest request, Model model) throws Exception {
        // Results are loaded on the request thread and captured by the task, so the import works
        // on the settings as they stand when the request arrives.
        final List<ImportConfig> importConfigs = analyzeProjectService.loadResults();
        model.addAttribute("succeeded", true);

        Task task = new Task() {
            @Override
            public String name() {
                return "Import projects";
            }

            @Override
            public void execute() throws Exception {
            	// The qTest config is read only when the task runs, not when it is created.
            	importService.importProjects(qTestConfigService.getQTestConfig(), importConfigs);
            }
        };

        controllerHelper.executeAsync(request, task, "/import-project");
        // The flag is set after the task is handed off, and the index page reads it on its next
        // load.
        request.getSession().setAttribute("importProject", true);

        return ResponseEntity.ok("ok");
    }

    @RequestMapping(value = "/import-project/{id}", method = RequestMethod.GET)
    @ResponseBody
    public ImportConfig getProjectById(HttpServletRequest request, @PathVariable("id") String hpqcProjectId) throws Exception {
        return analyzeProjectService.loadResult(hpqcProjectId);
    }

    @RequestMapping(value = "/import-project/{id}", method = RequestMethod.PUT)
    @ResponseBody
    public ImportSetting saveImportSetting(@PathVariable("id") String hpqcProjectId, @RequestBody ImportSetting importSetting) throws JsonProcessingException {
        analyzeProjectService.saveImportSetting(hpqcProjectId, importSetting);

        return importSetting;
    }

    @RequestMapping(value = "/import-project/{id}/mappings/{hpqcType}", method = RequestMethod.GET)
    @ResponseBody
    public Map<String, Object> getMappings(HttpServletRequest request, @PathVariable("id") String hpqcProjectId, @PathVariable("hpqcType") String hpqcType) throws Exception {
        return getData(hpqcProjectId, hpqcType);
    }

    /**
     * Builds two lists for the mapping screen: the stored analysis fields of the requested type,
     * and the qTest fields that can be offered as targets.
     */
    private Map<String, Object> getData(String hpqcProjectId, String hpqcType) throws IOException {
        List<QtestField> list = hpqcFieldService.loadResult(hpqcProjectId);
        ObjectType objectType = ArtifactFactory.getType(hpqcType);
        // systemFields is keyed by field label and is edited in the loop below as stored mappings
        // are applied.
        Map<String, Field> systemFields = artifactService.getFields(objectType);
        List<QtestField> fields = new ArrayList<>();
        for (QtestField field : list) {
            // The type match ignores case, so a path value that differs from the stored type only
            // in letter case still selects the field.
            if (!hpqcType.equalsIgnoreCase(field.getType())) {
                continue;
            }

            field.setqTestArtifactType(objectType.name());
            // When no origin is recorded, the current qTest field is taken as the origin.
            if (null == field.getOriginQtestField()) {
                field.setOriginQtestField(field.getField());
            }

            // When the field still has a qTest target, its origin is put into the offer list under
            // its label, replacing any system field with that label. When it has none, that label
            // is removed from the list.
            if (null != field.getOriginQtestField() && field.hasQtestField()) {
                systemFields.put(field.getOriginQtestField().getLabel(), field.getOriginQtestField());
            } else if (null != field.getOriginQtestField()) {
                systemFields.remove(field.getOriginQtestField().getLabel());
            }
            // Allowed data types are derived from the HPQC side of each field.
            field.setAllowedDataTypes(hpqcFieldService.getAllowedDataTypes(field.getHpqcField()));
            fields.add(field);
        }

        // Sorting uses case-sensitive String.compareTo on the HPQC user label, so 'Zeta' sorts
        // before 'alpha'. Every field needs a non-null HPQC field and label here.
        Collections.sort(fields, new Comparator<QtestField>() {
            @Override
            public int compare(QtestField o1, QtestField o2) {
                return o1.getHpqcField().getSfUserLabel().compareTo(o2.getHpqcField().getSfUserLabel());
            }
        });

        List<Map<String, Object>> qtestFields = new ArrayList<>();
        // Each qTest field is sent as a plain map so an extra canShowForMap key can be added. That
        // key is set only when a FieldSetting exists for this type and label, and is absent
        // otherwise.
        for (Field field : systemFields.values()) {
            Map<String, Object> map = JsonUtils.toMap(field);
            FieldSetting setting = ArtifactFactory.getFieldSetting(objectType, field.getLabel());
            if (null != setting) {
                map.put("canShowForMap", setting.isAllowMapOtherField());
            }
            qtestFields.add(map);
        }

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fields", fields);
        map.put("qtestFields", qtestFields);

        return map;
    }

    @RequestMapping(value = "/import-project/{id}/mappings/{hpqcType}", method = RequestMethod.PUT)
    @ResponseBody
    public Map<String, Object> saveMappings(HttpServletRequest request, @PathVariable("id") String hpqcProjectId, @PathVariable("hpqcType") String hpqcType, @RequestBody List<QtestField> qtestFields) throws Exception {
        // Mappings are saved in the order submitted; the sort afterwards only affects the order of
        // the response.
        hpqcFieldService.saveFieldMappings(qtestFields);
        Collections.sort(qtestFields, new Comparator<QtestField>() {
            @Override
            public int compare(QtestField o1, QtestField o2) {
                return o1.getHpqcField().getSfUserLabel().compareTo(o2.getHpqcField().getSfUserLabel());
            }
        });

        // Only the fields list is returned, unlike getData, which also returns qtestFields.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fields", qtestFields);

        return map;
    }
}
