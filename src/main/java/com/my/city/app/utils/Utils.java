package com.my.city.app.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.my.city.app.Print;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * App-wide values of the selected city (its id, the web user agent, which dashboard items to
 * show, valet mode) and the date/text helpers used to display server dates.
 */
public class Utils {

    /** Id of the selected city; empty while no city is chosen. Set from preferences at start. */
    public static String city_UDID = "";

    /** User agent for web views, from the city settings; empty means the system default. */
    public static String USER_AGENT = "";

    public static boolean isValet_CityInfo = false;
    public static boolean isValet_Menu = false;
    public static boolean isValet_number = false;

    public static boolean showMenu_bt = true;
    public static boolean showCall_bt = true;
    public static boolean showCityNo_bt = false;
    public static boolean showWeather_info = true;
    public static boolean showNewsFeed_info = false;
    public static boolean showBottomTwo = false;

    /**
     * Server date formats tried, in order, when a date string of unknown format is read (opinion
     * and news dates).
     */
    private static final String[] SERVER_DATE_FORMATS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd",
            "MM/dd/yyyy HH:mm:ss",
            "MM/dd/yyyy hh:mm a",
            "MM/dd/yyyy",
            "MMM dd, yyyy",
            "MMMM dd, yyyy",
            "dd MMM yyyy"
    };

    /**
     * Reads a server date: one of {@link #SERVER_DATE_FORMATS}, or a Unix time in seconds or
     * milliseconds. Null when nothing matches.
     */
    private static Date parseServerDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        if (text.length() == 0) {
            return null;
        }
        // 9 or 10 digits are read as seconds and multiplied by 1000; 11 to 13 digits are read as
        // milliseconds.
        if (text.matches("\\d{9,13}")) {
            long time = Long.parseLong(text);
            return new Date(text.length() <= 10 ? time * 1000 : time);
        }
        // The first format that parses wins. parse accepts a matching prefix, so the longer
        // patterns must come first. Otherwise "yyyy-MM-dd" would match "2019-03-05 14:30:00" and
        // drop the time.
        for (String format : SERVER_DATE_FORMATS) {
            // A new formatter each time, because SimpleDateFormat is not thread-safe. Locale.US
            // keeps English month and day names.
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year.
            parser.setLenient(false);
            try {
                return parser.parse(text);
            } catch (ParseException ignored) {
                // Next format.
            }
        }
        return null;
    }

    /**
     * Whole calendar days between a time and today, as text ("0" today, "1" yesterday...). The
     * time may be in seconds or milliseconds.
     */
    public static String daysCalculation(long timestamp) {
        // Values below 100,000,000,000 are taken as seconds, e.g. 1551744000 becomes 1551744000000
        // ms.
        long millis = timestamp < 100000000000L ? timestamp * 1000 : timestamp;
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        startOfDay(then);
        Calendar today = Calendar.getInstance();
        startOfDay(today);
        // The extra 12 hours round to whole days, so a 23-hour or 25-hour day across a clock
        // change still counts as 1 day.
        long days = TimeUnit.MILLISECONDS.toDays(today.getTimeInMillis() - then.getTimeInMillis()
                + TimeUnit.HOURS.toMillis(12));
        // Future dates give "0".
        return String.valueOf(Math.max(0, days));
    }

    private static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /** Today's date, e.g. "March 05, 2024". */
    public static String getCurDate() {
        return new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(new Date());
    }

    /** Today's day name, e.g. "Tuesday". */
    public static String getDay() {
        return new SimpleDateFormat("EEEE", Locale.US).format(new Date());
    }

    /** Day name of a server date, e.g. "Tuesday"; empty when the date cannot be read. */
    public static String getDay(String date) {
        Date parsed = parseServerDate(date);
        return parsed != null ? new SimpleDateFormat("EEEE", Locale.US).format(parsed) : "";
    }

    /** Glide cross-fade that also fades out the placeholder, so transparent images show cleanly. */
    public static DrawableCrossFadeFactory getDrawableCrossFadeFactory() {
        return new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
    }

    /**
     * Splits a date made by {@link #getOpinion_Dateformate(String)} into month, day and year,
     * e.g. "Mar 5 2019" gives {"Mar", "5", "2019"}.
     */
    public static String[] getFDate(String date) {
        if (date == null) {
            return new String[0];
        }
        // Splits on runs of spaces and commas, so "Mar 5, 2019" also gives three parts. "" gives
        // {""}.
        return date.trim().split("[\\s,]+");
    }

    /** An opinion date as "Mar 5 2019"; the input unchanged when it cannot be read. */
    public static String getOpinion_Dateformate(String date) {
        Date parsed = parseServerDate(date);
        // An unreadable date, including null, is returned as it was.
        return parsed != null ? new SimpleDateFormat("MMM d yyyy", Locale.US).format(parsed) : date;
    }

    /** An opinion start date as day and month, e.g. "05 Mar"; the input unchanged when unreadable. */
    public static String getOpinion_Hformate(String date) {
        Date parsed = parseServerDate(date);
        return parsed != null ? new SimpleDateFormat("dd MMM", Locale.US).format(parsed) : date;
    }

    /**
     * A calendar event date (MM/dd/yyyy) as "day name,day month", e.g. "Tue,05 Mar"; the part
     * after the comma is the one shown. The input unchanged when it cannot be read.
     */
    public static String parseDate1(String date) {
        Date parsed = parseServerDate(date);
        return parsed != null ? new SimpleDateFormat("EEE,dd MMM", Locale.US).format(parsed) : date;
    }

    /** Reformats a date from one pattern to another; empty when it does not match inFormat. */
    public static String getFormatedDate(String date, String inFormat, String outFormat) {
        try {
            // A null date or one that does not match inFormat throws, and the method returns "".
            Date parsed = new SimpleDateFormat(inFormat, Locale.US).parse(date);
            return new SimpleDateFormat(outFormat, Locale.US).format(parsed);
        } catch (Exception e) {
            return "";
        }
    }

    /** A date in the given pattern as milliseconds; 0 when it does not match. */
    public static long getFormatedDate(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            Print.printMessage(e);
            return 0;
        }
    }

    /** The bulletin date label, e.g. "Tue 03/05/2024". */
    public static String getMilli2BulletinFormat(long millis) {
        return new SimpleDateFormat("EEE MM/dd/yyyy", Locale.US).format(new Date(millis));
    }

    /**
     * Shows the city number button only when asked to and the city has one
     * ({@link #showCityNo_bt}); otherwise hides it.
     */
    public static void setCityNumber(View button, boolean show) {
        if (button != null) {
            // The button shows only when both the caller and the city setting allow it.
            button.setVisibility(show && showCityNo_bt ? View.VISIBLE : View.GONE);
        }
    }

    /** Sets the text size from a dimension resource, e.g. R.dimen.font_regular_14. */
    public static void setTextSize(Context context, int dimenRes, TextView textView) {
        if (context == null || textView == null) {
            return;
        }
        // getDimension already returns pixels, so the PX unit keeps the size from being scaled
        // twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(dimenRes));
    }

    /** "123 MAIN st  springfield" becomes "123 Main St  Springfield"; spacing is kept. */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only whitespace starts a new word; punctuation does not, so "o'neil" becomes
            // "O'neil".
            if (Character.isWhitespace(c)) {
                startOfWord = true;
                out.append(c);
            } else if (startOfWord) {
                out.append(Character.toUpperCase(c));
                startOfWord = false;
            } else {
                out.append(Character.toLowerCase(c));
            }
        }
        return out.toString();
    }
}
