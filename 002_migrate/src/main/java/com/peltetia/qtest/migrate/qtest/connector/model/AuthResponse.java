/*
 * Jackson binds the access_token member of the JSON token response into accessToken.
 */
package com.peltetia.qtest.migrate.qtest.connector.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Answer of /oauth/token.
 */
public class AuthResponse {
    @JsonProperty("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
