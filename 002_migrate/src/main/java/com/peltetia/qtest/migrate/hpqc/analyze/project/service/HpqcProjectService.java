/*
 * Lists the HPQC projects, one per .qcp file name that HpqcConfigService returns. The file name
 * without its extension serves as both id and name, and a folder of that name under the configured
 * location is the extract path.
 */
package com.peltetia.qtest.migrate.hpqc.analyze.project.service;

import com.peltetia.qtest.migrate.common.util.FileUtil;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.HpqcProject;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HpqcProjectService {

    private static final String QCP = ".qcp";

    @Autowired
    private HpqcConfigService hpqcConfigService;

    /**
     * One project per ".qcp" file in the HPQC location: "demo.qcp" gives project "demo" extracted
     * into "<location>/demo".
     */
    public List<HpqcProject> findAll() {
        String location = hpqcConfigService.getLocation();
        List<HpqcProject> projects = new ArrayList<>();
        for (String fileName : hpqcConfigService.getQcFiles()) {
            // Expects each name to end in ".qcp"; a name shorter than four characters throws
            // StringIndexOutOfBoundsException.
            String id = fileName.substring(0, fileName.length() - QCP.length());
            projects.add(new HpqcProject(id, id, FileUtil.combinePaths(location, id)));
        }
        return projects;
    }
}
