package ae.brirafen.foodtaxi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtility {

    /**
     * The moment to compare with a from/to range. The ranges hold hours (a working day runs from
     * 05:00 until 03:00 of the next day), so the time of day is kept.
     */
    public static Date getDateForComparison(long timeMillis) {
        return new Date(timeMillis);
    }

    /** Date and time, e.g. "01 Mar 2024, 05:00 AM". */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd MMM yyyy, hh:mm aa", Locale.ENGLISH).format(date);
    }

    /** Date only, e.g. "01 Mar 2024". */
    public static String formatOnlyDate(long timeMillis) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date(timeMillis));
    }

    /** Time only, e.g. "05:00 AM". */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).format(date);
    }

    /** Month and year, e.g. "Mar 2024". */
    public static String formatMonthYear(long timeMillis) {
        return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(new Date(timeMillis));
    }

    /** Day of the month with its month, e.g. "01 Mar". */
    public static String getDayOnly(Date date) {
        return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(date);
    }

    /**
     * The given day at 00:00:00.000. The month is 0-based, as DatePicker.getMonth() gives it.
     */
    public static Calendar getCustomDate(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
