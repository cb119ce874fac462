// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import java.util.Date;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.qas.qtest.api.internal.model.QTestBaseModel;

public class TestLog extends QTestBaseModel<TestLog> {
    private Long id;
    /** Sent only: the answer to an automation log carries its status as text. */
    @JsonProperty(access = JsonProperty.Access.READ_ONLY)
    private Long status;
    private String note;
    private Date executionStartDate;
    private Date executionEndDate;
    private List<TestStepLog> testStepLogs;

    public Long getId() {
        return id;
    }

    public TestLog withStatus(Long status) {
        this.status = status;
        return this;
    }

    public TestLog withNote(String note) {
        this.note = note;
        return this;
    }

    public TestLog withExecutionStartDate(Date executionStartDate) {
        this.executionStartDate = executionStartDate;
        return this;
    }

    public TestLog withExecutionEndDate(Date executionEndDate) {
        this.executionEndDate = executionEndDate;
        return this;
    }

    public List<TestStepLog> getTestStepLogs() {
        return testStepLogs;
    }

    public TestLog withTestStepLogs(List<TestStepLog> testStepLogs) {
        this.testStepLogs = testStepLogs;
        return this;
    }
}
