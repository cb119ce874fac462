/*
 * Links HPQC defects to a qTest test log after a run has been imported. linkDefect first links
 * every mapped bug tied to the HPQC run to the test log itself. It then links bugs tied to each
 * HPQC run step to the matching qTest test step log. Step logs are matched by step order, so the
 * method may re-read the run's last test log until it carries step logs, and it shifts qTest
 * orders when HPQC numbers steps from 0. Unmapped bugs are skipped, and link failures are logged
 * without stopping the loops.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.model.Function;
import com.peltetia.qtest.migrate.common.util.ConcurrencyUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.Numbers;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcLinkRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRunStepRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestTestExecutionConnector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.qas.qtest.api.internal.model.Link;
import org.qas.qtest.api.services.execution.model.TestLog;
import org.qas.qtest.api.services.execution.model.TestStepLog;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportDefectLinkService {

  private static final Logger LOG = LogUtil.getLogger();

  @Autowired
  private MapHpqcQTestRepository mappingRepository;

  @Autowired
  private HpqcRunStepRepository runStepRepository;

  @Autowired
  private QTestTestExecutionConnector testExecutionConnector;

  @Autowired
  private HpqcLinkRepository hpqcLinkRepository;

  /**
   * testRunId is used only to re-fetch the last run. testLog must already carry its id, which
   * receives the run-level links.
   */
  public void linkDefect(final QTestConfig config,
                         final ImportConfig mapping,
                         final DataObject dataObject,
                         final Long testRunId,
                         final TestLog testLog) throws Exception {
    String hpqcProjectId = mapping.getHpqcProjectId();
    long projectId = mapping.getProjectId();

    // Link defect to this test log (test run).
    final Integer runId = dataObject.asInteger("rn_run_id");
    List<DataObject> links = hpqcLinkRepository.findByTestId(hpqcProjectId, "RUN", runId);
    for (final DataObject link : links) {
      final String lnBugId = link.asString("ln_bug_id");
      LOG.debug("Found link of run: {}", link);
      Long defectId = mappingRepository.findQTestId(hpqcProjectId, "BUG", lnBugId);
      // Bugs that were never imported have no qTest id and are skipped. A failed link is only
      // logged, so the remaining bugs still get linked.
      if (null != defectId) {
        try {
          testExecutionConnector.linkDefect(config, projectId, testLog.getId(), defectId, true);
        } catch (final Exception e) {
          LOG.error("Error while link defect to test log", e);
        }
      }
    }

    final List<DataObject> stepLogs = runStepRepository.findTestStepLogOfTestRun(hpqcProjectId, runId);
    if (CollectionUtils.isEmpty(stepLogs)) {
      return;
    }

    List<TestStepLog> testStepLogs = testLog.getTestStepLogs();
    // The given test log is replaced by a fresh read when it has fewer step logs than HPQC has
    // steps, because matching by order needs all of them.
    if (CollectionUtils.isEmpty(testStepLogs) || testStepLogs.size() < stepLogs.size()) {
      // A one-element array lets the anonymous callback below replace the fetched run, since
      // captured locals must be effectively final.
      final TestLog[] lastRuns = {testExecutionConnector.getLastRun(config, projectId, testRunId)};
      // A different id is only logged, and the step links still go to the last run's step logs.
      if (!testLog.getId().equals(lastRuns[0].getId())) {
        LOG.warn("Invalid test log id, testLog: {}, lastRun: {}", testLog, lastRuns[0]);
      }

      if (lastRuns[0].getTestStepLogs().size() <= 0) {
        // Polls through the helper until the callback returns non-null, which happens once the
        // re-fetched run has at least one step log.
        ConcurrencyUtil.waitUntilNotNull(1000L, new Function<Long>() {
          @Override
          public Long execute() throws Exception {
            lastRuns[0] = testExecutionConnector.getLastRun(config, projectId, testRunId);
            return lastRuns[0].getTestStepLogs().size() > 0 ? 0L : null;
          }
        });
      }
      testStepLogs = lastRuns[0].getTestStepLogs();
    }
    final Map<Integer, Long> testStepLogByOrderMap = new HashMap<>();
    // If any HPQC step has order 0, HPQC numbering is taken to start one below qTest's.
    boolean orderStartFrom0 = false;
    for (final DataObject stepLog : stepLogs) {
      final Integer order = stepLog.asInteger("st_step_order", null);
      if ((null != order) && (order.intValue() == 0)) {
        orderStartFrom0 = true;
      }
    }

    // Example: HPQC orders 0,1,2 and qTest orders 1,2,3 give offset -1 and map keys 0,1,2. With
    // HPQC orders 1,2,3 the keys stay equal to the qTest orders.
    final int offset = (orderStartFrom0 ? -1 : 0);
    for (final TestStepLog testStepLog : testStepLogs) {
      testStepLogByOrderMap.put(testStepLog.getOrder().intValue() + offset, getStepLogId(testStepLog));
    }
    LOG.debug("testStepLogByOrderMap: {}", testStepLogByOrderMap);
    for (final DataObject stepLog : stepLogs) {
      links = hpqcLinkRepository.findByTestId(hpqcProjectId, "STEP", stepLog.asInteger("st_id"));
      // A step whose order has no qTest step log is skipped with a warning rather than failing the
      // whole run.
      Long testStepLogId = testStepLogByOrderMap.get(stepLog.asInteger("st_step_order"));
      if (null == testStepLogId) {
        LOG.warn("Reject import defect to test step log, due to null testStepId of STEP:{}", stepLog);
        continue;
      }

      for (final DataObject link : links) {
        final String lnBugId = link.asString("ln_bug_id");
        Long defectId = mappingRepository.findQTestId(hpqcProjectId, "BUG", lnBugId);
        LOG.debug("Found link of step, step log id: {}, defectId: {}, link: {}", testStepLogId, defectId, links);
        // Bugs that have no qTest mapping are skipped at step level too.
        if (null == defectId) {
          continue;
        }

        try {
          testExecutionConnector.linkDefect(config, projectId, testStepLogId, defectId, false);
        } catch (final Exception e) {
          LOG.error("Error while link defect to test step log", e);
        }
      }
    }
  }

  /**
   * Falls back to the last path segment of the self link, so an href of a/b/42 gives 42. Returns 0
   * when there is neither an id nor a self href.
   */
  private Long getStepLogId(TestStepLog stepLog) {
    Long stepLogId = stepLog.getId();
    if (null != stepLogId) {
      return stepLogId;
    }

    Link self = null;
    for (Link link : stepLog.getLinks()) {
      if ("self".equals(link.getRelation())) {
        self = link;
        break;
      }
    }

    if ((null != self) && (self.getHref() != null)) {
      String[] tokens = self.getHref().split("/");
      return Numbers.asLong(tokens[tokens.length - 1]);
    }
    return 0L;
  }
}
