/*
 * Builds and stores the mapping of each HPQC system field to a qTest field. It also gives the
 * qTest data types that can hold an HPQC field's values, and reads a project's HPQC schema
 * version. loadResult reads SYSTEM_FIELD rows in sf_id order and skips tables with no artifact
 * type. For each remaining row it prefers a mapping saved through saveFieldMappings, so edits
 * survive reloads; otherwise buildField asks ArtifactFactory for a field setting and
 * artifactService for the matching qTest field.
 */
package com.peltetia.qtest.migrate.hpqc.analyze.field.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.peltetia.qtest.migrate.common.repository.KeyValueRepository;
import com.peltetia.qtest.migrate.common.util.FileUtil;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcSystemFieldRepository;
import com.peltetia.qtest.migrate.hpqc.config.service.HpqcConfigService;
import com.peltetia.qtest.migrate.hpqc.parser.model.HpqcSchema;
import com.peltetia.qtest.migrate.qtest.artifact.ArtifactService;
import com.peltetia.qtest.migrate.qtest.artifact.model.FieldSetting;
import com.peltetia.qtest.migrate.qtest.artifact.provider.ArtifactFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.qas.qtest.api.internal.model.DataType;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The field mappings of an HPQC project: one per SYSTEM_FIELD row of an HPQC type that has an
 * artifact provider, stored under "<project>-SYSTEM_FIELD-<sf_id>" once saved.
 */
@Service
public class HpqcFieldService {

    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private HpqcSystemFieldRepository hpqcSystemFieldRepository;

    @Autowired
    private KeyValueRepository keyValueRepository;

    @Autowired
    private ArtifactService artifactService;

    @Autowired
    private HpqcConfigService hpqcConfigService;

    /**
     * A saved mapping wins over the one built from the SYSTEM_FIELD row.
     */
    public List<QtestField> loadResult(String hpqcProjectId) {
        List<QtestField> fields = new ArrayList<>();
        // HpqcJdbcTemplate rewrites #system_field to the project's schema; ordering by sf_id keeps
        // the list in the same order on every call.
        List<HpqcField> hpqcFields = hpqcSystemFieldRepository.query(hpqcProjectId,
                "select * from #system_field order by sf_id");
        for (HpqcField hpqcField : hpqcFields) {
            // A row whose table has no artifact type gets no mapping at all, neither saved nor
            // built.
            if (null == ArtifactFactory.getType(hpqcField.getSfTableName())) {
                continue;
            }
            String id = hpqcProjectId + "-SYSTEM_FIELD-" + hpqcField.getSfId();
            // A saved mapping is returned as stored, with no check against the current
            // SYSTEM_FIELD row.
            QtestField saved = keyValueRepository.findValueById(id, QtestField.class);
            fields.add(saved != null ? saved : buildField(id, hpqcProjectId, hpqcField));
        }
        return fields;
    }

    /**
     * The field maps to the qTest field of the setting that matches its column, else its label.
     */
    private QtestField buildField(String id, String hpqcProjectId, HpqcField hpqcField) {
        String type = hpqcField.getSfTableName();
        QtestField field = new QtestField();
        field.setId(id);
        field.setHpqcProjectId(hpqcProjectId);
        field.setType(type);
        field.setHpqcField(hpqcField);
        // With no setting for this table and column, field stays null and mappingField stays
        // false.
        FieldSetting setting = ArtifactFactory.getFieldSetting(type, hpqcField);
        if (null != setting) {
            field.setField(artifactService.getField(ArtifactFactory.getType(type), setting.getLabel()));
            field.setMappingField(true);
        }
        return field;
    }

    /**
     * Replaces the saved mapping of each field.
     */
    public void saveFieldMappings(List<QtestField> fields) throws JsonProcessingException {
        for (QtestField field : fields) {
            // Deleting first keeps at most one stored value per id. If saveValue then fails, this
            // field is left with no saved mapping, while fields earlier in the list remain saved.
            keyValueRepository.deleteById(field.getId(), field.getHpqcProjectId());
            keyValueRepository.saveValue(field, field.getHpqcProjectId());
        }
    }

    /**
     * The qTest data types that can hold the values of the HPQC field.
     */
    public List<DataType> getAllowedDataTypes(HpqcField hpqcField) {
        // Edit style is checked before the reference table, so a UserCombo field maps to UserList
        // even when it also names a reference table.
        if ("UserCombo".equals(hpqcField.getSfEditStyle())) {
            return Arrays.asList(DataType.UserList);
        }
        if (null != hpqcField.getSfReferenceTable() || "ListCombo".equals(hpqcField.getSfEditStyle())) {
            return Arrays.asList(DataType.List, DataType.Checklist, DataType.ColoredList);
        }
        // String.valueOf turns a null column type into "null", which falls to the default text
        // types. The match ignores case, so "NUMBER" gives Number and TextBox.
        switch (String.valueOf(hpqcField.getSfColumnType()).toLowerCase()) {
            case "number":
                return Arrays.asList(DataType.Number, DataType.TextBox);
            case "date":
                return Arrays.asList(DataType.Date, DataType.DateTime);
            case "memo":
                return Arrays.asList(DataType.TextArea, DataType.Editor);
            default:
                return Arrays.asList(DataType.TextBox, DataType.TextArea, DataType.Editor);
        }
    }

    /**
     * Reads the version from "<location>/<project>/dbid.xml"; the version stays null when the file
     * cannot be read.
     */
    public HpqcSchema getSchema(String hpqcProjectId) {
        HpqcSchema schema = new HpqcSchema();
        File dbid = new File(FileUtil.combinePaths(hpqcConfigService.getLocation(), hpqcProjectId), "dbid.xml");
        try {
            // A missing file, an XML parse error or a file with no PROJECT_VERSION element all end
            // in the catch; with no such element, item(0) returns null and the chain throws
            // NullPointerException.
            schema.setVersion(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dbid)
                    .getElementsByTagName("PROJECT_VERSION").item(0).getTextContent().trim());
        } catch (Exception e) {
            LOG.warn("Cannot read the HPQC version from {}", dbid, e);
        }
        return schema;
    }
}
