// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal;

import org.qas.qtest.api.auth.BasicQTestCredentials;

/**
 * Base of every request: credentials that take the place of the client's own for this call.
 */
public abstract class ApiServiceRequest {
    private BasicQTestCredentials credentials;

    public BasicQTestCredentials getCredentials() {
        return credentials;
    }

    public void setCredentials(BasicQTestCredentials credentials) {
        this.credentials = credentials;
    }
}
