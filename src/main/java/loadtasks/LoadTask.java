/*
 * Runs an AsyncLoader's loadInBackground on the thread that runs it, then posts the result and
 * this task to the main thread inside a MultiTaskRunnable. AsyncLoader moves status from 1 to 2
 * before submitting it to the common pool.
 */
package loadtasks;

import app.tasks.MultiTaskRunnable;

import executors.TaskExecutor;

import java.util.concurrent.atomic.AtomicBoolean;

import loaders.AsyncLoader;

/* One background load of an AsyncLoader; status 1 pending, 2 running, 3 finished. */
public final class LoadTask implements Runnable {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AsyncLoader loader;
    public volatile int status = 1;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Object result = this.loader.loadInBackground();
        TaskExecutor.getInstance().postToMainThread(new MultiTaskRunnable(8, result, this));
    }
}
