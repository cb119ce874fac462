/*
 * Checks that the file named in an analyze-user form exists as a regular file inside the
 * configured HPQC location, and records any problem as an error on the fileName field.
 */
package com.peltetia.qtest.migrate.hpqc.config.validator;

import com.peltetia.qtest.migrate.common.util.FileUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.analyze.user.dto.AnalyzeUserDto;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;

import java.io.File;

import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Analyze user form validation
 */
@Component
public class AnalyzeUserDtoValidator implements Validator {
    private static Logger log = LogUtil.getLogger();

    @Autowired
    private HpqcConfigService hpqcConfigService;

    @Override
    public boolean supports(Class<?> clazz) {
        return AnalyzeUserDto.class.equals(clazz);
    }

    @Override
    public void validate(Object target, Errors errors) {
        try {
            AnalyzeUserDto analyzeUserDto = (AnalyzeUserDto) target;
            // The name is resolved against the stored location, so this check depends on an HPQC
            // config having been saved.
            String dir = FileUtil.combinePaths(hpqcConfigService.getLocation(), analyzeUserDto.getFileName());

            // An existing directory is rejected; only an existing regular file passes.
            String errorString = isFileExist(dir);
            if (errorString != null) {
                errors.rejectValue("fileName", errorString);
            }
        } catch (Exception e) {
            // Any failure, including a target that is not an AnalyzeUserDto, is logged and becomes
            // a fileName error with no code, using the exception message as the default text.
            log.info("Cannot validate data", e);
            errors.rejectValue("fileName", null, e.getMessage());
        }
    }

    /**
     * Returns null for a regular file, and otherwise a message code that tells a path that is not
     * a file apart from a missing one.
     */
    private String isFileExist(String location) {
        File dir = new File(location);
        if (dir.exists()) {
            if (dir.isFile()) {
                return null;
            }

            return "validator.hpqc.importuserdto.file.notFile";
        }

        return "validator.hpqc.importuserdto.file.notExist";
    }
}
