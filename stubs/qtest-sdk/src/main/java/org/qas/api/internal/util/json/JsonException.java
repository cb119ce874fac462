// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api.internal.util.json;

public class JsonException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonException(Throwable cause) {
        super(cause);
    }
}
