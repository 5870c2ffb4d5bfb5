package measurement;

import android.content.Context;

/* What the parts of measurement reach through their owner: the app context and the worker. */
public interface ServiceComponent {
    /**
     * Components reach the context and the worker only through these.
     */
    Context getContext();

    Scheduler getScheduler();
}
