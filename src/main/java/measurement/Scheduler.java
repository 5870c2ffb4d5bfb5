/*
 * Starts one HandlerThread at construction and queues tasks to it in FIFO order through a Handler
 * on its looper; checkOnWorkerThread throws when it is called from any other thread.
 */
package measurement;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/* The measurement worker thread; all measurement state is touched on it. */
public final class Scheduler {
    public final HandlerThread thread = new HandlerThread("Measurement Worker");
    private final Handler handler;

    public Scheduler() {
        // The thread must start first, because getLooper returns null for a thread that has not
        // been started.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void checkOnWorkerThread() {
        if (Looper.myLooper() != thread.getLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
