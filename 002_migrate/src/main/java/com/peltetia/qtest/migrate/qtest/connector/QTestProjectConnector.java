/*
 * Wraps the qTest project service for migration writes: creating projects, modules and custom
 * fields, updating system fields, linking a test case to a requirement, and reading field
 * definitions. Each method builds a request from its arguments and passes the config, service and
 * request to the inherited prepareRequest before calling the service. None of them catches
 * exceptions, so failures reach the caller. createProject also fills in the project's web URL, and
 * the two field methods copy the caller's data type and multiple flag onto the returned field.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import java.util.Arrays;
import java.util.List;

import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.services.project.ProjectServiceAsync;
import org.qas.qtest.api.services.project.model.CreateCustomFieldRequest;
import org.qas.qtest.api.services.project.model.CreateModuleRequest;
import org.qas.qtest.api.services.project.model.CreateProjectRequest;
import org.qas.qtest.api.services.project.model.GetFieldsRequest;
import org.qas.qtest.api.services.project.model.LinkTestCaseRequirementRequest;
import org.qas.qtest.api.services.project.model.Module;
import org.qas.qtest.api.services.project.model.Project;
import org.qas.qtest.api.services.project.model.UpdateSystemFieldRequest;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class QTestProjectConnector extends QtestConnector {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private ProjectServiceAsync projectService;

    public Project createProject(QTestConfig qTestConfig, Project project) throws Exception {
        LOG.info("Create project: {}", project);
        CreateProjectRequest projectRequest = new CreateProjectRequest()
                .withProject(project);
        prepareRequest(qTestConfig, projectService, projectRequest);
        Project res = projectService.createProject(projectRequest);
        // A null result is returned as is, with no URL set.
        if (null != res) {
            res.setWebUrl(buildProjectUrl(qTestConfig, res.getId()));
        }
        LOG.info("Project was created: {}", JsonUtils.toJson(res));
        return res;
    }

    /**
     * Builds the portal link for a project, or returns an empty string when the id, the config or
     * its server URL is missing.
     */
    private String buildProjectUrl(QTestConfig config, Long projectId) {
        if (null == projectId
                || null == config
                || StringUtils.isEmpty(config.getServerUrl())) {
            return "";
        }
        String url = Strings.trimEndSlash(config.getServerUrl());
        return String.format("%s/p/%s/portal/project#tab=testplan", url, projectId);
    }

    public Module createModule(QTestConfig qTestConfig, Long projectId, Module module) throws Exception {
        CreateModuleRequest createModuleRequest = new CreateModuleRequest()
                .withProjectId(projectId)
                .withModule(module);

        // The parent id comes from the module itself; null, zero or a negative value is sent as no
        // parent, so 0 becomes null while 7 stays 7.
        Long parentId = module.getParentId();
        if (null != parentId && parentId > 0) {
            createModuleRequest.withParentId(parentId);
        } else {
            createModuleRequest.withParentId(null);
        }
        LOG.info("Create module: {}", createModuleRequest);
        prepareRequest(qTestConfig, projectService, createModuleRequest);
        Module createdModule = projectService.createModule(createModuleRequest);
        LOG.debug("Module created: {}", JsonUtils.toJson(createdModule));
        return createdModule;
    }

    public Field createCustomField(QTestConfig qTestConfig,
                                   Long projectId,
                                   Field field,
                                   ObjectType fieldType) throws Exception {
        CreateCustomFieldRequest createCustomFieldRequest = new CreateCustomFieldRequest()
                .withProjectId(projectId)
                .withField(field)
                .withFieldType(fieldType);
        LOG.info("Create custom field: {}", createCustomFieldRequest);
        prepareRequest(qTestConfig, projectService, createCustomFieldRequest);
        // Captured before the call because the variable is then replaced by the service's result;
        // both values are copied onto that result, so callers keep the data type and multiple flag
        // they passed in.
        DataType dataType = field.getDataType();
        boolean multiple = field.isMultiple();
        field = projectService.createCustomField(createCustomFieldRequest);
        field.setDataType(dataType);
        field.setMultiple(multiple);
        LOG.debug("Field created: {}", field);
        return field;
    }

    public Field updateSystemField(QTestConfig qTestConfig,
                                   Long projectId,
                                   Field field,
                                   ObjectType objectType) throws Exception {
        UpdateSystemFieldRequest updateSystemFieldRequest = new UpdateSystemFieldRequest()
                .withProjectId(projectId)
                .withFieldId(field.getId())
                .withField(field)
                .withObjectType(objectType);
        LOG.info("Update system field: {}", updateSystemFieldRequest);
        prepareRequest(qTestConfig, projectService, updateSystemFieldRequest);
        // As in createCustomField, the returned field gets the caller's data type and multiple
        // flag back.
        DataType dataType = field.getDataType();
        boolean multiple = field.isMultiple();
        field = projectService.updateSystemField(updateSystemFieldRequest);
        field.setDataType(dataType);
        field.setMultiple(multiple);
        LOG.debug("Field updated: {}", field);
        return field;
    }

    public void linkTestCaseRequirement(QTestConfig qTestConfig,
                                        long projectId,
                                        long testCaseId,
                                        long requirementId) throws Exception {
        LOG.info("Link test case {} and requirement {}", testCaseId, requirementId);
        LinkTestCaseRequirementRequest linkTestCaseRequirementRequest = new LinkTestCaseRequirementRequest()
                .withProjectId(projectId)
                .withTestCaseIds(Arrays.asList(testCaseId))
                .withRequirementId(requirementId);
        prepareRequest(qTestConfig, projectService, linkTestCaseRequirementRequest);
        projectService.linkTestCaseRequirement(linkTestCaseRequirementRequest);
    }

    public List<Field> getFields(QTestConfig qTestConfig, Long projectId, ObjectType objectType) throws Exception {
        // objectType is dereferenced for this log line, so it must not be null.
        LOG.info("Load system fields of object: #{} of project: #{}", objectType.getPath(), projectId);
        GetFieldsRequest getFieldsRequest = new GetFieldsRequest()
                .withProjectId(projectId).withObjectType(objectType);
        prepareRequest(qTestConfig, projectService, getFieldsRequest);
        return projectService.getFields(getFieldsRequest);
    }
}
