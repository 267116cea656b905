/*
 * Sends messages to the Android log at debug level through one instance reached by getInstance;
 * the private constructor keeps it the only instance.
 */
package logging;

import android.util.Log;

/**
 * One shared logger that writes to the Android log.
 */
public final class Logger {

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the message at debug level under the tag.
     */
    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
