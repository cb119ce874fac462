/*
 * Copies HPQC attachments into qTest. importAttachments reads every cross-reference row of the
 * HPQC project with a version-dependent query and hands the rows to the task executor, with a
 * creator that wraps each row in a Task. Each task looks up the qTest id already mapped for the
 * row's HPQC entity and key. It then picks a qTest attachment type from the static entity table,
 * opens the file under the project's extract path and uploads it through the attachment connector.
 * The schema version decides both the query and how the file path is built, so buildQuery and
 * resolveAttachment must keep the same threshold of 10.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.peltetia.qtest.migrate.common.util.HpqcUtils;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.Numbers;
import com.peltetia.qtest.migrate.hpqc.analyze.field.service.HpqcFieldService;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.HpqcProject;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcCrosRef;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcCrosRefRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRunRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcRunStepRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.hpqc.parser.model.HpqcSchema;
import com.peltetia.qtest.migrate.hpqc.parser.service.AttachmentParser;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestAttachmentConnector;
import com.peltetia.qtest.migrate.task.execute.TaskExecutorTemplate;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;
import com.peltetia.qtest.migrate.task.model.TaskCreator;

import java.io.InputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.qas.qtest.api.services.attachment.model.AttachmentType;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImportAttachmentService {

  private static final Logger LOG = LogUtil.getLogger();

  /**
   * Built once when the class loads; importAttachment skips any entity missing from this table
   * without an error.
   */
  private static final Map<String, AttachmentType> attachmentTypes = getAttachmentTypes();

  @Autowired
  private HpqcCrosRefRepository hpqcCrosRefRepository;

  @Autowired
  private HpqcRunStepRepository hpqcRunStepRepository;

  @Autowired
  private HpqcRunRepository hpqcRunRepository;

  @Autowired
  private MapHpqcQTestRepository mapHpqcQTestRepository;

  @Autowired
  private QTestAttachmentConnector qTestAttachmentConnector;

  @Autowired
  private HpqcFieldService hpqcFieldService;

  @Autowired
  private AttachmentParser attachmentParser;

  @Autowired
  private TaskExecutorTemplate taskExecutorTemplate;

  public void importAttachments(final QTestConfig qTestConfig, final ImportConfig importConfig)
          throws Exception {
    final String hpqcProjectId = importConfig.getHpqcProjectId();
    final long projectId = importConfig.getProjectId();
    final HpqcSchema schema = hpqcFieldService.getSchema(hpqcProjectId);

    // Captures the config, project, schema and project id read once above, so every task works
    // with the same values.
    final TaskCreator<HpqcCrosRef> taskCreator = new TaskCreator<HpqcCrosRef>() {
      @Override
      public Task create(HpqcCrosRef item) {
        return createImportAttachmentTask(qTestConfig, importConfig.getHpqcProject(), schema, projectId, item);
      }
    };
    final String query = buildQuery(schema);
    // The rows are read before the request is built, so the size set on the request always matches
    // the list passed to the executor.
    final List<HpqcCrosRef> attachments = hpqcCrosRefRepository.query(hpqcProjectId, query);
    final ExecuteRequest executeRequest = new ExecuteRequest<>("Import attachments") //
            .setHpqcProjectId(hpqcProjectId) //
            .setQuery(query) //
            .setSize(attachments.size()) //
            .setTaskCreator(taskCreator);
    taskExecutorTemplate.executeAsync(executeRequest, attachments);
  }

  private String buildQuery(final HpqcSchema schema) {
    final int qcVersion = HpqcUtils.resolveQcVersion(schema.getVersion());
    // Up to version 10 the rows carry cr_reference, which resolveAttachment treats as a file name
    // under attach. Later versions need srpf_path from the physical file table, hence the joins.
    if (qcVersion <= 10) {
      return "select c.* from #cros_ref c";
    }
    // distinct collapses identical rows the joins can repeat, and ordering by cr_ref_id keeps the
    // row order stable.
    return "select distinct c.cr_entity, c.cr_key_1, c.cr_ref_id, c.cr_reference, p.srpf_path from #cros_ref c " //
            + "inner join #smart_repository_logical_file l on c.cr_reference = l.srlf_name " //
            + "inner join #smart_repository_physical_file p on l.srlf_physical_id = p.srpf_id " //
            + "order by c.cr_ref_id";
  }

  private Task createImportAttachmentTask(final QTestConfig qTestConfig,
                                          final HpqcProject hpqcProject,
                                          final HpqcSchema schema,
                                          final long projectId,
                                          final HpqcCrosRef item) {
    return new Task() {
      @Override
      public String name() {
        return "Import attachment: #" + item;
      }

      @Override
      public void execute() throws Exception {
        importAttachment(qTestConfig, hpqcProject, schema, projectId, item);
      }
    };
  }

  private void importAttachment(final QTestConfig qTestConfig,
                                final HpqcProject hpqcProject,
                                final HpqcSchema schema,
                                final long projectId,
                                final HpqcCrosRef item) throws Exception {
    final String hpqcProjectId = hpqcProject.getId();
    final String hpqcType = item.getCrEntity();
    final String hpqcId = item.getCr_key_1();
    // The mapping is keyed by HPQC project, entity type and key, so an attachment can only be
    // placed once its owning object has a qTest mapping.
    final Long qTestId = mapHpqcQTestRepository.findQTestId(hpqcProjectId, hpqcType, hpqcId);
    if (qTestId == null) {
      // A missing mapping is tolerated only for STEP and RUN rows whose run no longer exists. Any
      // other unmapped row, including a STEP or RUN whose run is still present, reaches the
      // exception below and fails the task.
      if ("STEP".equals(hpqcType)) {
        if (!hpqcRunStepRepository.hasTestRun(hpqcProjectId, Numbers.asInteger(hpqcId))) {
          LOG.warn("Reject import attachment for STEP, due to RUN was deleted in HPQC, qcProject: {}, ST_ID {}", hpqcProjectId, hpqcId);
          return;
        }
      }
      if ("RUN".equals(hpqcType)) {
        if (!hpqcRunRepository.hasTestRun(hpqcProjectId, Numbers.asInteger(hpqcId))) {
          LOG.warn("Reject import attachment for RUN, due to RUN was deleted in HPQC, qcProject: {}, ST_ID {}", hpqcProjectId, hpqcId);
          return;
        }
      }
      throw new IllegalStateException("Reject import attachment due to qTest id is null, qcType " + hpqcType + ", id " + hpqcId);
    }
    LOG.info("Found qTest object with id [{}], qcType [{}], qTest id [{}]", hpqcId, hpqcType, qTestId);

    final String fileName = item.getFileName();
    // RUN and STEP both attach to a qTest test log. An entity with no type, or a null stream from
    // the parser, ends the task quietly with nothing uploaded.
    final AttachmentType type = attachmentTypes.get(hpqcType);
    if (type != null) {
      final String extractPath = hpqcProject.getExtractPath();
      final String contentType = attachmentParser.getContentType(fileName);
      final InputStream content = resolveAttachment(extractPath, schema, item);
      if (content != null) {
        try {
          qTestAttachmentConnector.attach(qTestConfig, projectId, content, contentType, fileName, type, qTestId);
        } finally {
          // Closing in finally releases the file even when the upload throws.
          IOUtils.closeQuietly(content);
        }
      }
    }
  }

  private InputStream resolveAttachment(final String extractPath, final HpqcSchema schema, final HpqcCrosRef item) throws Exception {
    final int version = HpqcUtils.resolveQcVersion(schema.getVersion());
    String attachmentPath = null;
    // Example: cr_reference a.txt on version 10 gives attach/a.txt with the platform separator,
    // which the parser opens relative to extractPath.
    if (version <= 10) {
      attachmentPath = Paths.get("attach", item.getCrReference()).toString();
    } else {
      attachmentPath = resolvePathDependOnOs(item.getSrpfPath());
    }

    return attachmentParser.getContent(extractPath, attachmentPath);
  }

  private static Map<String, AttachmentType> getAttachmentTypes() {
    final Map<String, AttachmentType> contentTypes = new HashMap<String, AttachmentType>();
    contentTypes.put("REQ", AttachmentType.REQUIREMENT);
    contentTypes.put("TEST", AttachmentType.TESTCASE);
    contentTypes.put("DESSTEPS", AttachmentType.TESTSTEP);
    contentTypes.put("BUG", AttachmentType.DEFECT);
    contentTypes.put("RELEASES", AttachmentType.RELEASE);
    contentTypes.put("QPM_MILESTONES", AttachmentType.BUILD);
    contentTypes.put("RUN", AttachmentType.TESTLOG);
    contentTypes.put("STEP", AttachmentType.TESTLOG);
    return contentTypes;
  }

  // Rebuilds a backslash-separated HPQC path with the platform separator, skipping a leading "."
  private static String resolvePathDependOnOs(final String srpfPath) {
    // The regex matches one literal backslash. Example: .\repo\x\f.txt splits into [., repo, x,
    // f.txt] and, on a forward-slash platform, becomes repo/x/f.txt.
    final String[] paths = srpfPath.split("\\\\");
    if (paths.length > 1) {
      String first = ".".equals(paths[0]) ? paths[1] : paths[0];
      int start = ".".equals(paths[0]) ? 2 : 1;
      // When the segments are only . and one name, start equals the length, so the copy moves
      // nothing and the result is that name alone. A path with no backslash takes the else branch
      // and comes back unchanged.
      String[] last = paths.length > start ? new String[paths.length - start]: new String[0];
      System.arraycopy(paths, start, last, 0, paths.length - start);
      return Paths.get(first, last).toString();
    } else {
      return srpfPath;
    }
  }
}
