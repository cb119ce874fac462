// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan;

import org.qas.qtest.api.services.plan.model.Build;
import org.qas.qtest.api.services.plan.model.CreateBuildRequest;
import org.qas.qtest.api.services.plan.model.CreateReleaseRequest;
import org.qas.qtest.api.services.plan.model.Release;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;

public class TestPlanServiceAsyncClient extends QTestApiWebServiceClient implements TestPlanServiceAsync {

    public TestPlanServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public Release createRelease(CreateReleaseRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/releases", request.getRelease(),
                Release.class, request);
    }

    @Override
    public Build createBuild(CreateBuildRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/releases/" + request.getReleaseId()
                + "/builds", request.getBuild(), Build.class, request);
    }
}
