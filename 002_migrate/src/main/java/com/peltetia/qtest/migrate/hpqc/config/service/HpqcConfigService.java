/*
 * Keeps the HPQC export location as a stored config row and scans that location for files.
 * createOrUpdateConfig replaces the stored row and getHpqcConfig reads it back. The file lookups
 * all go through getLocation, so they depend on a config having been saved first.
 */
package com.peltetia.qtest.migrate.hpqc.config.service;

import com.peltetia.qtest.migrate.common.util.FileUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.config.model.HpqcConfig;
import com.peltetia.qtest.migrate.hpqc.config.repository.HpqcConfigRepository;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

/**
 * HPQC config manage service
 */
@Configuration
@Service
public class HpqcConfigService {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private HpqcConfigRepository hpqcConfigRepository;

    public HpqcConfig createOrUpdateConfig(HpqcConfig hpqcConfig) {
        // Deleting every row before saving keeps this service's reads pointed at the config just
        // written.
        hpqcConfigRepository.deleteAll();
        return hpqcConfigRepository.save(hpqcConfig);
    }

    public HpqcConfig getHpqcConfig() {
        List<HpqcConfig> listConfig = hpqcConfigRepository.findAll();
        HpqcConfig hpqcConfig = null;
        // With no rows the result stays null, and getLocation then returns null as well.
        if (CollectionUtils.isNotEmpty(listConfig)) {
            hpqcConfig = listConfig.get(0);
        }
        LOG.info("Get hpqc config {}", hpqcConfig);
        return hpqcConfig;
    }

    public String getLocation() {
        HpqcConfig hpqcConfig = getHpqcConfig();
        if (hpqcConfig != null) {
            return hpqcConfig.getLocation();
        }

        return null;
    }

    public List<String> getQcFiles() {
        String location = getLocation();

        return FileUtil.scanDirectory(location, ".qcp");
    }

    public String getUserFile() {
        String location = getLocation();
        List<String> fileNames = FileUtil.scanDirectory(location, ".csv");
        if (CollectionUtils.isNotEmpty(fileNames)) {
            // Only the first .csv in scan order is used, and an empty string rather than null is
            // returned when none is found.
            return fileNames.get(0);
        }

        return "";
    }
}
