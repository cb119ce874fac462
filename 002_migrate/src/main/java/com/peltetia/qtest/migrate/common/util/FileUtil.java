package com.peltetia.qtest.migrate.common.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * Names (not paths) of the files in the folder that end with the extension, sorted; empty when
     * the folder is null or missing.
     */
    public static List<String> scanDirectory(String location, String extension) {
        List<String> names = new ArrayList<>();
        File[] files = location == null ? null : new File(location).listFiles();
        if (files == null) {
            return names;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(extension)) {
                names.add(file.getName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * A null first part gives the second as it is.
     */
    public static String combinePaths(String first, String second) {
        return new File(first, second).getPath();
    }
}
