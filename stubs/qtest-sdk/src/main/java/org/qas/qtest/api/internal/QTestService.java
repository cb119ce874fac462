// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal;

/**
 * Common part of the service clients: the server they talk to.
 */
public interface QTestService {
    void setEndpoint(String endpoint);
}
