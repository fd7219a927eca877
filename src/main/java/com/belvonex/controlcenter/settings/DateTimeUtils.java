package com.belvonex.controlcenter.settings;

import java.util.Calendar;

public class DateTimeUtils {
    public static String formatWithPattern(Long timestamp, h.a.a.e.b_2 pattern) {
        return new h.a.a.b_2(timestamp).a(pattern);
    }

    public static String todayLabel() {
        return capitalizeWords(formatDate(h.a.a.b_2.l().j()));
    }

    public static String formatDate(Long timestamp) {
        h.a.a.e.b_2 pattern = h.a.a.e.a_2.a("EEEE, MMMM d");
        return formatWithPattern(timestamp, pattern);
    }

    public static String currentTime() {
        Integer hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Integer minutes = Calendar.getInstance().get(Calendar.MINUTE);

        String hourStr = hour.toString();
        String minutesStr = minutes.toString();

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
