/*
 * Sends one GET or POST through a new Apache HttpClient and returns the status code with the body
 * read as UTF-8 text. Both public methods build the request and hand it to execute. execute sets
 * the headers, runs the call and closes both the response and the client in try-with-resources, so
 * no connection outlives the call.
 */
package com.peltetia.qtest.migrate.common.util;

import com.peltetia.qtest.migrate.common.model.ResponseEntity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * Plain HTTP calls answering status code and body; a failed connection raises
 * UncheckedIOException.
 */
public final class RestUtils {

    private RestUtils() {
    }

    public static ResponseEntity post(String url, Map<String, String> headers, HttpEntity entity) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        return execute(post, headers);
    }

    public static ResponseEntity get(String url, Map<String, String> headers) {
        return execute(new HttpGet(url), headers);
    }

    private static ResponseEntity execute(HttpRequestBase request, Map<String, String> headers) {
        // The headers map must not be null, since forEach is called on it directly. Each entry
        // goes through setHeader, which replaces any earlier header of the same name rather than
        // adding a second one.
        headers.forEach(request::setHeader);
        try (CloseableHttpClient client = HttpClients.createDefault();
             CloseableHttpResponse response = client.execute(request)) {
            HttpEntity body = response.getEntity();
            // A response without an entity gives a null body, not an empty string.
            return new ResponseEntity(response.getStatusLine().getStatusCode(),
                    body == null ? null : EntityUtils.toString(body, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
