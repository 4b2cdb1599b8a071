/*
 * Date helpers: minute arithmetic through Calendar, and parsing that tries a full date-time
 * pattern and then a date-only one.
 */
package com.telvolia.mcsappframework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    public static Date addMinute(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd，失败返回null
     */
    public static Date parse(String value) {
        // The longer pattern goes first because SimpleDateFormat.parse accepts a matching prefix,
        // so "2000-01-01 08:00:00" would otherwise lose its time; "2000-01-01" fails the first
        // pattern and parses as midnight. value must not be null.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
            } catch (ParseException e) {
            }
        }
        return null;
    }
}
