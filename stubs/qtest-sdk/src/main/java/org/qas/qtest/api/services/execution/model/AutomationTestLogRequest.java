// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import org.qas.qtest.api.internal.ApiServiceRequest;

public class AutomationTestLogRequest extends ApiServiceRequest {
    private Long projectId;
    private Long testRunId;
    private AutomationTestLog automationTestLog;

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public Long getTestRunId() {
        return testRunId;
    }

    public AutomationTestLogRequest withTestRunId(Long testRunId) {
        this.testRunId = testRunId;
        return this;
    }

    public AutomationTestLog getAutomationTestLog() {
        return automationTestLog;
    }

    public AutomationTestLogRequest withAutomationTestLog(AutomationTestLog automationTestLog) {
        this.automationTestLog = automationTestLog;
        return this;
    }

    @Override
    public String toString() {
        return "AutomationTestLogRequest{projectId=" + projectId + ", testRunId=" + testRunId + "}";
    }
}
