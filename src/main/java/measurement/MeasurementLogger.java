/*
 * Holds six LogChannels that share one tag, each fixed to an android.util.Log priority, so callers
 * pick a level by field instead of passing a priority.
 */
package measurement;

import android.util.Log;

/* The measurement log, one channel a level. */
public final class MeasurementLogger {
    public final LogChannel error;
    public final LogChannel warning;
    public final LogChannel notice;
    public final LogChannel info;
    public final LogChannel debug;
    public final LogChannel verbose;

    public MeasurementLogger(String tag) {
        error = new LogChannel(tag, Log.ERROR);
        warning = new LogChannel(tag, Log.WARN);
        // Uses the same WARN priority as warning.
        notice = new LogChannel(tag, Log.WARN);
        info = new LogChannel(tag, Log.INFO);
        debug = new LogChannel(tag, Log.DEBUG);
        verbose = new LogChannel(tag, Log.VERBOSE);
    }
}
