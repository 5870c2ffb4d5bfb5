/*
 * Checks MultiTaskRunnable kinds 6, 7, 9, 10 and 29. Kind 6 is a sequential executor's worker
 * draining its queue, kinds 7 and 9 resume a continuation on a handler dispatcher, and kind 10 has
 * a limited dispatcher run one batch and hand the rest to its handler. The last test checks kind
 * 29's text form together with the TrustedFuture and FutureResults.getDone rules.
 */
package sequential;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import app.tasks.MultiTaskRunnable;
import dispatching.Dispatcher;
import dispatching.ResumableContinuation;
import futureimpl.TrustedFuture;
import futureutils.FutureResults;
import handlers.HandlerDispatcher;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.LogRecord;
import limiting.LimitedDispatcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExecutorKindsTest {
    @Test
    public void kind6DrainsQueueInOrder() {
        SequentialExecutor executor = new SequentialExecutor();
        MultiTaskRunnable worker = new MultiTaskRunnable(executor);
        List<Object> seen = new ArrayList<>();
        // Collects log messages so the failure the worker logs can be checked in order alongside
        // the tasks' own entries.
        SequentialExecutor.LOGGER.addHandler(new java.util.logging.Handler() {
            public void publish(LogRecord r) { seen.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        // Recording toString while the task runs captures the worker's running form.
        executor.queue.add(() -> seen.add(worker.toString()));
        executor.queue.add(() -> { throw new IllegalStateException("bad"); });
        // Interrupting here checks that the interrupt reaches the caller once the worker finishes;
        // Thread.interrupted below both checks and clears it.
        executor.queue.add(() -> { seen.add("last"); Thread.currentThread().interrupt(); });
        worker.run();
        assertEquals(3, seen.size());
        assertTrue(seen.get(0).toString().startsWith("SequentialExecutorWorker{running="));
        assertTrue(seen.get(1).toString().startsWith("Exception while executing runnable"));
        assertEquals("last", seen.get(2));
        assertTrue(Thread.interrupted());
        // After draining, the state is back to 1 (idle) and one worker run has been counted.
        assertEquals(1, executor.state);
        assertEquals(1L, executor.workerRunCount);
        assertEquals("SequentialExecutorWorker{state=IDLE}", worker.toString());
        // A second worker leaves the queue to the one already running.
        executor.state = 4;
        executor.queue.add(() -> seen.add("other"));
        worker.run();
        assertEquals(1, executor.queue.size());
        assertEquals("SequentialExecutorWorker{state=RUNNING}", worker.toString());
    }

    @Test
    public void kinds7And9ResumeContinuation() {
        Object[] got = new Object[2];
        ResumableContinuation continuation = new ResumableContinuation() {
            public void resumeOnDispatcher(Dispatcher d) { got[0] = d; }
            public void resumeOnHandler(HandlerDispatcher d) { got[1] = d; }
        };
        HandlerDispatcher dispatcher = new HandlerDispatcher(new Handler(Looper.getMainLooper()));
        new MultiTaskRunnable(7, dispatcher, continuation).run();
        new MultiTaskRunnable(9, continuation, dispatcher).run();
        assertSame(dispatcher, got[0]);
        assertSame(dispatcher, got[1]);
    }

    @Test
    public void kind10RunsTasksAndYieldsAfterSixteen() {
        Thread thread = Thread.currentThread();
        // The handler is swapped in only around the run and restored in finally, so the first
        // task's exception does not leak into other tests.
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        List<Throwable> caught = new ArrayList<>();
        HandlerThread other = new HandlerThread("limited");
        other.start();
        LimitedDispatcher limited = new LimitedDispatcher(new HandlerDispatcher(new Handler(other.getLooper())));
        AtomicInteger count = new AtomicInteger();
        for (int i = 0; i < 20; i++) {
            limited.queue.add(count::incrementAndGet);
        }
        thread.setUncaughtExceptionHandler((t, e) -> caught.add(e));
        try {
            // The first task throws; its exception goes to this thread's uncaught handler, and the
            // queued tasks still run.
            new MultiTaskRunnable(10, (Runnable) () -> { throw new IllegalStateException("bad"); }, limited).run();
        } finally {
            thread.setUncaughtExceptionHandler(previous);
        }
        assertEquals("bad", caught.get(0).getMessage());
        // One throwing task plus 15 counted ones makes 16 runs in this pass. The other 5 of the 20
        // run only once the other looper is idled, so the rest was handed to its handler.
        assertEquals(15, count.get());
        shadowOf(other.getLooper()).idle();
        assertEquals(20, count.get());
        other.quit();
    }

    @Test
    public void kind29ToStringAndFutureResults() throws Exception {
        TrustedFuture future = new TrustedFuture();
        String text = new MultiTaskRunnable(29, future, new measurement.TriggerCallback(null, null)).toString();
        assertTrue(text, text.startsWith("MultiTaskRunnable{measurement.TriggerCallback@") && text.endsWith("}"));
        try {
            // getDone on an unfinished future throws IllegalStateException rather than blocking.
            FutureResults.getDone(future);
            fail();
        } catch (IllegalStateException expected) {
        }
        // Set from another thread, get blocks until the value arrives, and setting an exception
        // afterwards returns false and keeps "v".
        new Thread(() -> future.set("v")).start();
        assertEquals("v", future.get());
        assertFalse(future.setException(new Exception()));
        assertEquals("v", FutureResults.getDone(future));
        TrustedFuture failed = new TrustedFuture();
        Exception cause = new Exception("bad");
        failed.setException(cause);
        try {
            FutureResults.getDone(failed);
            fail();
        } catch (ExecutionException e) {
            // A failed future makes getDone throw ExecutionException wrapping the original
            // exception.
            assertSame(cause, e.getCause());
        }
    }
}
