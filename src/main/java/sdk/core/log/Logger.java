package sdk.core.log;

import android.util.Log;

/**
 * Logging over android.util.Log. The level is 0 while debug logs of the tag are shown, else 1.
 */
public class Logger {
    public static int getLogLevel() {
        // Only the AudioGvoice tag sets the level, whatever tag debug and error are given.
        return Log.isLoggable("AudioGvoice", Log.DEBUG) ? 0 : 1;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
