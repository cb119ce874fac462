// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api;

/**
 * Raised when the server refuses the call's credentials (HTTP 401 or 403).
 */
public class AuthServiceException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public AuthServiceException(String message) {
        super(message);
    }
}
