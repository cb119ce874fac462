// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api.http;

public enum Protocol {
    HTTP, HTTPS;

    @Override
    public String toString() {
        return name().toLowerCase();
    }
}
