/*
 * Checked failure of authentication, built either from a message or from a cause.
 */
package com.peltetia.qtest.migrate.common.exceptions;

public class AuthenticateException extends Exception {

    public AuthenticateException(String message) {
        super(message);
    }

    public AuthenticateException(Throwable cause) {
        super(cause);
    }
}
