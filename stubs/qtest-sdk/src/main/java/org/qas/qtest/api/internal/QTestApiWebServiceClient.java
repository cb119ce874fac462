// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.internal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.qas.api.AuthServiceException;
import org.qas.api.ClientConfiguration;
import org.qas.api.handler.AsyncHandler;
import org.qas.qtest.api.auth.BasicQTestCredentials;

/**
 * Sends JSON over HTTP to the server under "service.endpoint" (or the endpoint set later) and
 * reads its answer.
 */
public abstract class QTestApiWebServiceClient implements QTestService {
    protected static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final BasicQTestCredentials credentials;
    private final ClientConfiguration configuration;
    private final HttpClient httpClient = HttpClient.newHttpClient();
    private final ExecutorService executor;
    private volatile String endpoint;

    protected QTestApiWebServiceClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        this.credentials = credentials;
        this.configuration = configuration;
        this.endpoint = (String) configuration.getProperty("service.endpoint");
        this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.getMaxConnections()), runnable -> {
            Thread thread = new Thread(runnable, "qtest-client");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    protected <T> T send(String method, String path, Object body, Class<T> type, ApiServiceRequest request) {
        return send(method, path, body, MAPPER.constructType(type), request);
    }

    /**
     * Throws AuthServiceException on 401/403, IllegalStateException on any other non-2xx answer.
     */
    protected <T> T send(String method, String path, Object body, JavaType type, ApiServiceRequest request) {
        try {
            String url = endpoint.contains("://") ? endpoint : configuration.getProtocol() + "://" + endpoint;
            HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(url.replaceAll("/+$", "") + path))
                    .header("Content-Type", "application/json")
                    .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
                            : HttpRequest.BodyPublishers.ofByteArray(MAPPER.writeValueAsBytes(body)));
            BasicQTestCredentials callCredentials = request.getCredentials() != null ? request.getCredentials() : credentials;
            String token = callCredentials == null ? null : callCredentials.getToken();
            if (token != null) {
                builder.header("Authorization", token.toLowerCase().startsWith("bearer ") ? token : "bearer " + token);
            }
            HttpResponse<String> response = httpClient.send(builder.build(), HttpResponse.BodyHandlers.ofString());
            int status = response.statusCode();
            if (status == 401 || status == 403) {
                throw new AuthServiceException("HTTP " + status + " from " + method + " " + path + ": " + response.body());
            }
            if (status / 100 != 2) {
                throw new IllegalStateException("HTTP " + status + " from " + method + " " + path + ": " + response.body());
            }
            return response.body().isEmpty() ? null : MAPPER.readValue(response.body(), type);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(ex);
        }
    }

    protected <REQUEST, RESULT> Future<RESULT> submit(REQUEST request, Callable<RESULT> call,
                                                      AsyncHandler<REQUEST, RESULT> handler) {
        return executor.submit(() -> {
            try {
                RESULT result = call.call();
                handler.onSuccess(request, result);
                return result;
            } catch (Exception ex) {
                handler.onError(ex);
                throw ex;
            }
        });
    }

    /**
     * Stops taking calls and waits for the pending ones.
     */
    public void shutdown() {
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.MINUTES);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
