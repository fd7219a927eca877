/*
 * Static helpers that turn times into display strings: Joda-Time formatting of epoch milliseconds
 * with a given pattern, a word-capitalized weekday and date label for today, and a zero-padded
 * 24-hour HH:mm clock string read from the default Calendar.
 */
package com.belvonex.controlcenter.settings;

import java.util.Calendar;

public class DateTimeUtils {
    public static String formatWithPattern(Long timestamp, org.joda.time.format.DateTimeFormatter pattern) {
        return new org.joda.time.DateTime(timestamp).toString(pattern);
    }

    public static String todayLabel() {
        // Formats now with the weekday, month and day pattern, then capitalizes each word, since
        // locale month and day names can come out lowercase; e.g. "lundi, mars 4" becomes "Lundi,
        // Mars 4".
        return capitalizeWords(formatDate(org.joda.time.DateTime.now().getMillis()));
    }

    public static String formatDate(Long timestamp) {
        org.joda.time.format.DateTimeFormatter pattern = org.joda.time.format.DateTimeFormat.forPattern("EEEE, MMMM d");
        return formatWithPattern(timestamp, pattern);
    }

    public static String currentTime() {
        Integer hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Integer minutes = Calendar.getInstance().get(Calendar.MINUTE);

        String hourStr = hour.toString();
        String minutesStr = minutes.toString();

        // Pads single digits, so 9 hours and 5 minutes give "09:05"; HOUR_OF_DAY keeps the 0 to 23
        // range.
        if (hourStr.length() == 1) {
            hourStr = "0" + hourStr;
        }

        if (minutesStr.length() == 1) {
            minutesStr = "0" + minutesStr;
        }

        return hourStr + ":" + minutesStr;
    }

    public static String capitalizeWords(final String str) {
        final char[] buffer = str.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            final char ch = buffer[i];
            // Only a plain space re-arms capitalization; other whitespace is skipped without
            // re-arming, and punctuation right after a space, such as a comma, uses up the
            // capital.
            if (ch == ' ') {
                capitalizeNext = true;
            } else if (capitalizeNext && !Character.isWhitespace(ch)) {
                buffer[i] = Character.toUpperCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }
}
