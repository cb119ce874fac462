/*
 * Checks that an HpqcConfig form names a location that exists and is a directory, and records
 * failures on the location field.
 */
package com.peltetia.qtest.migrate.hpqc.config.validator;

import com.google.common.base.Strings;
import com.peltetia.qtest.migrate.hpqc.config.model.HpqcConfig;

import java.io.File;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * HpqcConfig Validation
 */
public class HpqcConfigFormValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return HpqcConfig.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        HpqcConfig hpqcConfig = (HpqcConfig) target;
        if (Strings.isNullOrEmpty(hpqcConfig.getLocation())) {
            errors.rejectValue("location", "validator.hpqc.config.location.empty");
            // Returning here keeps an empty location from reaching the File check and collecting a
            // second error.
            return;
        }

        String errorString = isDirectoryExist(hpqcConfig.getLocation());
        if (errorString != null) {
            errors.rejectValue("location", errorString);
        }
    }

    /**
     * Returns null for an existing directory, a notDir code when the path exists but is something
     * else such as a file, and a notExist code otherwise.
     */
    private String isDirectoryExist(String location) {
        File dir = new File(location);
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return null;
            }

            return "validator.hpqc.config.location.notDir";
        }

        return "validator.hpqc.config.location.notExist";
    }
}
