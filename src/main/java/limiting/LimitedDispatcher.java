package limiting;

import dispatching.Dispatcher;

import java.util.concurrent.ConcurrentLinkedQueue;

/* Queue of tasks that kind 10 workers run on an underlying dispatcher. */
public final class LimitedDispatcher {
    public final Dispatcher dispatcher;
    public final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public LimitedDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public Runnable obtainTask() {
        // Returns null when the queue is empty; workers may poll at the same time.
        return this.queue.poll();
    }
}
