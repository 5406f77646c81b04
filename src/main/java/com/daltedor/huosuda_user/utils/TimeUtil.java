package com.daltedor.huosuda_user.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    private static final TimeUtil instance = new TimeUtil();

    public static TimeUtil getInstance() {
        return instance;
    }

    // date text in the given format to epoch seconds; 0 when it does not parse
    public long date2TimeStamp(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    // now in epoch seconds
    public long timeStamp() {
        return System.currentTimeMillis() / 1000;
    }

    // now as "yyyy-MM-dd HH:mm:ss" (the list's last refresh label)
    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
