// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.auth;

/**
 * An API token, sent as "Authorization: bearer <token>".
 */
public class BasicQTestCredentials {
    private final String token;

    public BasicQTestCredentials(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
