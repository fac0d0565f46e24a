/*
 * Writes the current time and parses dates in one fixed pattern, using the device's time zone.
 */
package com.renvebex.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Link dates are stored as text in one format.
 */
public class DateUtils
{
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDate()
    {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the text independent of the device language.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static Date parseDate(String date) throws ParseException
    {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
    }
}
