// Stand-in of the test-management client library: only the members the project calls.
package org.qas.qtest.api.services.defect;

import java.util.Collections;

import org.qas.qtest.api.internal.model.CreateObjectCommentRequest;
import org.qas.qtest.api.services.defect.model.CreateDefectRequest;
import org.qas.qtest.api.services.defect.model.Defect;
import org.qas.api.ClientConfiguration;
import org.qas.qtest.api.auth.BasicQTestCredentials;
import org.qas.qtest.api.internal.QTestApiWebServiceClient;

public class DefectServiceAsyncClient extends QTestApiWebServiceClient implements DefectServiceAsync {

    public DefectServiceAsyncClient(BasicQTestCredentials credentials, ClientConfiguration configuration) {
        super(credentials, configuration);
    }

    @Override
    public Defect createDefect(CreateDefectRequest request) {
        return send("POST", "/api/v3/projects/" + request.getProjectId() + "/defects", request.getDefect(),
                Defect.class, request);
    }

    @Override
    public Defect addComment(CreateObjectCommentRequest request) {
        return send("POST", request.getPath(), Collections.singletonMap("content", request.getComment()),
                Defect.class, request);
    }
}
