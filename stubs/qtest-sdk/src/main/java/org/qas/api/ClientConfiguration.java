// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api;

import java.util.HashMap;
import java.util.Map;

import org.qas.api.http.Protocol;

/**
 * Client settings: protocol, connection pool size, retries and free properties such as
 * "service.endpoint".
 */
public class ClientConfiguration {
    private Protocol protocol = Protocol.HTTP;
    private int maxConnections = 10;
    private int maxErrorRetry = 3;
    private final Map<String, Object> properties = new HashMap<>();

    public ClientConfiguration withProtocol(Protocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public ClientConfiguration withMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
        return this;
    }

    public ClientConfiguration withMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
        return this;
    }

    public ClientConfiguration withProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public int getMaxConnections() {
        return maxConnections;
    }

}
