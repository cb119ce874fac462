// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.design;

import org.qas.qtest.api.services.design.model.CreateTestCaseRequest;
import org.qas.qtest.api.services.design.model.GetTestCaseRequest;
import org.qas.qtest.api.services.design.model.TestCase;
import org.qas.qtest.api.internal.QTestService;

public interface TestDesignServiceAsync extends QTestService {
    TestCase createTestCase(CreateTestCaseRequest request);

    TestCase getTestCase(GetTestCaseRequest request);
}
