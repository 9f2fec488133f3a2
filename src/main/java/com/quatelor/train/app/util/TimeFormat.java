/*
 * Static helpers that turn epoch-time strings into short Chinese display text, parse date-time
 * strings, split a time difference into its minute part, and mask phone numbers. Each ThreadLocal
 * holder gives every thread its own SimpleDateFormat, since one instance must not be shared across
 * threads; toDate(String) reads the "yyyy-MM-dd HH:mm:ss" holder. The display methods
 * (timeToString, timeToStr) build two Calendars in the default time zone, one for now and one for
 * the given instant. They then choose a pattern by comparing calendar year and day-of-year. None
 * of the methods keep state between calls apart from these per-thread formatters.
 */
package com.quatelor.train.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Describe: 时间处理类
 */
public class TimeFormat {

    private final static ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    /**
     * Full date-time pattern used by toDate(String); a parse with it needs both date and time
     * fields present.
     */
    private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    private final static ThreadLocal<SimpleDateFormat> dateFormater1 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("HH:mm");
        }
    };

    private final static ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM月dd日");
        }
    };

    /**
     * 时间戳转为人性化时间
     */
    public static String timeToString(String str) {
        // A 10-character value is taken as epoch seconds and given three zeros so it reads as
        // milliseconds; a 13-digit millisecond value passes unchanged. Non-numeric text makes
        // Long.parseLong throw NumberFormatException, which is not caught here.
        if (str.length() == 10) {
            str = str + "000"; // 如果不转成毫秒 会出错
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Long time = System.currentTimeMillis();
        // 将系统当前时间和指定时间转换成Date
        Long timesTampLong = Long.parseLong(str);

        Date newDate = new Date(time);
        Date oldDate = new Date(timesTampLong);

        // 创建两个Calendar
        Calendar newCalendar = Calendar.getInstance();
        Calendar oldCalendar = Calendar.getInstance();
        // 将当前时间和指定时间赋予Calendar
        newCalendar.setTime(newDate);
        oldCalendar.setTime(oldDate);
        // 首先判断年，如果年不等则直接显示日期。如果年相等再判断日期，间隔大于等于7天，则显示日期，否则显示几天前或时间
        int oldyear = oldCalendar.get(Calendar.YEAR);
        int newyear = newCalendar.get(Calendar.YEAR);
        // Positive only when the given time falls in an earlier calendar year than now.
        int yearB = newyear - oldyear;
        int olddat = oldCalendar.get(Calendar.DAY_OF_YEAR);
        int newdat = newCalendar.get(Calendar.DAY_OF_YEAR);
        // This counts calendar days, not 24-hour spans: 23:00 yesterday against 01:00 today gives
        // day 1, so the result is "1天前" even though only two hours passed.
        int day = newdat - olddat;

        int oldhou = oldCalendar.get(Calendar.HOUR_OF_DAY);
        int newhou = newCalendar.get(Calendar.HOUR_OF_DAY);
        int hou = newhou - oldhou;

        SimpleDateFormat sdft = null;
        String ecpday = null;
        // Any earlier year shows month and day, even when it was one day ago, such as Dec 31 seen
        // on Jan 1.
        if (yearB > 0) {
            sdft = new SimpleDateFormat("MM月dd日");
            ecpday = sdft.format(oldDate);
        } else {
            if (day >= 7) {
                sdft = new SimpleDateFormat("MM月dd日");
                ecpday = sdft.format(oldDate);
            } else if (day < 7 && day >= 1) {
                int week = oldCalendar.get(Calendar.DAY_OF_WEEK);
                ecpday = day + "天前";
            } else {
                // Same day, or a later day within the year (day <= 0), falls through to the clock
                // time in "HH:mm".
                sdft = new SimpleDateFormat("HH:mm");
                ecpday = sdft.format(oldDate);
            }
        }
        return ecpday;
    }

    /**
     * 计算两个时间差值中的分钟部分（去掉整天和整小时之后）
     */
    public static long Time(String newstr, String oldstr) {
        // Stays 0 when either string fails to parse, because the catch below discards the
        // exception.
        long minute = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // 将指定时间转换成Date
            Long timesTampLong = Long.parseLong(newstr);
            Long timesTampLong2 = Long.parseLong(oldstr);
            Date newDate = new Date(timesTampLong);
            Date oldDate = new Date(timesTampLong2);
            // 创建两个Calendar
            Calendar newCalendar = Calendar.getInstance();
            Calendar oldCalendar = Calendar.getInstance();
            // 将当前时间和指定时间赋予Calendar
            newCalendar.setTime(newDate);
            oldCalendar.setTime(oldDate);
            long l = newDate.getTime() - oldDate.getTime();
            // For example, l = 90,061,000 ms (1 day, 1 h, 1 min, 1 s) gives day = 1, then hour =
            // 25 - 24 = 1, then minute = 1501 - 1440 - 60 = 1. For non-negative l the results are
            // 0–23 hours and 0–59 minutes. A negative l gives non-positive parts, because Java
            // division truncates toward zero.
            long day = l / (24 * 60 * 60 * 1000);
            long hour = (l / (60 * 60 * 1000) - day * 24);
            minute = (l / (60 * 1000) - day * 24 * 60 - hour * 60);
        } catch (Exception e) {
        }
        return minute;
    }

    public static Date toDate(String sdate) {
        return toDate(sdate, dateFormater.get());
    }

    /**
     * Returns null when the text does not match. parse(String) reads from the start of the string,
     * so trailing characters after a full match are ignored.
     */
    public static Date toDate(String sdate, SimpleDateFormat dateFormater) {
        try {
            return dateFormater.parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long getCurrentLong() {
        Date date = new Date();
        return date.getTime();
    }

    public static String encryptPhone(String phone) {
        try {
            if (phone != null && !"".equals(phone)) {
                StringBuilder sb = new StringBuilder();
                // Keeps the first three characters, puts four asterisks in place of indexes 3–6,
                // and keeps the rest: "12345678901" becomes "123****8901". Input shorter than 7
                // characters throws StringIndexOutOfBoundsException, which is caught, and the
                // method returns "".
                sb.append(phone.substring(0, 3)).append("****").append(phone.substring(7, phone.length()));
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String timeToStr(String str){
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        Long time = System.currentTimeMillis();
        // 将系统当前时间转换成Date
        Date newDate = new Date(time);
        String ecpday = null;

        // 没有指定时间时显示明天的日期
        if(str == null || "".equals(str)){
            Date date = new Date();
            date.setDate(date.getDate()+1);
            ecpday = sdf.format(date);
        }else{

            if (str.length() == 10) {
                str = str + "000"; // 如果不转成毫秒 会出错
            }
            // 指定时间转换成Date
            Long timesTampLong = Long.parseLong(str);
            Date oldDate = new Date(timesTampLong);

            // 创建两个Calendar
            Calendar newCalendar = Calendar.getInstance();
            Calendar oldCalendar = Calendar.getInstance();
            // 将当前时间和指定时间赋予Calendar
            newCalendar.setTime(newDate);
            oldCalendar.setTime(oldDate);
            int oldyear = oldCalendar.get(Calendar.YEAR);
            int newyear = newCalendar.get(Calendar.YEAR);
            int yearB = newyear - oldyear;
            int olddat = oldCalendar.get(Calendar.DAY_OF_YEAR);
            int newdat = newCalendar.get(Calendar.DAY_OF_YEAR);
            int day = newdat - olddat;

            int oldhou = oldCalendar.get(Calendar.HOUR_OF_DAY);
            int newhou = newCalendar.get(Calendar.HOUR_OF_DAY);
            int hou = newhou - oldhou;

            // Every branch below formats oldDate with the same "MM月dd日" pattern, so any non-empty
            // input yields its own month and day whatever the year or day difference.
            if (yearB > 0) {
                ecpday = sdf.format(oldDate);
            } else {
                if (day > 0) {
                    ecpday = sdf.format(oldDate);
                } else {
                    ecpday = sdf.format(oldDate);
                }
            }
        }

        return ecpday;
    }
}
