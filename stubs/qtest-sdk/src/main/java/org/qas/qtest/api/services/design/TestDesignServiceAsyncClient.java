// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.design;

import org.qas.qtest.api.services.design.model.CreateTestCaseRequest;
import org.qas.qtest.api.services.design.model.GetTestCaseRequest;
import org.qas.qtest.api.services.design.model.TestCase;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;

public class TestDesignServiceAsyncClient extends QTestApiWebServiceClient implements TestDesignServiceAsync {

    public TestDesignServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public TestCase createTestCase(CreateTestCaseRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/test-cases", request.getTestCase(),
                TestCase.class, request);
    }

    @Override
    public TestCase getTestCase(GetTestCaseRequest request) {
        return send("GET", "/api/v3/projects/" + request.getProjectId() + "/test-cases/" + request.getTestCaseId(),
                null, TestCase.class, request);
    }
}
