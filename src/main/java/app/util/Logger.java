package app.util;

import android.util.Log;

/**
 * Debug log that stays silent until enabled is set.
 */
public class Logger {

    public static boolean enabled;

    // message may be null (exception messages), so it goes through String.valueOf
    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
