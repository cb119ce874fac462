/*
 * Fluent carrier for one batch: a name, an HPQC project id, a query with its arguments, a creator
 * that turns each item into a Task, and a total size shown in the executor's log line. Each setter
 * returns this, so calls chain.
 */
package com.peltetia.qtest.migrate.task.model;

/**
 * What to query for an HPQC project and how each row becomes a task.
 */
public class ExecuteRequest<T> {
    private String name;
    private String hpqcProjectId;
    private String query;
    /**
     * Starts as an empty array, so a query without parameters needs no setArguments call and gets
     * no null arguments unless null is set explicitly.
     */
    private Object[] arguments = new Object[0];
    private TaskCreator<T> taskCreator;
    private long size;

    public ExecuteRequest() {
    }

    public ExecuteRequest(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ExecuteRequest<T> setName(String name) {
        this.name = name;
        return this;
    }

    public String getHpqcProjectId() {
        return hpqcProjectId;
    }

    public ExecuteRequest<T> setHpqcProjectId(String hpqcProjectId) {
        this.hpqcProjectId = hpqcProjectId;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public ExecuteRequest<T> setQuery(String query) {
        this.query = query;
        return this;
    }

    public Object[] getArguments() {
        return arguments;
    }

    public ExecuteRequest<T> setArguments(Object[] arguments) {
        this.arguments = arguments;
        return this;
    }

    public TaskCreator<T> getTaskCreator() {
        return taskCreator;
    }

    /**
     * Takes a creator of any item type, since callers chain this after new ExecuteRequest<>().
     */
    @SuppressWarnings("unchecked")
    public ExecuteRequest<T> setTaskCreator(TaskCreator<?> taskCreator) {
        // The cast is unchecked, so a creator whose item type differs from T shows up only as a
        // ClassCastException inside its create method.
        this.taskCreator = (TaskCreator<T>) taskCreator;
        return this;
    }

    public long getSize() {
        return size;
    }

    public ExecuteRequest<T> setSize(long size) {
        this.size = size;
        return this;
    }
}
