// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.attachment.model;

/**
 * Objects that take attachments, each with its path in the API.
 */
public enum AttachmentType {
    REQUIREMENT("requirements"), TESTCASE("test-cases"), TESTSTEP("test-steps"), DEFECT("defects"),
    RELEASE("releases"), BUILD("builds"), TESTLOG("test-logs");

    private final String path;

    AttachmentType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
