// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.project;

import java.util.List;

import org.qas.qtest.api.internal.QTestService;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.services.project.model.CreateCustomFieldRequest;
import org.qas.qtest.api.services.project.model.CreateModuleRequest;
import org.qas.qtest.api.services.project.model.CreateProjectRequest;
import org.qas.qtest.api.services.project.model.GetFieldsRequest;
import org.qas.qtest.api.services.project.model.LinkTestCaseRequirementRequest;
import org.qas.qtest.api.services.project.model.Module;
import org.qas.qtest.api.services.project.model.Project;
import org.qas.qtest.api.services.project.model.UpdateSystemFieldRequest;

public interface ProjectServiceAsync extends QTestService {
    Project createProject(CreateProjectRequest request);

    Module createModule(CreateModuleRequest request);

    Field createCustomField(CreateCustomFieldRequest request);

    Field updateSystemField(UpdateSystemFieldRequest request);

    void linkTestCaseRequirement(LinkTestCaseRequirementRequest request);

    List<Field> getFields(GetFieldsRequest request);
}
