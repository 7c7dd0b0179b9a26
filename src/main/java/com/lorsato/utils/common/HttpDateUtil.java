package com.lorsato.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP 日期格式（RFC 1123，如 "Sun, 06 Nov 1994 08:49:37 GMT"），用于 cookie 的 expires
 */
public class HttpDateUtil {

    /**
     * The literal 'GMT' is correct only because the zone is set to GMT below.
     */
    private static final String HTTP_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    private HttpDateUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    public static String format(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE_PATTERN, Locale.US);
        // Locale.US keeps day and month names in English whatever the device language. Without
        // this zone the time would be local but labelled GMT.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
}
