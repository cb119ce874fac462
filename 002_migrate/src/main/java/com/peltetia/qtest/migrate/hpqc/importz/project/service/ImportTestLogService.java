/*
 * Turns HPQC runs into qTest test logs. It lists the project's test instance ids from the run
 * repository and queues one task per instance on the shared executor. Each task finds the
 * instance's qTest test run through the id mapping, builds a log with step logs from each run's
 * steps, submits it, records the mappings and then links defects. Statuses are resolved through
 * QtestFieldStore, which ImportService fills before this step. Because the work is queued, the
 * public method returns before any log exists, and callers wait on the executor.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRunRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRunStepRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestLoginConnector;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestExecutionConnector;
import com.peltetia.qtest.migrate.task.execute.TaskExecutorTemplate;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;
import com.peltetia.qtest.migrate.task.model.TaskCreator;

import java.util.ArrayList;
import java.util.List;

import org.qas.qtest.api.services.execution.model.TestLog;
import org.qas.qtest.api.services.execution.model.TestStepLog;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Imports the HPQC runs of each test instance as test logs of the instance's qTest test run, so
 * test runs must be imported first. Runs are mapped under "RUN" and steps under "STEP", both to
 * the created test log, where their attachments go.
 */
@Service
public class ImportTestLogService {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private HpqcRunRepository runRepository;

    @Autowired
    private HpqcRunStepRepository runStepRepository;

    @Autowired
    private MapHpqcQTestRepository mappingRepository;

    @Autowired
    private QTestTestExecutionConnector testExecutionConnector;

    @Autowired
    private QTestLoginConnector qTestLoginConnector;

    @Autowired
    private ImportDefectLinkService importDefectLinkService;

    @Autowired
    private TaskExecutorTemplate taskExecutorTemplate;

    /**
     * One task per test instance, so the runs of an instance are submitted one after another.
     */
    public void importTestLogs(final QTestConfig qTestConfig, final ImportConfig importConfig) {
        final String hpqcProjectId = importConfig.getHpqcProjectId();
        // The size of this list is passed to the request as its task count.
        final List<Integer> testInstanceIds = runRepository.findAllTestInstances(hpqcProjectId);
        // The configs and the id are final so the anonymous task classes can capture them.
        final TaskCreator<Integer> taskCreator = new TaskCreator<Integer>() {
            @Override
            public Task create(final Integer testInstanceId) {
                return new Task() {
                    @Override
                    public String name() {
                        return "Import test logs of test instance [" + testInstanceId + "]";
                    }

                    @Override
                    public void execute() throws Exception {
                        importTestLogs(qTestConfig, importConfig, testInstanceId);
                    }
                };
            }
        };
        final ExecuteRequest<Integer> executeRequest = new ExecuteRequest<Integer>("Import test logs")
                .setHpqcProjectId(hpqcProjectId)
                .setSize(testInstanceIds.size())
                .setTaskCreator(taskCreator);
        // Returns at once. ImportService waits on awaitCompletion before it imports attachments.
        taskExecutorTemplate.executeAsync(executeRequest, testInstanceIds);
    }

    private void importTestLogs(QTestConfig qTestConfig, ImportConfig importConfig, Integer testInstanceId)
            throws Exception {
        String hpqcProjectId = importConfig.getHpqcProjectId();
        // A test instance maps to a test run under TESTCYCL. A null means no run was recorded for
        // this instance, so its runs are skipped with a warning instead of failing the task.
        Long testRunId = mappingRepository.findQTestId(hpqcProjectId, "TESTCYCL", testInstanceId);
        if (null == testRunId) {
            LOG.warn("Reject import test logs, due to test instance {} has no test run", testInstanceId);
            return;
        }
        // Runs are submitted in the order the repository returns them, one call at a time within
        // this task.
        for (DataObject run : runRepository.findByTestInstance(hpqcProjectId, testInstanceId)) {
            importTestLog(qTestConfig, importConfig, testRunId, run);
        }
    }

    /**
     * Step logs are ordered from 1 in HPQC step order, whatever order HPQC starts from.
     */
    private void importTestLog(QTestConfig qTestConfig, ImportConfig importConfig, Long testRunId, DataObject run)
            throws Exception {
        String hpqcProjectId = importConfig.getHpqcProjectId();
        Integer runId = run.asInteger("rn_run_id");
        // Steps are loaded once and used twice: for the step logs and for the STEP mappings after
        // the submit.
        List<DataObject> steps = runStepRepository.findTestStepLogOfTestRun(hpqcProjectId, runId);
        List<TestStepLog> testStepLogs = new ArrayList<>();
        for (DataObject step : steps) {
            testStepLogs.add(new TestStepLog()
                    .withOrder(testStepLogs.size() + 1)
                    .withDescription(step.asString("st_description"))
                    .withExpectedResult(step.asString("st_expected"))
                    .withActualResult(step.asString("st_actual"))
                    .withStatus(resolveStatus(hpqcProjectId, step.asString("st_status"))));
        }
        // Start and end dates both come from rn_execution_date, so each log has no duration.
        TestLog testLog = new TestLog()
                .withStatus(resolveStatus(hpqcProjectId, run.asString("rn_status")))
                .withNote(run.asString("rn_comments"))
                .withExecutionStartDate(run.asDate("rn_execution_date"))
                .withExecutionEndDate(run.asDate("rn_execution_date"))
                .withTestStepLogs(testStepLogs);
        // resolveQTestConfig gets the tester name and the import config. Its result is used only
        // for the submit; defect linking below still uses the original config.
        QTestConfig testerConfig = qTestLoginConnector.resolveQTestConfig(run.asString("rn_tester_name"), qTestConfig);
        TestLog created = testExecutionConnector.submitTestLog(testerConfig, importConfig.getProjectId(), testRunId, testLog);
        // Mappings are saved only after a successful submit. If the submit throws, nothing is
        // recorded for this run, and the later runs of the same instance are not imported.
        mappingRepository.save(hpqcProjectId, "RUN", runId, created.getId());
        for (DataObject step : steps) {
            mappingRepository.save(hpqcProjectId, "STEP", step.asInteger("st_id"), created.getId());
        }
        // Comes last because linking needs both the test run id and the created log.
        importDefectLinkService.linkDefect(qTestConfig, importConfig, run, testRunId, created);
    }

    /**
     * A null or empty HPQC status is passed on unchanged. Any other status, such as "Passed", is
     * first translated by testRunStatusMap, and the result is looked up for the project.
     */
    private Long resolveStatus(String hpqcProjectId, String hpqcStatus) {
        return QtestFieldStore.resolveStatus(hpqcProjectId,
                Strings.isNullOrEmpty(hpqcStatus) ? hpqcStatus : QtestFieldStore.testRunStatusMap(hpqcStatus));
    }
}
