// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

/**
 * Artifact types, each with its path in the API.
 */
public enum ObjectType {
    Release("releases"), Build("builds"), Requirement("requirements"), TestCase("test-cases"),
    TestSuite("test-suites"), TestRun("test-runs"), Defect("defects");

    private final String path;

    ObjectType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
