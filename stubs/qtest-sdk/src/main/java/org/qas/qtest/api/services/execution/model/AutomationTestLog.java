// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.execution.model;

import java.util.Date;
import java.util.List;

import org.qas.qtest.api.internal.model.QTestBaseModel;
import org.qas.qtest.api.services.attachment.model.Attachment;

public class AutomationTestLog extends QTestBaseModel<AutomationTestLog> {
    private String name;
    private String status;
    private String note;
    private String automationContent;
    private Date executionStartDate;
    private Date executionEndDate;
    private List<Attachment> attachments;

    public AutomationTestLog withName(String name) {
        this.name = name;
        return this;
    }

    public AutomationTestLog withStatus(String status) {
        this.status = status;
        return this;
    }

    public AutomationTestLog withNote(String note) {
        this.note = note;
        return this;
    }

    public AutomationTestLog withAutomationContent(String automationContent) {
        this.automationContent = automationContent;
        return this;
    }

    public AutomationTestLog withExecutionStartDate(Date executionStartDate) {
        this.executionStartDate = executionStartDate;
        return this;
    }

    public AutomationTestLog withExecutionEndDate(Date executionEndDate) {
        this.executionEndDate = executionEndDate;
        return this;
    }

    public AutomationTestLog withAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
        return this;
    }
}
