/*
 * A call that returns a value and may throw any exception, used by waitUntilNotNull.
 */
package com.peltetia.qtest.migrate.common.model;

public interface Function<T> {
    T execute() throws Exception;
}
