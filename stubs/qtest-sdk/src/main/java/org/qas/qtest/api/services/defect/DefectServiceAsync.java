// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.defect;

import org.qas.qtest.api.internal.model.CreateObjectCommentRequest;
import org.qas.qtest.api.services.defect.model.CreateDefectRequest;
import org.qas.qtest.api.services.defect.model.Defect;
import org.qas.qtest.api.internal.QTestService;

public interface DefectServiceAsync extends QTestService {
    Defect createDefect(CreateDefectRequest request);

    Defect addComment(CreateObjectCommentRequest request);
}
