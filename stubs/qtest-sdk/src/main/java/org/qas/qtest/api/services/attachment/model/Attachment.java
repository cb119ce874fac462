// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.attachment.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import org.qas.qtest.api.internal.model.QTestBaseModel;

public class Attachment extends QTestBaseModel<Attachment> {
    private Long id;
    private String name;
    private String contentType;
    private byte[] data;

    public Attachment withName(String name) {
        this.name = name;
        return this;
    }

    public Attachment withContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /** Reads the whole stream; the bytes travel as base64 in JSON. */
    public Attachment withData(InputStream data) {
        try {
            this.data = data.readAllBytes();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return this;
    }
}
