package com.peltetia.qtest.migrate.hpqc.parser.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

import org.springframework.stereotype.Service;

/**
 * Reads attachment files of an extracted HPQC export.
 */
@Service
public class AttachmentParser {

    /**
     * Guessed from the file name; "application/octet-stream" when unknown.
     */
    public String getContentType(String fileName) {
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        return contentType == null ? "application/octet-stream" : contentType;
    }

    /**
     * The file under the extract path, or null when there is no such file.
     */
    public InputStream getContent(String extractPath, String relativePath) throws IOException {
        File file = new File(extractPath, relativePath);
        return file.isFile() ? new FileInputStream(file) : null;
    }
}
