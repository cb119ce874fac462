/*
 * Looks up a user's email in a comma-separated users file under the HPQC location, reading the
 * file afresh on every call.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.util.FileUtil;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportUserToProjectService {

    @Autowired
    private HpqcConfigService hpqcConfigService;

    /**
     * Reads the users file of the HPQC location, lines "username,email"; user names match
     * case-insensitively. Null when there is no file or no such user.
     */
    public String findEmailByUsername(String username) throws IOException {
        String userFile = hpqcConfigService.getUserFile();
        if (Strings.isNullOrEmpty(userFile)) {
            return null;
        }
        // Read whole as UTF-8. A configured path that doesn't exist makes Files.readAllLines throw
        // an IOException; it does not return null.
        for (String line : Files.readAllLines(Paths.get(FileUtil.combinePaths(hpqcConfigService.getLocation(), userFile)),
                StandardCharsets.UTF_8)) {
            // Only the first two columns are used, both trimmed. Lines without a comma are
            // skipped, and the first matching line wins.
            String[] columns = line.split(",");
            if (columns.length > 1 && columns[0].trim().equalsIgnoreCase(username)) {
                return columns[1].trim();
            }
        }
        return null;
    }
}
