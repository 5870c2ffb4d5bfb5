package measurement;

import android.os.Handler;

import app.tasks.MultiTaskRunnable;

/* Work run once on the worker after a delay; scheduling again replaces the pending run. */
public abstract class DelayedTask {
    private final ServiceComponent component;
    private final Handler handler;
    private MultiTaskRunnable posted;
    /** When it was scheduled; 0 when cancelled or already run. */
    public volatile long scheduledAt;

    protected DelayedTask(ServiceComponent component) {
        this.component = component;
        // Posts to the context's main looper; delays are in milliseconds.
        this.handler = new Handler(component.getContext().getMainLooper());
    }

    public abstract void execute();

    public void schedule(long delay) {
        // Removes the earlier post so only the latest schedule runs.
        handler.removeCallbacks(posted);
        // Records when it was scheduled, not when it runs.
        scheduledAt = System.currentTimeMillis();
        posted = new MultiTaskRunnable(13, component, this);
        handler.postDelayed(posted, delay);
    }
}
