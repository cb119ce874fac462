/*
 * Signs outgoing API calls for subclasses. prepareRequest asks the injected login connector for a
 * token for the given config and throws AuthenticateException when none comes back. Otherwise it
 * points the service at the config's server URL and attaches the token to the request as
 * credentials.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.exceptions.AuthenticateException;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import java.util.concurrent.ExecutionException;

import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.ApiServiceRequest;
import org.qas.qtest.api.internal.QTestService;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the connectors: points the service at the configured server and signs the request with
 * the config's cached token.
 */
public abstract class QtestConnector {

    @Autowired
    private QTestLoginConnector qTestLoginConnector;

    protected void prepareRequest(QTestConfig qTestConfig, QTestService service, ApiServiceRequest request)
            throws AuthenticateException, ExecutionException {
        String token = qTestLoginConnector.getAuthenticationToken(qTestConfig);
        // A null token is how the login connector reports a failed login; the message names the
        // server and user but not the password.
        if (null == token) {
            throw new AuthenticateException(String.format("Cannot get access token, server: %s, user: %s",
                    qTestConfig.getServerUrl(), qTestConfig.getUsername()));
        }
        service.setEndpoint(qTestConfig.getServerUrl());
        request.setCredentials(new BasicQTestCredentials(token));
    }
}
