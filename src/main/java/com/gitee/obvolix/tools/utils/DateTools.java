/*
 * Parses date strings in a few fixed layouts into Date with strict field checks, formats dates,
 * and finds calendar boundaries such as the start of a day or the first and last millisecond of a
 * month or year. Each computation uses a Calendar in the default time zone; the last-millisecond
 * method builds on the first-millisecond one.
 */
package com.gitee.obvolix.tools.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 日期工具类
 *
 */
public class DateTools {

    /**
     * 私有构造
     */
    private DateTools() {
    }

    /** 日期格式: yyyyMMdd, yyyy-MM-dd, yyyy/MM/dd, 可带时间 HH:mm[:ss[.SSS]] **/
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4})(?:(\\d{2})(\\d{2})|([-/])(\\d{1,2})\\4(\\d{1,2}))"
                    + "(?:\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2})(?:\\.(\\d{1,3}))?)?)?");

    /**
     * 解析日期字符串
     * <p>支持yyyyMMdd, yyyy-MM-dd, yyyy/MM/dd, 可带时间 HH:mm, HH:mm:ss 或 HH:mm:ss.SSS
     *
     * @param string 日期字符串
     * @return 日期
     * @throws IllegalArgumentException 格式不支持或日期无效时
     */
    public static Date parse(String string) {
        Matcher matcher = string == null ? null : DATE.matcher(string.trim());
        if (matcher == null || !matcher.matches()) {
            throw new IllegalArgumentException("date format not supported: " + string);
        }
        // Group 2 is set only by the compact yyyyMMdd branch, and separated dates use groups 5 and
        // 6; the backreference \4 forces the same separator twice, so 2024-1/5 does not match.
        boolean compact = matcher.group(2) != null;
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first, so fields not set below, such as seconds when only
        // HH:mm is given, are 0 rather than the current time.
        calendar.clear();
        // 严格模式, 无效日期(如2月30日)在getTime()时抛出IllegalArgumentException
        calendar.setLenient(false);
        calendar.set(Calendar.YEAR, Integer.parseInt(matcher.group(1)));
        // Calendar months are zero-based: '2024-03-07' sets MONTH to 2.
        calendar.set(Calendar.MONTH, Integer.parseInt(matcher.group(compact ? 2 : 5)) - 1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(compact ? 3 : 6)));
        if (matcher.group(7) != null) {
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(matcher.group(7)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(matcher.group(8)));
        }
        if (matcher.group(9) != null) {
            calendar.set(Calendar.SECOND, Integer.parseInt(matcher.group(9)));
        }
        // The fraction is right-padded to three digits: '.05' becomes '050', which is 50 ms.
        if (matcher.group(10) != null) {
            // .5 为500毫秒
            calendar.set(Calendar.MILLISECOND, Integer.parseInt((matcher.group(10) + "00").substring(0, 3)));
        }
        try {
            // Because of the strict mode set above, an out-of-range field such as month 13 or hour
            // 25 surfaces here and is rethrown with the input text.
            return calendar.getTime();
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("date is invalid: " + string, e);
        }
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @param pattern 格式, 如yyyy-MM-dd HH:mm:ss
     * @return 日期字符串
     */
    public static String format(Date date, String pattern) {
        // A null date gives null, and the pattern gets a new formatter on each call.
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 是否形似日期格式(符合{@link #parse(String)}支持的格式, 不检查日期是否有效)
     *
     * @param string 字符串
     * @return 是否形似日期
     */
    public static boolean isLikeDateFormat(String string) {
        return string != null && DATE.matcher(string.trim()).matches();
    }

    /**
     * 获取星期几
     *
     * @param date 日期
     * @return Calendar.DAY_OF_WEEK的值, 如Calendar.SUNDAY
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 增加月数
     *
     * @param date 日期
     * @param months 月数, 可为负数
     * @return 新的日期
     */
    public static Date addMonth(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add clamps the day to the target month's length: January 31 plus one month
        // gives the last day of February.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 获取当天的开始时间(00:00:00.000)
     *
     * @param date 日期
     * @return 开始时间
     */
    public static Date toStartTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        clearTime(calendar);
        return calendar.getTime();
    }

    /**
     * 获取日期所在月或年的第一毫秒
     *
     * @param date 日期
     * @param field Calendar.MONTH或Calendar.YEAR
     * @return 第一毫秒
     */
    public static Date toFirstTime(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For YEAR the month is reset to January before the day, which gives January 1; any field
        // other than MONTH or YEAR is rejected.
        if (field == Calendar.YEAR) {
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
        } else if (field != Calendar.MONTH) {
            throw new IllegalArgumentException("calendar field must be MONTH or YEAR: " + field);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(calendar);
        return calendar.getTime();
    }

    /**
     * 获取日期所在月或年的最后一毫秒
     *
     * @param date 日期
     * @param field Calendar.MONTH或Calendar.YEAR
     * @return 最后一毫秒
     */
    public static Date toLastTime(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        // Starting from the first millisecond, adding one unit and stepping back 1 ms gives, for a
        // February 2024 date with MONTH, 2024-02-29 23:59:59.999.
        calendar.setTime(toFirstTime(date, field));
        calendar.add(field, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * Sets HOUR_OF_DAY rather than HOUR, so afternoon times also reset to midnight.
     */
    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
