/*
 * Immutable pair of an HTTP status code and body text. The constructor checks neither, so both may
 * be null, and toString prints both.
 */
package com.peltetia.qtest.migrate.common.model;

/**
 * Status code and body of an HTTP answer.
 */
public class ResponseEntity {
    private final Integer statusCode;
    private final String body;

    public ResponseEntity(Integer statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ResponseEntity{statusCode=" + statusCode + ", body=" + body + "}";
    }
}
