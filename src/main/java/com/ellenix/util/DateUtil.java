/*
 * Formats and parses times with a new US-locale SimpleDateFormat on every call, and turns API
 * seconds into milliseconds for the promotion and coupon checks. It also builds the lists of
 * DateSubmit values used to choose a time: seven days from today, and time slots within opening
 * hours. compareCurrentTime then tells which of those day and slot pairs are still ahead. All
 * calendar work uses the device time zone.
 */
package com.ellenix.util;

import android.content.Context;
import android.text.format.DateUtils;

import com.ellenix.Constants;
import com.ellenix.R;
import com.ellenix.model.DateSubmit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Times are milliseconds in the device time zone; the API's seconds are multiplied
 * by 1000 before they reach the formatting methods. Day and month names are English, since the
 * opening hours name their days in English.
 */
public class DateUtil {

    /**
     * Formats milliseconds with a SimpleDateFormat pattern, e.g. "MM/dd/yyyy" or "hh:mm a".
     */
    public static String getStringTime(long time, String format) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; Locale.US
        // keeps day and month names in English.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        return dateFormat.format(new Date(time));
    }

    /**
     * Parses text with a SimpleDateFormat pattern into milliseconds; 0 when it cannot be parsed.
     * A time-only pattern such as "HH:mm" gives that time on 1 January 1970, which is only
     * compared with or formatted like other such values ("24:00" is the end of that day).
     */
    public static long getLongFromString(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        try {
            // Parsed in the device time zone, so "13:30" is 13:30 local time on 1 January 1970,
            // not UTC.
            return dateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True when time is later than timeCompare (both milliseconds).
     */
    public static boolean compareDateTime(long time, long timeCompare) {
        return time > timeCompare;
    }

    /**
     * True while a promotion that expires at expirationDate (seconds) still runs: on its last day
     * and before. 0 (no promotion) gives false.
     */
    public static boolean isStatisPromotion(long expirationDate) {
        // Seconds to milliseconds, e.g. 1700000000 becomes 1700000000000.
        long datePromotion = expirationDate * 1000;
        long dateNow = new Date().getTime();
        // The same-day test comes first so the whole expiry day counts, even after the exact
        // expiry moment has passed; both days are taken in the device time zone.
        if (getStringTime(datePromotion, "MM/dd/yyyy").equals(getStringTime(dateNow, "MM/dd/yyyy"))) {
            return true;
        }
        // On another day, the promotion runs only if expiry is strictly later than now; an expiry
        // of 0 falls in 1970 and so gives false.
        return compareDateTime(datePromotion, dateNow);
    }

    /**
     * True when a coupon starting at startDate (seconds) has started.
     */
    public static boolean compareDateCoupon(long startDate) {
        // A start exactly at the current millisecond already counts as started.
        return startDate * 1000 <= new Date().getTime();
    }

    /**
     * True when the slot (year, 1-based month, day, hour, minute) is still in the future.
     */
    public static boolean compareCurrentTime(DateSubmit date) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are 0-based, hence the -1; seconds are set to 0 here and milliseconds
        // cleared next, so a 13:30 slot means exactly 13:30:00.000 rather than keeping the current
        // seconds.
        calendar.set(date.getYear(), date.getMonth() - 1, date.getDay(), date.getHour(), date.getMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() > System.currentTimeMillis();
    }

    /**
     * Offset of the device time zone from UTC now, in minutes (east of UTC is positive, e.g. 420
     * for UTC+7).
     */
    public static int getTimeZoneMinute() {
        // The offset is taken at the current moment, so it includes daylight saving; e.g. 25200000
        // ms divided by 60000 gives 420.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
    }

    /**
     * Text such as "2 hours ago" for a time in milliseconds.
     */
    public static String getRelativeTimeString(Context context, long time) {
        // Minute resolution, so differences under a minute are not shown in seconds.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The 7 days from today, labelled R.string.today for today and like "Tue, Jan 13" for the
     * others.
     */
    public static List<DateSubmit> get7DateToday(Context context) {
        List<DateSubmit> list = new ArrayList<DateSubmit>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // newDay fills only the year, the 1-based month and the day.
            DateSubmit date = newDay(calendar);
            if (i == 0) {
                date.setDate(context.getString(R.string.today));
            } else {
                date.setDate(getStringTime(calendar.getTimeInMillis(), "EEE, MMM d"));
            }
            list.add(date);
            // A single calendar moves forward one day per pass; Calendar.add rolls over month and
            // year ends, e.g. 31 December is followed by 1 January.
            calendar.add(Calendar.DATE, 1);
        }
        return list;
    }

    /**
     * The 7 days from today, labelled with the full weekday name, a comma and two more words,
     * e.g. "Tuesday, Jan 13", which FactoryBusinessDate matches against the opening-hours days.
     */
    public static List<DateSubmit> get7DateBusiness(Context context) {
        List<DateSubmit> list = new ArrayList<DateSubmit>();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            DateSubmit date = newDay(calendar);
            // EEEE gives the full English weekday name because of Locale.US.
            date.setDate(getStringTime(calendar.getTimeInMillis(), "EEEE, MMM d"));
            list.add(date);
            calendar.add(Calendar.DATE, 1);
        }
        return list;
    }

    /**
     * Time slots every Constants.TIME_STEP minutes from start up to (not including) end, both
     * times of day from getLongFromString(..., "HH:mm"). Each slot has its hour and minute and a
     * label like "01:30 PM"; the caller sets the day. Past slots of today stay in the list, the
     * callers test them with compareCurrentTime.
     */
    public static List<DateSubmit> get24DateToday(long start, long end, boolean isToday) {
        List<DateSubmit> list = new ArrayList<DateSubmit>();
        Calendar calendar = Calendar.getInstance();
        // Steps of Constants.TIME_STEP minutes with end excluded; e.g. with a step of 30, start
        // 09:00 and end 11:00 give 09:00, 09:30, 10:00 and 10:30. An end at or before start gives
        // an empty list.
        for (long time = start; time < end; time += Constants.TIME_STEP * DateUtils.MINUTE_IN_MILLIS) {
            calendar.setTimeInMillis(time);
            DateSubmit date = new DateSubmit();
            // HOUR_OF_DAY gives 0–23 for compareCurrentTime, while the label uses the 12-hour hh
            // with AM/PM.
            date.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            date.setMinute(calendar.get(Calendar.MINUTE));
            date.setDate(getStringTime(time, "hh:mm a"));
            list.add(date);
        }
        return list;
    }

    private static DateSubmit newDay(Calendar calendar) {
        DateSubmit date = new DateSubmit();
        date.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is 0-based; adding 1 stores 1–12, which compareCurrentTime undoes.
        date.setMonth(calendar.get(Calendar.MONTH) + 1);
        date.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }
}
