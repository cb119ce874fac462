package com.peltetia.qtest.migrate.common.exceptions;

/**
 * Unchecked, so a Guava cache loader throwing it arrives as UncheckedExecutionException.
 */
public class ValueNotFoundException extends RuntimeException {

    public ValueNotFoundException(String message) {
        super(message);
    }
}
