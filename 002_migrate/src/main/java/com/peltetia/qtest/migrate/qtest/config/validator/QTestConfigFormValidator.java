/*
 * Validates the qTest config form: username, password and serverUrl are rejected when empty, then
 * the submitted credentials are tried against the server through QTestLoginConnector, and a failed
 * login adds a global error.
 */
package com.peltetia.qtest.migrate.qtest.config.validator;

import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestLoginConnector;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;

@Component
public class QTestConfigFormValidator implements Validator {

    @Autowired
    private QTestLoginConnector qTestLoginConnector;

    @Override
    public boolean supports(Class<?> clazz) {
        // Uses equals, so subclasses of QTestConfig are not supported.
        return QTestConfig.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        ValidationUtils.rejectIfEmpty(errors, "username", "validator.qtest.config.username");
        ValidationUtils.rejectIfEmpty(errors, "password", "validator.qtest.config.password");
        ValidationUtils.rejectIfEmpty(errors, "serverUrl", "validator.qtest.config.serverUrl");
        QTestConfig qTestConfig = (QTestConfig) target;
        // Runs even when a required field was already rejected, so an empty form also triggers a
        // login attempt and adds a second, global error.
        if (!qTestLoginConnector.testConnection(qTestConfig)) {
            errors.reject("validator.qtest.config.authenticateError");
        }
    }
}
