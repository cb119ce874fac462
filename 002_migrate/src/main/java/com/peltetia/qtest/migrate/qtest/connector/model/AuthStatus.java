package com.peltetia.qtest.migrate.qtest.connector.model;

/**
 * Answer of /oauth/status; only its presence is checked.
 */
public class AuthStatus {
}
