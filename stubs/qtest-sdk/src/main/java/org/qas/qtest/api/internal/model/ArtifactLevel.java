// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal.model;

/**
 * Where a test run is created: at project root or under a test suite.
 */
public enum ArtifactLevel {
    ROOT("root"), TEST_SUITE("test-suite");

    private final String type;

    ArtifactLevel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
