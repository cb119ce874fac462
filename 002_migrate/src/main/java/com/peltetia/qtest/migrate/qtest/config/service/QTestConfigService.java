/*
 * Keeps one qTest connection config in the repository: saving removes every stored row before
 * inserting the new one, and reading takes the first row found.
 */
package com.peltetia.qtest.migrate.qtest.config.service;

import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.config.repository.QTestConfigRepository;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class QTestConfigService {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private QTestConfigRepository qTestConfigRepository;

    public QTestConfig createOrUpdateConfig(QTestConfig qTestConfig) {
        // Deleting first makes a save replace the stored config instead of adding a second row
        // beside it.
        qTestConfigRepository.deleteAll();
        return qTestConfigRepository.save(qTestConfig);
    }

    public QTestConfig getQTestConfig() {
        List<QTestConfig> listConfig = qTestConfigRepository.findAll();
        QTestConfig qTestConfig = null;
        // An empty table gives null, which the controller turns into a blank form.
        if (CollectionUtils.isNotEmpty(listConfig)) {
            qTestConfig = listConfig.get(0);
        }
        LOG.info("Get qTest config, server: {}, user: {}",
                null == qTestConfig ? null : qTestConfig.getServerUrl(),
                null == qTestConfig ? null : qTestConfig.getUsername());
        return qTestConfig;
    }
}
