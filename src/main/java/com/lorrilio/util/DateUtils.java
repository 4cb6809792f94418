package com.lorrilio.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The subscription's dates, which the server gives as yyyy-MM-dd.
 */
public final class DateUtils {

    private static final String SERVER_FORMAT = "yyyy-MM-dd";

    private DateUtils() {
    }

    /** As "18 Dec 2026"; a date that can't be read is shown as it is. */
    public static String formatDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? (date == null ? "" : date)
            : new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(parsed);
    }

    /** Whole days from today to the date (negative when past, 0 when it can't be read). */
    public static int daysUntil(String date) {
        Date parsed = parse(date);
        if (parsed == null) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return (int) Math.round((parsed.getTime() - today.getTimeInMillis()) / 86400000.0);
    }

    private static Date parse(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
