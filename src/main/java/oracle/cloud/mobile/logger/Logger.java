package oracle.cloud.mobile.logger;

import android.util.Log;

/**
 * Logging for the SDK. The HTTP trace of requests and responses is off until the app turns it on
 * with setHTTPLogEnabled.
 */
public class Logger {

    private static volatile boolean sHTTPLogEnabled = false;

    /**
     * Turns the HTTP trace of requests and responses on or off.
     *
     * @param enabled true to log requests and responses
     */
    public static void setHTTPLogEnabled(boolean enabled) {
        sHTTPLogEnabled = enabled;
    }

    /**
     * Whether requests and responses are logged.
     *
     * @return true when the HTTP trace is on
     */
    public static boolean isHTTTPLogEnabled() {
        return sHTTPLogEnabled;
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
