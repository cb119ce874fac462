/*
 * Drives the import of each configured HPQC project into its qTest project. It first creates the
 * project, then matches the field mappings against the qTest project's real fields, then runs one
 * import service per artifact kind in a fixed order: requirement modules, releases, builds, test
 * cases, test runs, defects, test logs and attachments. Field matching fills the static
 * QtestFieldStore, which later steps read, and records allowed-value mappings in the HPQC-to-qTest
 * mapping repository. Steps may hand tasks to the shared executor. The awaitCompletion after each
 * step keeps one step's tasks from overlapping the next.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.field.service.HpqcFieldService;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcTables;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.hpqc.importz.project.event.BeforeImportEvent;
import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactFactory;
import com.peltetia.qtest.migrate.qtest.artifact.provider.TestRunProvider;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestProjectConnector;
import com.peltetia.qtest.migrate.task.execute.TaskExecutorTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.qas.qtest.api.internal.model.AllowedValue;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;

/**
 * Imports HPQC projects into qTest step by step; each step starts when the tasks of the step
 * before are done, since it looks up the ids they mapped.
 */
@Service
public class ImportService {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * Shared with the artifact services. Its awaitCompletion calls between steps are the only
     * thing here that orders asynchronous work.
     */
    @Autowired
    private TaskExecutorTemplate taskExecutorTemplate;

    @Autowired
    private HpqcFieldService hpqcFieldService;

    @Autowired
    private MapHpqcQTestRepository mapHpqcQTestRepository;

    @Autowired
    private QTestProjectConnector qTestProjectConnector;

    @Autowired
    private ImportProjectService importProjectService;

    @Autowired
    private ImportRequirementModuleService importRequirementModuleService;

    @Autowired
    private ImportReleaseService importReleaseService;

    @Autowired
    private ImportBuildService importBuildService;

    @Autowired
    private ImportTestCaseService importTestCaseService;

    @Autowired
    private ImportTestRunService importTestRunService;

    @Autowired
    private ImportDefectService importDefectService;

    @Autowired
    private ImportTestLogService importTestLogService;

    @Autowired
    private ImportAttachmentService importAttachmentService;

    /**
     * Starts from empty field and id mappings. A failure outside the per-object tasks, such as an
     * unreachable server, ends the whole import.
     */
    public void importProjects(QTestConfig qTestConfig, List<ImportConfig> importConfigs) throws Exception {
        // Cleared once per call, not once per project. Entries are added with the HPQC project id,
        // so several projects in one run sit side by side in the same store.
        QtestFieldStore.clear();
        // Listeners get the event before the first project is touched.
        applicationEventPublisher.publishEvent(new BeforeImportEvent(this));
        // Projects run one at a time in list order. Nothing here catches an exception, so a
        // failing project stops the ones after it.
        for (ImportConfig importConfig : importConfigs) {
            importProject(qTestConfig, importConfig);
        }
    }

    private void importProject(QTestConfig qTestConfig, ImportConfig importConfig) throws Exception {
        String hpqcProjectId = importConfig.getHpqcProjectId();
        LOG.info("Import HPQC project [{}]", hpqcProjectId);
        // Runs first. Every later step addresses the qTest project through
        // importConfig.getProjectId().
        importProjectService.importProject(qTestConfig, importConfig);
        // Field mappings are resolved once per project, then split by HPQC table name for each
        // artifact step.
        List<QtestField> fields = importFields(qTestConfig, importConfig);
        importRequirementModuleService.importRequirementModules(qTestConfig, hpqcProjectId, importConfig.getProjectId());
        taskExecutorTemplate.awaitCompletion();
        // getFields matches the type ignoring case, so a mapping typed "releases" also reaches
        // this step.
        importReleaseService.importObjects(qTestConfig, importConfig, getFields(fields, "RELEASES"));
        taskExecutorTemplate.awaitCompletion();
        importBuildService.importObjects(qTestConfig, importConfig, getFields(fields, "QPM_MILESTONES"));
        taskExecutorTemplate.awaitCompletion();
        importTestCaseService.importObjects(qTestConfig, importConfig, getFields(fields, "TEST"));
        taskExecutorTemplate.awaitCompletion();
        importTestRunService.importObjects(qTestConfig, importConfig, getFields(fields, "RUN"));
        taskExecutorTemplate.awaitCompletion();
        importDefectService.importObjects(qTestConfig, importConfig, getFields(fields, "BUG"));
        taskExecutorTemplate.awaitCompletion();
        // Must follow the test run step: the test log service looks up each test instance's run
        // under TESTCYCL and skips instances that have none.
        importTestLogService.importTestLogs(qTestConfig, importConfig);
        taskExecutorTemplate.awaitCompletion();
        importAttachmentService.importAttachments(qTestConfig, importConfig);
        // This final wait makes the method return only after the attachment tasks end, so the next
        // project never starts while this one's tasks still run.
        taskExecutorTemplate.awaitCompletion();
        LOG.info("Imported HPQC project [{}] into qTest project #{}", hpqcProjectId, importConfig.getProjectId());
    }

    /**
     * Gives each mapping that maps or creates a field the field of the new project, and returns
     * those mappings. A mapped field that the project lacks is left out.
     */
    private List<QtestField> importFields(QTestConfig qTestConfig, ImportConfig importConfig) throws Exception {
        String hpqcProjectId = importConfig.getHpqcProjectId();
        long projectId = importConfig.getProjectId();
        // Per-call cache of the project's fields by object type, so the connector is asked at most
        // once per type.
        Map<ObjectType, List<Field>> projectFields = new HashMap<>();
        List<QtestField> importedFields = new ArrayList<>();
        // Each mapping takes one of three paths: create a custom field, look up an existing field
        // by label, or be skipped when it neither maps nor creates.
        for (QtestField qtestField : hpqcFieldService.loadResult(hpqcProjectId)) {
            ObjectType objectType = ArtifactFactory.getType(qtestField.getType());
            Field field;
            if (qtestField.isCreateCustomField()) {
                // If this returns null, the mapping is dropped by the check below.
                field = qTestProjectConnector.createCustomField(qTestConfig, projectId, qtestField.getField(), objectType);
            } else if (qtestField.isMappingField() && qtestField.hasQtestField()) {
                // Label match is exact and case-sensitive, and the first field with that label
                // wins.
                field = findField(getProjectFields(qTestConfig, projectId, objectType, projectFields),
                        qtestField.getField().getLabel());
            } else {
                continue;
            }
            if (null == field) {
                LOG.warn("Reject field mapping, due to the project has no field {}", qtestField);
                continue;
            }
            // From here on, the mapping carries the qTest project's own field, with its id,
            // instead of the field from the analysis.
            qtestField.setField(field);
            // Falls back to the label when there is no origin name. For example, a field labelled
            // "Priority" with a null origin name is stored as "Priority".
            String originName = null == field.getOriginName() ? field.getLabel() : field.getOriginName();
            QtestFieldStore.add(objectType, hpqcProjectId, originName, field);
            // Allowed values are recorded only when both an HPQC field and a value list exist.
            // Each qTest label is mapped to its value under a subtype built from ALLOWED_VALUE and
            // the HPQC field's sf id.
            if (null != qtestField.getHpqcField() && null != field.getAllowedValues()) {
                String allowedValueType = HpqcTables.createSubType("ALLOWED_VALUE", qtestField.getHpqcField().getSfId());
                for (AllowedValue allowedValue : field.getAllowedValues()) {
                    mapHpqcQTestRepository.save(hpqcProjectId, allowedValueType, allowedValue.getLabel(), allowedValue.getValue());
                }
            }
            // Only mappings that got a qTest field reach the returned list, so the artifact steps
            // never see a rejected one.
            importedFields.add(qtestField);
        }
        // The test run status field is looked up and stored even when no mapping names it, because
        // test log import resolves statuses through QtestFieldStore. A null result is stored as
        // well.
        Field status = findField(getProjectFields(qTestConfig, projectId, ObjectType.TestRun, projectFields),
                TestRunProvider.STATUS.getLabel());
        QtestFieldStore.add(ObjectType.TestRun, hpqcProjectId, TestRunProvider.STATUS.getOriginName(), status);
        return importedFields;
    }

    /**
     * Returns the cached list for the type, fetching and caching it on first use. A null from the
     * connector leaves the entry null, so the next call for that type fetches again.
     */
    private List<Field> getProjectFields(QTestConfig qTestConfig, long projectId, ObjectType objectType,
                                         Map<ObjectType, List<Field>> projectFields) throws Exception {
        List<Field> fields = projectFields.get(objectType);
        if (null == fields) {
            fields = qTestProjectConnector.getFields(qTestConfig, projectId, objectType);
            projectFields.put(objectType, fields);
        }
        return fields;
    }

    /**
     * Linear search by exact label. Returns null when no field matches.
     */
    private Field findField(List<Field> fields, String label) {
        for (Field field : fields) {
            if (field.getLabel().equals(label)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns a new list of the mappings of one HPQC table type, compared ignoring case. The list
     * is empty when none match.
     */
    private List<QtestField> getFields(List<QtestField> fields, String hpqcType) {
        List<QtestField> typeFields = new ArrayList<>();
        for (QtestField field : fields) {
            if (hpqcType.equalsIgnoreCase(field.getType())) {
                typeFields.add(field);
            }
        }
        return typeFields;
    }
}
