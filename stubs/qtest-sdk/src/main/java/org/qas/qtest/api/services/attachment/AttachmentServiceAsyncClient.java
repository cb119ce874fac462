// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.attachment;

import org.qas.qtest.api.services.attachment.model.Attachment;
import org.qas.qtest.api.services.attachment.model.AttachmentRequest;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;

public class AttachmentServiceAsyncClient extends QTestApiWebServiceClient implements AttachmentServiceAsync {

    public AttachmentServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public Attachment attach(AttachmentRequest request) {
        Attachment attachment = new Attachment().withName(request.getFileName())
                .withContentType(request.getContentType()).withData(request.getContent());
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/" + request.getType().getPath() + "/"
                + request.getTypeId() + "/attachments", attachment, Attachment.class, request);
    }
}
