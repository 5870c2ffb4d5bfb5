package measurement;

import android.util.Log;

/* One level of a logger: writes to android.util.Log under its tag at its priority. */
public final class LogChannel {
    public final String tag;
    public final int priority;

    public LogChannel(String tag, int priority) {
        this.tag = tag;
        this.priority = priority;
    }

    public void log(String message) {
        // Log.println writes at this priority without any isLoggable check here.
        Log.println(priority, tag, message);
    }

    /**
     * Uses string concatenation, so a null value prints as "null".
     */
    public void logValue(String message, Object value) {
        log(message + ": " + value);
    }

    public void logValues(String message, Object first, Object second) {
        log(message + ": " + first + ", " + second);
    }
}
