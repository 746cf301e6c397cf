/*
 * Computes alarm trigger times inside a start/end window, optionally limited to daily
 * "HH:mm-HH:mm" ranges joined by '&', and also provides date formatting, parsing and midnight
 * arithmetic. getRandomAlarmTime turns the window into yyyyMMdd day strings and asks
 * getAlarmTimeInRanges for a time on the first usable day. It then picks a random later day and
 * asks again. getAlarmTimeInRanges returns 0 when no range yields a time, and 0 is passed back as
 * "no alarm". All results are epoch milliseconds, measured against System.currentTimeMillis at
 * call time.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.os.SystemClock;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.log.McsLog;

public class TimeUtil {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_PATTERN = "yyyyMMdd";
    public static final String DATE_MINUTE_PATTERN = "yyyyMMdd HH:mm";
    public static final String DATE_SECOND_COMPACT_PATTERN = "yyyyMMdd HH:mm:ss";

    public static final String TIME_PATTERN = "HH:mm:ss";
    public static final String SEPARATOR_AMP = "&";
    public static final String SEPARATOR_DASH = "-";
    public static final String SEPARATOR_COLON = ":";


    /**
     * Elapsed realtime counts from boot, including deep sleep, and does not move when the wall
     * clock is changed.
     */
    public static long elapsedRealtimeWithOffset(final long offset) {
        return SystemClock.elapsedRealtime() + offset;
    }

    /**
     * A duration of 0 returns now. A duration of 1 returns a random whole second in
     * [max(startTime, now), endTime]. Any other duration, or a window with endTime already past,
     * returns 0.
     */
    public static long getAlarmTime(long startTime, long endTime, int duration) {
        if (McsLog.isLogEnabled()) {
            McsLog.debug("getAlarmTime--startTime:" + startTime + ",endTime:" + endTime + ",showType:" + duration);
        }

        long currentTime = System.currentTimeMillis();
        long time = 0;
        if (duration == 0) {
            time = currentTime;
        } else if (duration == 1) {
            if (endTime < currentTime) {
                return time;
            }

            startTime = startTime < currentTime ? currentTime : startTime;
            // The random seconds value is truncated to an int, then scaled back to milliseconds as
            // a long, so the result always falls on a whole second.
            time = (long) (int) MathUtils.randomFloatRange(startTime / 1000f, endTime / 1000f) * 1000;
            // Truncating to a whole second can drop below startTime, so the result is clamped back
            // into the window on both sides.
            if (time < startTime) {
                time = startTime;
            }

            if (time > endTime) {
                time = endTime;
            }

            if (McsLog.logEnabled) {
                McsLog.debug("getAlarmTime--startTime:" + startTime + ",endTime:" + endTime + ",time:" + time);
            }
        }

        return time;
    }

    public static long getRandomAlarmTime(long startTime, long endTime, String dateRule, int duration) {
        // -1 means "fire now" and is checked before the window, so even a window that is already
        // over returns the current time.
        if (duration == -1) {
            return System.currentTimeMillis();
        }

        long currentTime = System.currentTimeMillis();
        long duration2 = 0;
        long alarmTime = 0;
        if (endTime < currentTime) {
            return alarmTime;
        }

        // Fixed-width yyyyMMdd strings compare lexicographically in date order, so compareTo keeps
        // the later of the start day and today.
        String startDate = formatDate(startTime, DATE_PATTERN);
        String endDate = formatDate(endTime, DATE_PATTERN);
        String today = formatNow(DATE_PATTERN);

        if (startDate.compareTo(today) < 0) {
            startDate = today;
        }

        if (McsLog.isLogEnabled()) {
            McsLog.debug("getAlarmTime--startDateString:" + startDate + ",today:" + today + ",end:" + endDate);
        }

        // day1 is turned back into the same yyyyMMdd string through "" + day1 for
        // parseDateToMillis; day2 is only logged.
        int day1 = Integer.parseInt(startDate);
        int day2 = Integer.parseInt(endDate);

        // The first attempt searches the start day, beginning at its local midnight.
        alarmTime = getAlarmTimeInRanges(parseDateToMillis("" + day1), startTime, endTime, dateRule, duration);

        if (duration == 0) {

            // 当天规则中没有可用时间时，定位到后一天，再次判断规则
            long searchDayMillis = alarmTime == 0 ? parseDateToMillis("" + day1) + AlarmManager.INTERVAL_DAY : parseDateToMillis("" + day1);
            long nextTime = getAlarmTimeInRanges(searchDayMillis, startTime, endTime, dateRule, duration);
            // With duration 0, a non-zero result ends the search; otherwise control falls through
            // to the random-day pick.
            if (nextTime != 0) {
                return nextTime;
            }

        }

        // duration2 stays 0, so timeDays is one day when the start day produced nothing and 0
        // otherwise. interval counts whole days from that shifted midnight to endTime: with the
        // start day at midnight M, endTime at M plus 3.5 days and a non-zero first result,
        // interval is 3.
        long timeDays = alarmTime == 0 ? AlarmManager.INTERVAL_DAY : duration2;
        int interval = (int) ((endTime - (parseDateToMillis(startDate) + timeDays)) / AlarmManager.INTERVAL_DAY);
        int randomInterval = MathUtils.randomInt(interval);
        // Adding the random day count (times 24 hours) to the start day's midnight gives the day
        // searched next. That day can still have no usable range, and then 0 is returned.
        long randomOffset = randomInterval * AlarmManager.INTERVAL_DAY + timeDays;
        if (McsLog.logEnabled) {
            McsLog.debug("getAlarmTime---startDay" + day1 + ",endDay:" + day2 + ",randomInterval:" + randomInterval + ",interval:" + interval + ",random:" + randomOffset + ",startDateTime:" + alarmTime);
        }
        alarmTime = getAlarmTimeInRanges(parseDateToMillis("" + day1) + randomOffset, startTime, endTime, dateRule, duration);
        return alarmTime;


    }


    /**
     * A new SimpleDateFormat is built per call, so no formatter instance is shared between
     * threads.
     */
    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /**
     * Returns null for empty or unparsable text. A parsed value carries only the time of day, on
     * the epoch day in the default zone.
     */
    public static Date parseTime(String timeStr) {
        Date date = null;
        try {
            if (TextUtils.isEmpty(timeStr)) {
                return null;
            }
            DateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
            date = timeFormat.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }


    @SuppressLint("SimpleDateFormat")
    public static String formatDateTime(long timeInMillis) {
        // Uses the default time zone and locale, as formatDate does with a caller-supplied
        // pattern.
        return new SimpleDateFormat(DATE_TIME_PATTERN).format(new Date(timeInMillis));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatDate(long timeInMillis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(timeInMillis));
    }

    /**
     * 计算规则内的时间
     *
     * @param millis 规则所在日期的零点
     */
    public static long getAlarmTimeInRanges(long millis, long startTime, long endTime, String dateRule, int duration) {
        String[] rules = dateRule.split(SEPARATOR_AMP);
        ArrayList<Long> gapList = new ArrayList<>();
        Long time1;

        if (rules.length > 0) {
            for (String rule : rules) {
                // "Now" is read again for each rule.
                time1 = System.currentTimeMillis();
                try {
                    rule = rule.trim();
                    String[] rules2 = rule.split(SEPARATOR_DASH);
                    // A rule without a dash is skipped silently. A missing colon or non-digit text
                    // throws, and the catch below drops only that rule.
                    if (rules2.length > 1 && rules2[0] != null && rules2[1] != null) {
                        String ruleBegin = rules2[0].trim();
                        String ruleEnd = rules2[1].trim();

                        String[] times1 = ruleBegin.split(SEPARATOR_COLON);
                        String[] times2 = ruleEnd.split(SEPARATOR_COLON);
                        // Hours and minutes are added without range checks, so "24:00" or minutes
                        // above 59 simply run past the day.
                        long timeBegin = Integer.parseInt(times1[0]) * AlarmManager.INTERVAL_HOUR + millis;
                        long begin = Integer.parseInt(times1[1]) * McsConstants.ONE_MINUTE_MS + timeBegin;
                        long timeEnd = Integer.parseInt(times2[0]) * AlarmManager.INTERVAL_HOUR + millis;
                        long end = Integer.parseInt(times2[1]) * McsConstants.ONE_MINUTE_MS + timeEnd;

                        if (end > endTime) {
                            end = endTime;
                        }
                        if (end <= time1) {
                            continue;
                        }
                        if (begin < time1) {
                            begin = time1;
                        }
                        if (begin < startTime) {
                            begin = startTime;
                        }
                        if (duration == 0) {
                            return begin;
                        }
                        long endStay = begin + duration * McsConstants.ONE_MINUTE_MS;
                        if (endStay > end) {
                            endStay = end;
                        }
                        if (McsLog.isLogEnabled()) {
                            McsLog.debug("begin:" + formatDateTime(begin) + "end:" + formatDateTime(endStay));
                        }
                        // Raising begin can push it beyond end, for example when startTime is
                        // after the rule's end; endStay then falls below begin and the rule adds
                        // nothing.
                        if (begin <= endStay) {
                            // The bounds are converted to seconds as ints, and the pick is scaled
                            // back with 1000L so the multiplication stays in long.
                            int randomTime = MathUtils.randomIntRange((int) (begin / 1000), (int) (endStay / 1000));
                            gapList.add(randomTime * 1000L);
                        }
                    }

                } catch (Exception e) {
                    McsLog.errorWithLineTag(e.getMessage());
                }
            }
        }

        if (gapList.size() == 0) {
            return 0;
        } else {
            int end = 0;
            // For a non-zero duration, the returned entry is chosen by a random index among the
            // collected candidate times.
            if (duration != 0) {
                end = MathUtils.randomInt(gapList.size());
            }
            return gapList.get(end);
        }
    }

    /**
     * 获取规则开始时间
     */
    public static long parseDateToMillis(String time) {
        // Gives local midnight of the yyyyMMdd day in the default zone, or 0 when parsing fails.
        long result = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        try {
            result = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            McsLog.errorWithLineTag(e.toString());
        }

        return result;
    }

    /**
     * 获取当前时间的 零点
     *
     * @return long
     */
    public static long getTodayStartMillis() {
        // Adding the zone offset converts the time to local wall time before taking the remainder
        // of one day, so subtracting that remainder lands on local midnight. For example, at UTC+8
        // and 01:00 local (17:00 UTC), (17h+8h)%24h = 1h, and subtracting 1h gives local midnight.
        long curTime = System.currentTimeMillis();
        // 获取当前日期的零点
        return curTime - (curTime + TimeZone.getDefault().getOffset(curTime)) % AlarmManager.INTERVAL_DAY;
    }

    /**
     * 获取 i 天前的零点
     *
     * @param i 天数
     * @return long
     */
    public static long getDaysAgoStartMillis(int i) {
        // Steps back by fixed 24-hour days from today's midnight.
        return getTodayStartMillis() - i * AlarmManager.INTERVAL_DAY;
    }

    /**
     * 判断时间戳是否是今天的时间
     */
    public static boolean isToday(long timeStamp) {
        // Zero, negative and future stamps are rejected before year, month and day are compared in
        // the default zone.
        if(0l >= timeStamp || timeStamp > System.currentTimeMillis()) {
            return false;
        }

        final Calendar today = Calendar.getInstance();
        final Calendar otherDay = Calendar.getInstance();
        otherDay.setTimeInMillis(timeStamp);

        if(otherDay.after(today)) {
            return false;
        }

        return today.get(Calendar.YEAR) == otherDay.get(Calendar.YEAR)
              && today.get(Calendar.MONTH) == otherDay.get(Calendar.MONTH)
              && today.get(Calendar.DAY_OF_MONTH) == otherDay.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 将毫秒时间转换为天数
     *
     * @return int
     */
    public static int millisToDays(long millis) {
        // Truncates toward zero, so 1.5 days gives 1.
        return (int) (millis / AlarmManager.INTERVAL_DAY);
    }

    /**
     * Returns 0 for null, empty, unparsable or out-of-range text, the same as SystemUtil.parseInt.
     */
    public static int parseIntSafe(String value) {
        int intValue = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                intValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                McsLog.errorWithLineTag("parseInt--NumberFormatException");
            }
        }

        return intValue;
    }
}
