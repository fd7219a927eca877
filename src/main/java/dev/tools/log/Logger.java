package dev.tools.log;

import android.util.Log;

/** The app's one debug logger: writes the given values to the debug log, tagged with the calling class and method. */
public final class Logger {

    private Logger() {
    }

    public static void log(Object... values) {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        StringBuilder text = new StringBuilder(caller.getMethodName());
        for (Object value : values) {
            text.append(' ').append(value);
        }
        Log.d(caller.getClassName(), text.toString());
    }
}
