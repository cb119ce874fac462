/*
 * Builds the qTest requirement module tree from HPQC requirements. First a root "Requirements"
 * module is created and mapped as REQ_MODULE "0". Then every requirement row with rq_father_id >=
 * 0 becomes a task, queried in path order. A task creates a module only for a row that has
 * children or has type id 1. Before creating it, the task waits until the father's module id
 * appears in the REQ_MODULE mapping, so each child depends on its parent's task having saved
 * first. Every created module is saved under REQ_MODULE with its requirement id.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.model.Function;
import com.peltetia.qtest.migrate.common.util.ConcurrencyUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRequirementRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestProjectConnector;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;
import com.peltetia.qtest.migrate.task.model.TaskCreator;

import org.qas.qtest.api.services.project.model.Module;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportRequirementModuleService {
    private static final Logger LOG = LogUtil.getLogger();
    @Autowired
    private QTestProjectConnector qTestProjectConnector;
    @Autowired
    private MapHpqcQTestRepository mapHpqcQTestRepository;
    @Autowired
    private HpqcRequirementRepository hpqcRequirementRepository;

    public void importRequirementModules(final QTestConfig qTestConfig, final String hpqcProjectId, final long projectId) throws Exception {
        Module defaultModule = new Module().withName("Requirements").withParentId(0L);
        Module result = qTestProjectConnector.createModule(qTestConfig, projectId, defaultModule);
        // The root is saved under key "0" so that requirements whose rq_father_id is 0 can find it
        // as their parent.
        mapHpqcQTestRepository.save(hpqcProjectId, "REQ_MODULE", "0", result.getId());
        TaskCreator<DataObject> taskCreator = new TaskCreator<DataObject>() {
            @Override
            public Task create(DataObject dataObject) {
                return importRequirementModuleTask(qTestConfig, hpqcProjectId, projectId, dataObject);
            }
        };
        // Ordering by rq_req_path lists parents before their children. Since tasks may still
        // finish out of order, toModule also waits for the parent mapping.
        String query = "select * from #req where rq_father_id >= 0 order by rq_req_path asc";
        String countQuery = "select count(*) from #req where rq_father_id >= 0";
        long size = hpqcRequirementRepository.count(hpqcProjectId, countQuery);
        ExecuteRequest executeRequest = new ExecuteRequest<>()
                .setName("Import requirement modules")
                .setHpqcProjectId(hpqcProjectId)
                .setQuery(query)
                .setArguments(new Object[0])
                .setTaskCreator(taskCreator)
                .setSize(size);
        hpqcRequirementRepository.queryAndExecuteAsync(executeRequest);
    }

    private Task importRequirementModuleTask(final QTestConfig qTestConfig, final String hpqcProjectId,
                                             final long projectId, final DataObject dataObject) {
        return new Task() {
            @Override
            public String name() {
                return "Import Requirement module: " + dataObject.asString("rq_req_name");
            }

            @Override
            public void execute() throws Exception {
                importRequirementModule(hpqcProjectId, dataObject, qTestConfig, projectId);
            }
        };
    }

    /**
     * Example: a leaf requirement of type 1 still becomes a module, while a leaf of another type
     * is skipped and gets no mapping. Any requirement that is a father has children, so it always
     * passes this check.
     */
    private void importRequirementModule(String hpqcProjectId, DataObject dataObject, QTestConfig qTestConfig, long projectId) throws Exception {
        Integer hpqcRequirementId = dataObject.asInteger("rq_req_id");
        Integer requirementTypeId = dataObject.asInteger("rq_type_id");
        int numberOfChildren = hpqcRequirementRepository.countByRqFatherId(hpqcProjectId, hpqcRequirementId);
        LOG.info("The number of children of {} is {}", hpqcRequirementId, numberOfChildren);
        if (numberOfChildren > 0 || requirementTypeId == 1) {
            Module module = toModule(hpqcProjectId, dataObject);
            createQTestModule(qTestConfig, hpqcProjectId, projectId, module, hpqcRequirementId);
        }
    }

    /**
     * The parent id is the REQ_MODULE mapping of rq_father_id, read through waitUntilNotNull. The
     * module takes its name and order from the row, and rq_req_comment becomes the description
     * property.
     */
    private Module toModule(final String hpqcProjectId, DataObject dataObject) throws Exception {
        final Integer fatherId = dataObject.asInteger("rq_father_id");
        final String name = dataObject.asString("rq_req_name");
        LOG.info("Convert HpqcRequirement: {} to qTest Module.", name);
        Integer orderId = dataObject.asInteger("rq_order_id");
        String description = dataObject.asString("rq_req_comment");
        Long parentId = ConcurrencyUtil.waitUntilNotNull(new Function<Long>() {
            @Override
            public Long execute() throws Exception {
                return mapHpqcQTestRepository.findQTestId(hpqcProjectId, "REQ_MODULE", fatherId);
            }
        });
        Module module = new Module().withParentId(parentId).withName(name).withOrder(orderId);
        module.setProperty("description", description);
        return module;
    }

    /**
     * Saving the requirement id mapping right after creation is what lets this module's children
     * resolve it as their parent.
     */
    private Module createQTestModule(QTestConfig qTestConfig, String hpqcProjectId, long projectId,
                                     Module module, long itemId) throws Exception {
        Module result = qTestProjectConnector.createModule(qTestConfig, projectId, module);
        mapHpqcQTestRepository.save(hpqcProjectId, "REQ_MODULE", itemId, result.getId());
        LOG.info("Got qTest module: {}", result);
        return result;
    }
}
