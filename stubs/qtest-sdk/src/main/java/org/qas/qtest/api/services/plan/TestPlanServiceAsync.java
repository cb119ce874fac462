// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.plan;

import org.qas.qtest.api.services.plan.model.Build;
import org.qas.qtest.api.services.plan.model.CreateBuildRequest;
import org.qas.qtest.api.services.plan.model.CreateReleaseRequest;
import org.qas.qtest.api.services.plan.model.Release;
import org.qas.qtest.api.internal.QTestService;

public interface TestPlanServiceAsync extends QTestService {
    Release createRelease(CreateReleaseRequest request);

    Build createBuild(CreateBuildRequest request);
}
