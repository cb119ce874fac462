/*
 * Uploads one file to qTest as an attachment on the object given by type and typeId within a
 * project. The request is built from the arguments and handed, together with the config and the
 * asynchronous attachment service, to the inherited prepareRequest before attach is called. Any
 * failure is logged with the request and rethrown to the caller.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import java.io.InputStream;

import org.qas.qtest.api.services.attachment.AttachmentServiceAsync;
import org.qas.qtest.api.services.attachment.model.Attachment;
import org.qas.qtest.api.services.attachment.model.AttachmentRequest;
import org.qas.qtest.api.services.attachment.model.AttachmentType;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestAttachmentConnector extends QtestConnector {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private AttachmentServiceAsync attachmentServiceAsync;

    public void attach(QTestConfig qTestConfig,
                       long projectId,
                       InputStream content,
                       String contentType,
                       String fileName,
                       AttachmentType type,
                       Long typeId) throws Exception {
        AttachmentRequest request = new AttachmentRequest()
                .withContent(content)
                .withContentType(contentType)
                .withFileName(fileName)
                .withProjectId(projectId)
                .withType(type)
                .withTypeId(typeId);
        // available() reports the bytes readable without blocking, which can be fewer than the
        // whole file; it is read before the upload, while the stream is still unread.
        LOG.info("Attach file {}, length: {}", request, content.available());
        try {
            prepareRequest(qTestConfig, attachmentServiceAsync, request);
            Attachment attachment = attachmentServiceAsync.attach(request);
            LOG.info("After attach file: {}-{}, result:{}", type, typeId, attachment);
        } catch (Exception ex) {
            LOG.error("Got exception when attach the file {}", request, ex);
            // The original exception is rethrown unchanged, so the caller sees the real failure.
            throw ex;
        }
    }
}
