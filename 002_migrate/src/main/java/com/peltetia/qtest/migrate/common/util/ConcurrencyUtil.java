package com.peltetia.qtest.migrate.common.util;

import com.peltetia.qtest.migrate.common.model.Function;

public final class ConcurrencyUtil {

    private static final long DEFAULT_INTERVAL_MILLIS = 500L;

    private ConcurrencyUtil() {
    }

    public static <T> T waitUntilNotNull(Function<T> function) throws Exception {
        return waitUntilNotNull(DEFAULT_INTERVAL_MILLIS, function);
    }

    /**
     * Calls the function until it returns non-null, sleeping the interval between calls. An
     * exception from the function ends the wait.
     */
    public static <T> T waitUntilNotNull(long intervalMillis, Function<T> function) throws Exception {
        T result = function.execute();
        while (result == null) {
            Thread.sleep(intervalMillis);
            result = function.execute();
        }
        return result;
    }
}
