/*
 * Runs two dialogs in a row. The date dialog writes the chosen day into a shared Calendar and then
 * opens a time dialog, which sets the hour and minute on the same Calendar. The bounds are kept as
 * formatted text. They become milliseconds only for the date dialog's limits, and the final range
 * check compares the text.
 */
package com.daltedor.huosuda_user.widget;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.daltedor.huosuda_user.utils.Prompt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date, then a time, and hands back "yyyy-MM-dd HH:mm". Times outside the range given
 * to the constructor are refused.
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private Context context;
    private ResultHandler handler;
    private String startDate;
    private String endDate;

    public CustomDatePicker(Context context, ResultHandler handler, String startDate, String endDate) {
        this.context = context;
        this.handler = handler;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public void show(String currentTime) {
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(currentTime));
        } catch (Exception e) {
            // A null or unparseable current time opens the dialogs on the start date.
            calendar.setTimeInMillis(toMillis(startDate));
        }
        DatePickerDialog dateDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The hour and minute are left as they were, so the time dialog opens on the
                // earlier time of day.
                calendar.set(year, month, day);
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // The date dialog limits only whole days. A time earlier on the start day
                        // or later on the end day gets through it and is refused by the check
                        // below.
                        String time = new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
                        // The fixed format compares correctly as text.
                        if (time.compareTo(startDate) < 0 || time.compareTo(endDate) > 0) {
                            Prompt.show("请选择" + startDate + "至" + endDate + "之间的时间");
                        } else {
                            handler.handle(time);
                        }
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dateDialog.getDatePicker().setMinDate(toMillis(startDate));
        dateDialog.getDatePicker().setMaxDate(toMillis(endDate));
        dateDialog.show();
    }

    private long toMillis(String date) {
        try {
            return new SimpleDateFormat(FORMAT, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            // A bound that does not parse falls back to now, both for the date dialog's limits and
            // for the opening point in show().
            return System.currentTimeMillis();
        }
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
