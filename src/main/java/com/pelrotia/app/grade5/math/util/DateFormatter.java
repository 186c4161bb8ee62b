package com.pelrotia.app.grade5.math.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The one date format of the content feed, the ad campaigns and the app's servers
 * ("yyyy-MM-dd", UTC), and the day and month texts shown to the user.
 */
public class DateFormatter {

    public static TimeZone getTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * A new instance each call, as SimpleDateFormat is not thread-safe.
     */
    public static SimpleDateFormat getDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(getTimeZone());
        return format;
    }

    public static String formatDay(Calendar calendar) {
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static String formatMonth(Calendar calendar) {
        return new SimpleDateFormat("MMMM", LocaleUtil.getLocale()).format(calendar.getTime());
    }
}
