/*
 * A singleton that hands runnables to the main looper; each post builds a fresh Handler on that
 * looper, so it may be called from any thread.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

/* Posts work to the main thread. */
public final class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
