// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api.handler;

/**
 * Callback of an asynchronous call.
 */
public interface AsyncHandler<REQUEST, RESULT> {
    void onError(Exception exception);

    void onSuccess(REQUEST request, RESULT result);
}
