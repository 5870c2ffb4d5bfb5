/*
 * Checks MultiTaskRunnable kind 8, which delivers a loader's result. A background load is
 * delivered on the main thread, a cancelled task's result is dropped, and calls from another
 * thread post only the newest value.
 */
package loaders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.LiveData;
import app.tasks.MultiTaskRunnable;
import loaderdata.LoaderData;
import loadtasks.LoadTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadKindsTest {
    private final AsyncLoader loader = new AsyncLoader() {
        public Object loadInBackground() {
            // Returning "main" when run on the main thread lets the first test prove that the load
            // ran off it.
            return Looper.myLooper() == Looper.getMainLooper() ? "main" : "loaded";
        }
    };

    @Test
    public void kind8DeliversLoadOnMainThread() throws Exception {
        LoadTask task = loader.task = new LoadTask(loader);
        loader.listener = new LoaderData();
        loader.executePendingTask();
        // Polls for up to 500 × 10 ms until the task reaches status 3, idling the main looper each
        // time so a delivery posted there can run.
        for (int i = 0; i < 500 && task.status != 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("loaded", loader.listener.value);
        assertEquals(3, task.status);
        assertNull(loader.task);
    }

    @Test
    public void kind8CancelledTaskFreesSlot() {
        LoadTask cancelled = loader.cancellingTask = new LoadTask(loader);
        cancelled.cancelled.set(true);
        LoadTask next = loader.task = new LoadTask(loader);
        loader.listener = new LoaderData();
        new MultiTaskRunnable(8, "stale", cancelled).run();
        assertNull(loader.listener.value);
        assertNull(loader.cancellingTask);
        assertEquals(3, cancelled.status);
        // The cancelled task's result is not delivered, and the waiting task has been moved off
        // status 1.
        assertNotEquals(1, next.status);
    }

    @Test
    public void kind8OffMainThreadPostsNewestValue() throws Exception {
        LoaderData data = loader.listener = new LoaderData();
        Thread thread = new Thread(() -> {
            for (String result : new String[] {"a", "b"}) {
                new MultiTaskRunnable(8, result, loader.task = new LoadTask(loader)).run();
            }
        });
        thread.start();
        thread.join();
        // Both results were posted from the other thread, so nothing is set until the main looper
        // runs, and then only the last value "b" arrives.
        assertNull(data.value);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("b", data.value);
        assertSame(LiveData.NOT_SET, data.pendingData);
    }
}
