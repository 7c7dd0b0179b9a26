/*
 * Converts between epoch-millisecond timestamps, Calendars and formatted date strings, and reads
 * the current date parts, all through SimpleDateFormat or Calendar in the default time zone. Each
 * call builds its own SimpleDateFormat, so no formatter is shared between threads. The FORMAT
 * constants are the patterns callers pass in; unix2Time, unixTS2Time and getCurrentDate fall back
 * to FORMAT when the pattern is empty.
 */
package com.lorsato.utils.data;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * Pattern strings for the type and format parameters below; FORMAT is the fallback when a
     * pattern is empty.
     */
    public static final String FORMAT = "yyyy-MM-dd";
    public static final String FORMAT_H_M = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_H_M_S = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_HOUR_M_S = "HH:mm:ss";
    public static final String FORMAT_MM_DD = "MM.dd";
    public static final String FORMAT_M_D_H_M_S = "MM月dd日 HH:mm:ss";

    private TimeUtil() {
        throw new UnsupportedOperationException("you can't instantiate me.");
    }

    /**
     * 时间戳转换成  yyyy-MM-dd 日期字符串
     * time 时间戳
     * type 日期格式
     */
    public static String unix2Time(long time, String type) {
        if(TextUtils.isEmpty(type)){
            type = FORMAT;
        }
        Date date = new Date(time);
        SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.CHINA);
        return formatter.format(date);
    }

    /**
     * 将时间转换为时间戳
     *
     * @param time 时间
     * @param type 格式
     * @return 时间戳
     */
    public static long dateToStamp(String time, String type) throws ParseException {
        // Parses in the default time zone; an unmatched string throws ParseException to the
        // caller, and there is no fallback pattern here.
        SimpleDateFormat format = new SimpleDateFormat(type, Locale.CHINA);
        Date date = format.parse(time);
        return date.getTime();
    }

    public static String calendarToString(Calendar calendar, String type) {
        SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.CHINA);
        return formatter.format(calendar.getTime());
    }

    /**
     * 计算cal1 和 cal2的时间差 (cal1-cal2)
     *
     * @param cal1 前一个calendar
     * @param cal2 后一个calendar
     * @return 所夹的日期数
     */
    public static int getDiffDays(Calendar cal1, Calendar cal2) {
        // Integer division truncates toward zero, so a gap of 47 hours gives 1 and -47 hours gives
        // -1; partial days are dropped.
        long diffMillis = (cal1.getTimeInMillis() - cal2.getTimeInMillis());
        final long milSecondsPerDay = 24 * 3600 * 1000L;
        return (int) (diffMillis / milSecondsPerDay);
    }

    /**
     * 返回时间戳对应的字符串信息
     *
     * @param time   时间戳
     * @param format 时间格式
     * @return 字符串时间
     */
    public static String getDateToString(long time, String format) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA); // 设置时间格式
        return sdf.format(date); // 时间
    }

    /**
     * 获取当前日期
     *
     * @return 当前日期
     */
    public static String getCurrentDate(String format) {
        if (TextUtils.isEmpty(format)) {
            format = FORMAT;
        }
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINA);
        return formatter.format(currentTime);
    }

    public static int getYear() {
        return Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, hence the +1 to give 1 to 12.
        return Calendar.getInstance(Locale.CHINA).get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance(Locale.CHINA).get(Calendar.DAY_OF_MONTH);
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Turns milliseconds into a zero-padded mm:ss string; seconds are truncated and minutes are
     * not capped at 59, so 125500 gives "02:05" and 3661000 gives "61:01".
     */
    public static String formatTime(long time) {
        time /= 1000;
        int minute = (int) (time / 60);
        int second = (int) (time % 60);
        if (minute < 10) {
            if (second < 10) {
                return "0" + minute + ":0" + second;
            }
            return "0" + minute + ":" + second;
        } else {
            if (second < 10) {
                return minute + ":0" + second;
            }
            return minute + ":" + second;
        }
    }

    /**
     * 时间戳转换成  yyyy-MM-dd 日期字符串
     * time 时间戳
     * type 日期格式
     */
    public static String unixTS2Time(long time, String type) {
        if (TextUtils.isEmpty(type)) {
            type = FORMAT;
        }
        Date date = new Date(time);
        // Same as unix2Time except for Locale.CANADA, which only matters for locale-sensitive
        // pattern letters such as month or day names.
        SimpleDateFormat formatter = new SimpleDateFormat(type, Locale.CANADA);
        return formatter.format(date);
    }

    /**
     * 将毫秒数转换成指定格式时间
     *
     * @param time   毫秒数
     * @param format 时间格式
     * @return 指定格式的时间字符串
     */
    public static String formatMillisecondToString(long time, String format) {
        // DateFormat.format accepts the boxed long and treats it as epoch milliseconds; no
        // fallback pattern is applied here.
        return new SimpleDateFormat(format, Locale.CHINA)
                .format(time);
    }
}
