/*
 * Static time helpers built around epoch milliseconds. They cover comparing two second values with
 * a chosen operator, and formatting and parsing timestamps in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
 * pattern. They also convert between TimeUnits by way of milliseconds and build Calendars fixed to
 * UTC. Each call creates its own SimpleDateFormat.
 */
package com.bridania.master.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    public enum Comparator {
        EQUALS, LESS_THAN, GREATER_THAN, LESS_THAN_OR_EQUALS, GREATER_THAN_OR_EQUALS;
    }

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Applies the operator as lhs OP rhs, e.g. (5, LESS_THAN, 7) gives true. A null comparator
     * throws from the enum switch.
     */
    public static boolean compareTime(long timeLHSSec, Comparator comparator, long timeRHSSec) {
        boolean result = true;

        switch (comparator) {
            case EQUALS:
                result = timeLHSSec == timeRHSSec;
                break;
            case GREATER_THAN:
                result = timeLHSSec > timeRHSSec;
                break;
            case GREATER_THAN_OR_EQUALS:
                result = timeLHSSec >= timeRHSSec;
                break;
            case LESS_THAN:
                result = timeLHSSec < timeRHSSec;
                break;
            case LESS_THAN_OR_EQUALS:
                result = timeLHSSec <= timeRHSSec;
                break;
            default:
                result = false;
        }
        return result;
    }

    public static String getCurrentTimeString() {
        Date currentDate = new Date(getCurrentTime());
        // The US locale keeps the digits ASCII. The trailing Z is a literal, so the UTC zone set
        // on the next line is what makes it true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(currentDate);
    }

    /**
     * The cases fall through on purpose. The first switch scales up to milliseconds and the second
     * scales back down. Example: 2 HOURS to MINUTES gives 2*60*60*1000 = 7,200,000, then /60/1000
     * = 120. Integer division truncates, so 90 SECONDS becomes 1 MINUTE. MILLISECONDS matches no
     * case and is left unscaled.
     */
    public static long getTimeFromTime(long convertMe, TimeUnit currentUnit, TimeUnit desUnit) {
        long convertedMe = convertMe;

        switch (currentUnit) {
            case DAYS:
                convertedMe *= 24;
            case HOURS:
                convertedMe *= 60;
            case MINUTES:
                convertedMe *= 60;
            case SECONDS:
                convertedMe *= 1000;
        }

        switch (desUnit) {
            case DAYS:
                convertedMe /= 24;
            case HOURS:
                convertedMe /= 60;
            case MINUTES:
                convertedMe /= 60;
            case SECONDS:
                convertedMe /= 1000;
        }
        return convertedMe;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Parses the pattern as UTC. A null or unparseable string yields 0 after the stack trace is
     * printed.
     */
    public static long getTimeInMillis(String timeString) {
        long millis = 0;

        if (timeString != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                millis = sdf.parse(timeString).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return millis;
    }

    /**
     * The 'Z' in the pattern is only a literal, so the zone id given here decides how the text is
     * read. Java maps an unknown id to GMT.
     */
    public static long getTimeInMillis(String timeString, String timeZone) {
        long millis = 0;

        if (timeString != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

            try {
                millis = sdf.parse(timeString).getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return millis;
    }

    public static Date getDateFromTime(long time) {
        return new Date(time);
    }

    public static Calendar getCurrentCalendar() {
        return getCalendar(getCurrentTime());
    }

    /**
     * The Calendar uses the UTC zone, so fields such as HOUR_OF_DAY read as UTC rather than
     * device-local time.
     */
    public static Calendar getCalendar(long time) {
        Calendar instance = Calendar.getInstance(UTC, Locale.getDefault());
        instance.setTime(getDateFromTime(time));
        return instance;
    }

}
