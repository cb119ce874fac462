/*
 * Wraps the qTest test plan service for creating releases and builds. It follows the same build,
 * log, prepare and call sequence as the other connectors and returns the created objects as the
 * server sends them back.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import org.qas.qtest.api.services.plan.TestPlanServiceAsync;
import org.qas.qtest.api.services.plan.model.Build;
import org.qas.qtest.api.services.plan.model.CreateBuildRequest;
import org.qas.qtest.api.services.plan.model.CreateReleaseRequest;
import org.qas.qtest.api.services.plan.model.Release;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestTestPlanConnector extends QtestConnector {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private TestPlanServiceAsync testPlanService;

    public Release createRelease(QTestConfig qTestConfig, long projectId, Release release) throws Exception {
        CreateReleaseRequest request = new CreateReleaseRequest()
                .withProjectId(projectId)
                .withRelease(release);
        LOG.info("Create release: {}", request);
        prepareRequest(qTestConfig, testPlanService, request);
        // The returned release carries the id that createBuild later needs as its releaseId.
        Release res = testPlanService.createRelease(request);
        LOG.debug("Release created: {}", JsonUtils.toJson(res));
        return res;
    }

    /**
     * releaseId places the build under a release. ImportService runs the build step only after the
     * release step's tasks have finished.
     */
    public Build createBuild(QTestConfig qTestConfig, long projectId, Long releaseId, Build build) throws Exception {
        CreateBuildRequest request = new CreateBuildRequest()
                .withProjectId(projectId)
                .withReleaseId(releaseId)
                .withBuild(build);
        LOG.info("Create build: {}", request);
        prepareRequest(qTestConfig, testPlanService, request);
        Build res = testPlanService.createBuild(request);
        LOG.debug("Build created: {}", JsonUtils.toJson(res));
        return res;
    }
}
