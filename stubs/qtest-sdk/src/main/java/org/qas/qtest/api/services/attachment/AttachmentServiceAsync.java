// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.attachment;

import org.qas.qtest.api.services.attachment.model.Attachment;
import org.qas.qtest.api.services.attachment.model.AttachmentRequest;
import org.qas.qtest.api.internal.QTestService;

public interface AttachmentServiceAsync extends QTestService {
    Attachment attach(AttachmentRequest request);
}
