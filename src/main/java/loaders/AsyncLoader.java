package loaders;

import java.util.concurrent.ForkJoinPool;

import loaderdata.LoaderData;
import loadtasks.LoadTask;

/* Loader running its pending LoadTask in the background and delivering to listener. */
public abstract class AsyncLoader {
    public LoadTask task, cancellingTask;
    public boolean abandoned;
    public LoaderData listener;

    public abstract Object loadInBackground();

    public void executePendingTask() {
        // Starts only a pending task (status 1) while no cancellation is in progress. Status 2 is
        // set before execute, so a second call does not run it again.
        if (this.cancellingTask == null && this.task != null && this.task.status == 1) {
            this.task.status = 2;
            ForkJoinPool.commonPool().execute(this.task);
        }
    }
}
