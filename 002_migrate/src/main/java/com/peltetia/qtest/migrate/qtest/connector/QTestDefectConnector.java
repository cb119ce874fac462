/*
 * Creates qTest defects in a project and adds comments to them, passing the config, the defect
 * service and each request to the inherited prepareRequest before calling the service. The two
 * operations handle failure differently: createDefect logs the exception and rethrows it, while
 * addComment logs it and returns null, so a failed comment does not stop the caller.
 */
package com.peltetia.qtest.migrate.qtest.connector;

import com.peltetia.qtest.migrate.common.util.JsonUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;

import org.qas.qtest.api.internal.model.CreateObjectCommentRequest;
import org.qas.qtest.api.internal.model.ObjectType;
import org.qas.qtest.api.services.defect.DefectServiceAsync;
import org.qas.qtest.api.services.defect.model.CreateDefectRequest;
import org.qas.qtest.api.services.defect.model.Defect;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestDefectConnector extends QtestConnector  {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private DefectServiceAsync defectServiceAsync;

    public Defect createDefect(QTestConfig qTestConfig, long projectId, Defect defect) throws Exception {
        final CreateDefectRequest createDefectRequest = new CreateDefectRequest()
                .withDefect(defect)
                .withProjectId(projectId);
        // Logged at info before the call, so the request appears in the log even when creation
        // fails.
        LOG.info("Create defect: {}", createDefectRequest);
        try {
            prepareRequest(qTestConfig, defectServiceAsync, createDefectRequest);
            Defect res = defectServiceAsync.createDefect(createDefectRequest);
            LOG.debug("Created defect:{}", JsonUtils.toJson(res));
            return res;
        } catch (Exception e) {
            // Logged and rethrown as is, so the caller still receives the original exception.
            LOG.error("Error while migrate defect", e);
            throw e;
        }
    }

    public Defect addComment(QTestConfig qTestConfig,
                             long projectId,
                             long defectId,
                             String comment) throws Exception {
        CreateObjectCommentRequest commentRequest = new CreateObjectCommentRequest()
                .withProjectId(projectId)
                .withObjectType(ObjectType.Defect)
                .withObjectId(defectId)
                .withComment(comment);
        LOG.info("Adding comment to defect: #{}, {}", defectId, commentRequest);
        try {
            prepareRequest(qTestConfig, defectServiceAsync, commentRequest);
            // On success the service's Defect result is returned; on any exception control passes
            // to the catch and the method ends with null.
            return defectServiceAsync.addComment(commentRequest);
        } catch (Exception ex) {
            LOG.error("We could not add comment to defect [" + defectId
                    + "], we will ignore this comment defect.", ex);
        }
        return null;
    }

}
