// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project;

import java.util.List;

import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.services.project.model.CreateCustomFieldRequest;
import org.qas.qtest.api.services.project.model.CreateModuleRequest;
import org.qas.qtest.api.services.project.model.CreateProjectRequest;
import org.qas.qtest.api.services.project.model.GetFieldsRequest;
import org.qas.qtest.api.services.project.model.LinkTestCaseRequirementRequest;
import org.qas.qtest.api.services.project.model.Module;
import org.qas.qtest.api.services.project.model.Project;
import org.qas.qtest.api.services.project.model.UpdateSystemFieldRequest;

public class ProjectServiceAsyncClient extends QTestApiWebServiceClient implements ProjectServiceAsync {

    public ProjectServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public Project createProject(CreateProjectRequest request) {
        return send("POST", "/api/v3/projects", request.getProject(), Project.class, request);
    }

    @Override
    public Module createModule(CreateModuleRequest request) {
        request.getModule().withParentId(request.getParentId());
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/modules", request.getModule(),
                Module.class, request);
    }

    @Override
    public Field createCustomField(CreateCustomFieldRequest request) {
        return send("POST", fieldsPath(request.getProjectId(), request.getFieldType().getPath()), request.getField(),
                Field.class, request);
    }

    @Override
    public Field updateSystemField(UpdateSystemFieldRequest request) {
        return send("PUT", fieldsPath(request.getProjectId(), request.getObjectType().getPath()) + "/" + request.getFieldId(),
                request.getField(), Field.class, request);
    }

    @Override
    public void linkTestCaseRequirement(LinkTestCaseRequirementRequest request) {
        send("POST", "/api/v3/projects/" + request.getProjectId() + "/requirements/" + request.getRequirementId()
                + "/test-cases", java.util.Collections.singletonMap("testCaseIds", request.getTestCaseIds()), Object.class, request);
    }

    @Override
    public List<Field> getFields(GetFieldsRequest request) {
        return send("GET", fieldsPath(request.getProjectId(), request.getObjectType().getPath()), null,
                MAPPER.getTypeFactory().constructCollectionType(List.class, Field.class), request);
    }

    private static String fieldsPath(Long projectId, String typePath) {
        return "/api/v3/projects/" + projectId + "/settings/" + typePath + "/fields";
    }
}
