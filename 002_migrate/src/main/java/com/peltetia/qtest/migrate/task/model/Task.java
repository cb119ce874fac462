/*
 * One unit of work run on the task pool; name() labels it in the failure log.
 */
package com.peltetia.qtest.migrate.task.model;

public interface Task {
    String name();

    void execute() throws Exception;
}
