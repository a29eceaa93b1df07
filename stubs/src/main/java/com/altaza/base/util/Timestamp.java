// Stands in for the platform's library: "lxt" times, a long yyyyMMddHHmmss.
package com.altaza.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Timestamp {
    private Timestamp() {
    }

    public static long toLxtTime(long millis) {
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis)));
    }

    public static long nowLxt() {
        return toLxtTime(System.currentTimeMillis());
    }
}
