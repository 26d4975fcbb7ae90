/*
 * Date parsing and formatting helpers built on SimpleDateFormat, with strict parsing and a
 * whole-date check used by the controller date binder.
 */
package net.renrotor.jeee.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        // A new format is made on each call because SimpleDateFormat is not thread-safe.
        // Non-lenient mode makes "2020-02-30" fail instead of rolling into March.
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format;
    }

    /**
     * 是否为日期（yyyy-MM-dd，不含时间）
     */
    public static boolean isDate(String str) {
        // The regex rejects times and other shapes first; strict parsing then rejects impossible
        // dates.
        if (str == null || !str.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return false;
        }
        try {
            getSimpleDateFormat("yyyy-MM-dd").parse(str);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 日期转字符串（yyyy-MM-dd HH:mm:ss）
     */
    public static String parseDate(Date date) {
        return parseDate(date, DEFAULT_PATTERN);
    }

    public static String parseDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return getSimpleDateFormat(pattern).format(date);
    }

    /**
     * 字符串转日期
     */
    public static Date toDate(String str, String pattern) {
        // Null or empty input returns null rather than throwing.
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return getSimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            throw new RuntimeException("日期格式错误:" + str, e);
        }
    }

    /**
     * 两个时间相差的秒数
     */
    public static long diff(Date from, Date to) {
        // Integer division truncates: 1500 ms gives 1, and a to before from gives a negative
        // count.
        return (to.getTime() - from.getTime()) / 1000;
    }
}
