package measurement;

import android.util.SparseArray;

/* The outcome of one trigger registration. */
public final class TriggerCallback {
    public final Frontend frontend;
    public final TriggerUri trigger;

    public TriggerCallback(Frontend frontend, TriggerUri trigger) {
        this.frontend = frontend;
        this.trigger = trigger;
    }

    /** The trigger goes back to be tried again, and the attempt is counted. */
    public void onFailure(Throwable error) {
        frontend.checkOnWorkerThread();
        frontend.registeringTrigger = false;
        frontend.triggerAttempts++;
        // Put back in the pending queue so a later pass tries it again.
        frontend.getPendingTriggers().add(trigger);
        frontend.getLogger().warning.logValues("registerTrigger failed, attempts", frontend.triggerAttempts, error);
    }

    /** Stores the trigger's timestamp as the newest registered for its source. */
    public void clearPending() {
        MeasurementPrefs prefs = frontend.getPrefs();
        SparseArray<Long> timestamps = prefs.getTriggerTimestamps();
        // put replaces any earlier timestamp for this source, so one entry per source is kept.
        timestamps.put(trigger.source, trigger.timestamp);
        // Written back through the setter; editing the returned array is not relied on to store
        // it.
        prefs.setTriggerTimestamps(timestamps);
    }
}
