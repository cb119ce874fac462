// Stand-in of the test-management client library: only the members the project calls.
package org.qas.api.internal.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Dates {
    private static final Dates INSTANCE = new Dates();

    public static Dates getInstance() {
        return INSTANCE;
    }

    /** ISO 8601 with the zone offset, e.g. 2020-01-31T10:00:00+07:00. */
    public String formatAlternateIso8601Date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(date);
    }
}
