/*
 * Builds the Task for one item of an ExecuteRequest's batch.
 */
package com.peltetia.qtest.migrate.task.model;

public interface TaskCreator<T> {
    Task create(T item);
}
