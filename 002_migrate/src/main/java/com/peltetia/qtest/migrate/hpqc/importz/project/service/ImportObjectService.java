/*
 * Imports one kind of HPQC record into qTest. A subclass's query is run, and each returned row
 * becomes a task that creates the matching qTest object and records the HPQC-to-qTest id pair.
 * importObjects logs any failure from onImportObjects and does not rethrow it. onImportObjects
 * counts the rows, wraps a TaskCreator into an ExecuteRequest and hands it to the subclass's
 * repository. getFieldValues turns mapped HPQC column values into qTest field values, and resolves
 * list values through the same id mapping that earlier imports filled in.
 */
package com.peltetia.qtest.migrate.hpqc.importz.project.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.peltetia.qtest.migrate.common.config.AppConfig;
import com.peltetia.qtest.migrate.common.model.DataObject;
import com.peltetia.qtest.migrate.common.util.LogUtil;
import com.peltetia.qtest.migrate.common.util.Strings;
import com.peltetia.qtest.migrate.hpqc.analyze.field.model.QtestField;
import com.peltetia.qtest.migrate.hpqc.analyze.project.model.ImportConfig;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcField;
import com.peltetia.qtest.migrate.hpqc.common.model.HpqcTables;
import com.peltetia.qtest.migrate.hpqc.common.repository.HpqcJdbcCrudRepository;
import com.peltetia.qtest.migrate.hpqc.common.repository.MapHpqcQTestRepository;
import com.peltetia.qtest.migrate.hpqc.parser.repository.HpqcTableRepository;
import com.peltetia.qtest.migrate.qtest.config.model.QTestConfig;
import com.peltetia.qtest.migrate.qtest.connector.QTestLoginConnector;
import com.peltetia.qtest.migrate.task.model.ExecuteRequest;
import com.peltetia.qtest.migrate.task.model.Task;
import com.peltetia.qtest.migrate.task.model.TaskCreator;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.qas.qtest.api.internal.model.AllowedValue;
import org.qas.qtest.api.internal.model.DataType;
import org.qas.qtest.api.internal.model.Field;
import org.qas.qtest.api.internal.model.FieldValue;
import org.qas.qtest.api.internal.model.QTestBaseModel;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * T is the qTest model that each row becomes. Subclasses supply the table name, the row and count
 * queries with their shared arguments, the repository, object creation and both id readers.
 */
public abstract class ImportObjectService<T extends QTestBaseModel<?>> {
    private static final Logger LOG = LogUtil.getLogger();

    @Autowired
    private ObjectMapper objectMapper;

    @Autowired
    private MapHpqcQTestRepository mapHpqcQTestRepository;

    @Autowired
    private HpqcTableRepository hpqcTableRepository;
    @Autowired
    private QTestLoginConnector qTestLoginConnector;

    @Autowired
    protected AppConfig appConfig;

    protected QTestConfig resolveQTestConfig(String author, QTestConfig qTestConfig) throws IOException, ExecutionException {
        return qTestLoginConnector.resolveQTestConfig(author, qTestConfig);
    }

    /**
     * Exceptions from onImportObjects are caught and only logged, so a failed object type returns
     * normally to the caller.
     */
    public void importObjects(final QTestConfig qTestConfig,
                              final ImportConfig mapping,
                              List<QtestField> fields) throws Exception {
        String tableName = getTableName();
        String hpqcProjectId = mapping.getHpqcProject().getId();
        LOG.info("############ IMPORT [{}] ############", tableName);
        try {
            onImportObjects(qTestConfig, mapping, fields);
        } catch (Exception e) {
            LOG.error("Error while import objects: qcProject: {}-", hpqcProjectId, tableName, e);
        }
    }

    protected void onImportObjects(final QTestConfig qTestConfig,
                                   final ImportConfig mapping,
                                   final List<QtestField> fields) throws Exception {
        String hpqcProjectId = mapping.getHpqcProject().getId();
        TaskCreator<DataObject> taskCreator = new TaskCreator<DataObject>() {
            @Override
            public Task create(DataObject dataObject) {
                return createImportObjectTask(qTestConfig, mapping, dataObject, fields);
            }
        };

        String name = getTaskName();
        String query = getQuery();
        Object[] arguments = getArguments();
        // The count uses getCountQuery with the same arguments as the row query, so both should
        // filter the same rows; the total is passed on through setSize.
        long size = getRepository().count(hpqcProjectId, getCountQuery(), arguments);
        ExecuteRequest executeRequest = new ExecuteRequest<>(name)
                .setHpqcProjectId(hpqcProjectId)
                .setQuery(query)
                .setArguments(arguments)
                .setTaskCreator(taskCreator)
                .setSize(size);
        onQueryAndExecute(getRepository(), executeRequest);
    }

    /**
     * This is a hook so subclasses can change how the request is run; by default the repository's
     * queryAndExecuteAsync is used.
     */
    protected void onQueryAndExecute(HpqcJdbcCrudRepository repository, ExecuteRequest executeRequest) {
        repository.queryAndExecuteAsync(executeRequest);
    }

    /**
     * Each task captures the config, mapping, field list and its own row. Its name comes from the
     * subclass and its work is importObject.
     */
    protected Task createImportObjectTask(final QTestConfig qTestConfig,
                                          final ImportConfig mapping, final DataObject dataObject,
                                          final List<QtestField> fields) {
        return new Task() {
            @Override
            public String name() {
                return getImportObjectTaskName(dataObject);
            }

            @Override
            public void execute() throws Exception {
                importObject(dataObject, qTestConfig, mapping, fields);
            }
        };
    }

    protected abstract String getImportObjectTaskName(DataObject dataObject);

    /**
     * The id pair is saved only when createObject returns an object. A null result leaves no
     * mapping, so later lookups for this HPQC id find nothing.
     */
    private void importObject(DataObject dataObject, QTestConfig qTestConfig,
                              ImportConfig mapping, List<QtestField> fields) throws Exception {
        int hpqcObjectId = getHpqcObjectId(dataObject);
        String comment = getComment(dataObject);
        T o = createObject(qTestConfig, mapping, dataObject, hpqcObjectId, fields, comment);
        if (o != null) {
            mapHpqcQTestRepository.save(mapping.getHpqcProject().getId(), getTableName(), hpqcObjectId, getQtestObjectId(o));
        }
    }

    /**
     * Hook for a per-row comment passed to createObject; the default supplies none.
     */
    protected String getComment(DataObject dataObject) {
        return null;
    }

    /**
     * Looks up the qTest id that an earlier import saved for this table and HPQC id.
     */
    protected Long resolveQTestObjectId(String hpqcProjectId, String tableName, int hpqcObjectId) throws Exception {
        return mapHpqcQTestRepository.findQTestId(hpqcProjectId, tableName, hpqcObjectId);
    }

    protected abstract String getTableName();

    protected String getTaskName() {
        return "Import " + getTableName();
    }

    protected abstract String getQuery();

    protected abstract String getCountQuery();

    protected abstract Object[] getArguments();

    protected abstract HpqcJdbcCrudRepository<DataObject> getRepository();

    protected abstract T createObject(QTestConfig qTestConfig, ImportConfig mapping, DataObject dataObject,
                                      int hpqcObjectId, List<QtestField> fields, String comment) throws Exception;

    protected abstract int getHpqcObjectId(DataObject dataObject);

    protected abstract long getQtestObjectId(T o);

    /**
     * Fields that are null, or that are neither mapped nor marked for custom-field creation, are
     * skipped. A field without an HPQC side gets its default allowed value. Otherwise the row's
     * sfColumnName column is converted, and a required field whose conversion gives null falls
     * back to the default. Null values are left out of the list, and a null fields list gives an
     * empty list.
     */
    protected List<FieldValue> getFieldValues(String hpqcProjectId, DataObject dataObject,
                                              List<QtestField> fields) throws IOException, ParseException, ExecutionException {
        List<FieldValue> fieldValues = new ArrayList<>();
        if (fields == null) {
            return fieldValues;
        }
        for (QtestField field : fields) {
            if (field == null) {
                continue;
            }
            if (!field.isMappingField() && !field.isCreateCustomField()) {
                LOG.debug("Mapping field is false and do not create custom field, reject build field value: {}", field);
                continue;
            }
            Field qTestField = field.getField();
            HpqcField hpqcField = field.getHpqcField();
            long qTestFieldId = qTestField.getId();
            String value = null;
            if (hpqcField == null) {
                value = getDefaultValue(qTestField);
            } else {
                String column = hpqcField.getSfColumnName();
                Object propertyValue = dataObject.get(column);
                value = getFieldValue(hpqcProjectId, qTestField, hpqcField, propertyValue);
                if (value == null && qTestField.isRequired()) {
                    value = getDefaultValue(qTestField);
                }
            }
            if (value != null) {
                //check length of value
                if (!qTestField.isSystemField() && value.length() > 65535) {
                    value = value.substring(0, 65535);
                }
                FieldValue fieldValue = new FieldValue().withId(qTestFieldId).withValue(value);
                fieldValues.add(fieldValue);
            }
        }
        return fieldValues;
    }

    /**
     * Returns null when there are no allowed values or when the default is missing or inactive.
     * The loop does not stop early, so the last value marked default wins. For a multiple field a
     * default value of 5 becomes the JSON array "[5]"; otherwise it becomes "5".
     */
    private String getDefaultValue(Field qTestField) throws JsonProcessingException {
        List<AllowedValue> allowedValues = qTestField.getAllowedValues();
        if (allowedValues == null || allowedValues.isEmpty()) {
            return null;
        }
        AllowedValue allowedValue = null;
        for (AllowedValue av : allowedValues) {
            if (av.isDefault()) {
                allowedValue = av;
            }
        }
        if (allowedValue == null || !allowedValue.isActive()) {
            return null;
        }
        if (qTestField.isMultiple()) {
            Long[] value = {allowedValue.getValue()};
            return objectMapper.writeValueAsString(value);
        } else {
            return String.valueOf(allowedValue.getValue());
        }
    }

    /**
     * For a multiple field the raw value is turned into text and split on ';', so "A;B" gives two
     * items, each resolved on its own. Items that resolve to null are dropped, and the rest are
     * written as a JSON array such as "[12,15]". A single field returns its one resolved item as
     * text, or null.
     */
    private String getFieldValue(String hpqcProjectId, Field qTestField, HpqcField hpqcField,
                                 Object propertyValue) throws IOException, ParseException, ExecutionException {
        boolean multiple = qTestField.isMultiple();
        List<Object> items = new ArrayList<>();
        if (multiple) {
            String[] itemsArray = String.valueOf(propertyValue).split(";");
            Collections.addAll(items, itemsArray);
        } else {
            items.add(propertyValue);
        }
        List<Object> resolvedItems = new ArrayList<>();
        for (Object item : items) {
            Object resolvedItem = resolveValueItem(hpqcProjectId, qTestField, hpqcField, item);
            if (resolvedItem != null) {
                resolvedItems.add(resolvedItem);
            }
        }
        if (multiple) {
            return objectMapper.writeValueAsString(resolvedItems);
        } else {
            if (resolvedItems.size() == 0) {
                return null;
            }
            return String.valueOf(resolvedItems.get(0));
        }
    }

    private Object resolveValueItem(String hpqcProjectId, Field qTestField, HpqcField hpqcField, Object item) throws IOException, ParseException, ExecutionException {
        // A null item is treated as the empty string, so every check below works on text.
        String itemAsString = "";
        if (item != null) {
            itemAsString = String.valueOf(item);
        }
        DataType dataType = qTestField.getDataType();
        // Editor and text fields return straight after conversion, so the number, date and list
        // rules below never apply to them.
        if (dataType.equals(DataType.Editor)) {
            return Strings.body(itemAsString);
        } else if (dataType.equals(DataType.TextBox) || dataType.equals(DataType.TextArea)) {
            return Strings.html2TextWithSpace(itemAsString);
        }
        // An empty number gives null and a leading minus gives "0", so "-3" becomes "0". Any other
        // number, such as "42", falls through and is returned unchanged at the end.
        if (dataType.equals(DataType.Number)) {
            if ("".equals(itemAsString)) {
                return null;
            }
            if (itemAsString.trim().startsWith("-")) {
                return "0";
            }
        }
        if (dataType.equals(DataType.Date) || dataType.equals(DataType.DateTime)) {
            if ("".equals(itemAsString)) {
                return null;
            }
            try {
                // A Date is used as is. Text is tried as date-time with fractional seconds first,
                // then as date-only. Output is ISO form with the zone offset. On a parse failure
                // the error is logged and null is returned.
                Date date = item instanceof Date ? (Date) item : null;
                if (date == null) {
                    try {
                        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(itemAsString);
                    } catch (ParseException psex) {
                        date = new SimpleDateFormat("yyyy-MM-dd").parse(itemAsString);
                    }
                }
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ").format(date);
            } catch (Exception ex) {
                LOG.error("Unknown error occurs during parse data of field: {} - HPQC field {} - value {} - message {}", qTestField, hpqcField, item, ex.getMessage());
                return null;
            }
        }
        // List-type values are replaced by the qTest id mapped for the item under the table chosen
        // by getMapObjectType. An item that has no mapping gives null, and it is then dropped or
        // falls back to the default.
        if (dataType.equals(DataType.Checklist) || dataType.equals(DataType.List)
                || dataType.equals(DataType.UserList) || dataType.equals(DataType.ColoredList)) {
            String mapType = getMapObjectType(qTestField, hpqcField, dataType);
            Long qTestId = mapHpqcQTestRepository.findQTestId(hpqcProjectId, mapType, item);
            // Release ids are returned negated, so a release mapped to 77 is stored as -77.
            if ("RELEASES".equalsIgnoreCase(mapType) && qTestId != null) {
                qTestId = -qTestId;
            }
            return qTestId;
        }
        return item;
    }

    /**
     * The field's reference table decides the mapping table. A user list with no reference table
     * uses "USERS". A missing reference or "REQ_TYPE" uses an ALLOWED_VALUE subtype built from the
     * HPQC field's sfId.
     */
    protected String getMapObjectType(Field qTestField, HpqcField hpqcField, DataType dataType) {
        String mapType = hpqcField.getSfReferenceTable();
        if (mapType == null && dataType.equals(DataType.UserList)) {
            mapType = "USERS";
        }
        if (mapType == null || mapType.equals("REQ_TYPE")) {
            mapType = HpqcTables.createSubType("ALLOWED_VALUE", Long.valueOf(hpqcField.getSfId()));
        }
        return mapType;
    }

    /**
     * Formats with String.format, which throws IllegalFormatException when the format and
     * arguments do not match.
     */
    protected String formatTaskName(String format, Object... objects) {
        return String.format(format, objects);
    }
}
