/*
 * A broadcast receiver that turns two actions into work. Triggers available runs a kind 0
 * BackgroundTask that posts trigger processing to the runtime's worker. Batches available
 * schedules an upload after UPLOAD_DELAY's default, since get(null) returns it. Other actions are
 * ignored.
 */
package measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/* Hears that triggers or upload batches are available. */
public final class AppReceiver extends BroadcastReceiver {
    private final MeasurementRuntime runtime;

    public AppReceiver(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.google.android.gms.measurement.TRIGGERS_AVAILABLE".equals(action)) {
            BackgroundTask task = new BackgroundTask(0);
            task.target = runtime.frontend;
            task.run();
        } else if ("com.google.android.gms.measurement.BATCHES_AVAILABLE".equals(action)) {
            runtime.getUploadScheduler().scheduleUpload((Long) Flags.UPLOAD_DELAY.get(null));
        }
    }
}
