package com.socdm.d.adgeneration.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in the cookie "expires" form, GMT.
 */
public class DateUtils {

    private static SimpleDateFormat cookieDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * Now plus addDays days; 0 days gives null.
     */
    public static Date addDates(Integer addDays) {
        if (addDays == 0) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, addDays);
        return calendar.getTime();
    }

    public static String formatDate(Date date) {
        return (date != null) ? cookieDateFormat().format(date) : "";
    }

    /**
     * A date that is missing or can't be read counts as past.
     */
    public static boolean isPast(String value) {
        if (value == null || value.length() == 0) return true;
        try {
            return cookieDateFormat().parse(value).getTime() < new Date().getTime();
        } catch (ParseException e) {
            LogUtils.w("parseDate:ParseException");
            return true;
        }
    }
}
