package sequential;

import java.util.ArrayDeque;
import java.util.logging.Logger;

/* Queue of tasks run in order by one kind 6 worker at a time; state 1 idle, 4 running. */
public final class SequentialExecutor {
    public static final Logger LOGGER = Logger.getLogger(SequentialExecutor.class.getName());
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    /**
     * Starts idle (1); WorkerStates.describe names states 1 and 4.
     */
    public int state = 1;
    /**
     * One full drain of the queue adds one.
     */
    public long workerRunCount;
}
