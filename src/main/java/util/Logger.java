package util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
