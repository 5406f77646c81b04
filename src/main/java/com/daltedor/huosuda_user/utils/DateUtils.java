package com.daltedor.huosuda_user.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Epoch-millisecond text to display text. Input that is not a number (empty, null or already a
 * date) is returned unchanged.
 */
public class DateUtils {

    private static final DateUtils instance = new DateUtils();

    public DateUtils() {
    }

    public static DateUtils getInstance() {
        return instance;
    }

    public String stringToDate(String time) {
        return format(time, "yyyy-MM-dd HH:mm:ss");
    }

    public String stringToDateYearMonthDay(String time) {
        return format(time, "yyyy-MM-dd");
    }

    private String format(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(time.trim())));
        } catch (Exception e) {
            return time;
        }
    }
}
