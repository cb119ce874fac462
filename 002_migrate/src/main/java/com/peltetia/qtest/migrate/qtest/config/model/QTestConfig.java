/*
 * Holds the server URL and credentials for qTest calls, with value equality over all three fields.
 */
package com.peltetia.qtest.migrate.qtest.config.model;

import java.util.Objects;

/**
 * Server URL and login of the qTest user; equal configs share a cached token.
 */
public class QTestConfig {
    private String serverUrl;
    private String username;
    private String password;

    public QTestConfig() {
    }

    /**
     * Copies all three fields, so the copy equals the original and can then be changed without
     * touching it.
     */
    public QTestConfig(QTestConfig other) {
        this.serverUrl = other.serverUrl;
        this.username = other.username;
        this.password = other.password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QTestConfig)) {
            return false;
        }
        QTestConfig that = (QTestConfig) o;
        // The password is part of equality, so the same user with another password counts as a
        // different config. Any field may be null.
        return Objects.equals(serverUrl, that.serverUrl)
                && Objects.equals(username, that.username)
                && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, as hash-based lookups require.
        return Objects.hash(serverUrl, username, password);
    }
}
