/*
 * Wraps the qTest test design service for reading and creating test cases. Each method builds a
 * request for the project, logs it at info level, passes it with the given config to the inherited
 * prepareRequest, and only then calls the service.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import org.qas.qtest.api.services.design.TestDesignServiceAsync;
import org.qas.qtest.api.services.design.model.CreateTestCaseRequest;
import org.qas.qtest.api.services.design.model.GetTestCaseRequest;
import org.qas.qtest.api.services.design.model.TestCase;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestTestCaseConnector extends QtestConnector {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private TestDesignServiceAsync testDesignService;

    /**
     * testCaseId is boxed, while projectId is a primitive long.
     */
    public TestCase getTestCase(QTestConfig qTestConfig, long projectId, Long testCaseId) throws Exception {
        GetTestCaseRequest request = new GetTestCaseRequest()
                .withProjectId(projectId)
                .withTestCaseId(testCaseId);
        LOG.info("Get test case: {}", request);
        prepareRequest(qTestConfig, testDesignService, request);
        return testDesignService.getTestCase(request);
    }

    public TestCase createTestCase(QTestConfig qTestConfig, long projectId, TestCase testCase) throws Exception {
        CreateTestCaseRequest request = new CreateTestCaseRequest()
                .withProjectId(projectId)
                .withTestCase(testCase);
        LOG.info("Create test case: {}", request);
        prepareRequest(qTestConfig, testDesignService, request);
        // The result carries the id the server assigned, which ImportTestCaseService records as
        // the qTest side of the mapping.
        TestCase res = testDesignService.createTestCase(request);
        // The response is logged as JSON at debug level; the request was logged at info level.
        LOG.debug("Test case created: {}", JsonUtils.toJson(res));
        return res;
    }
}
