/*
 * Reads a finished future's outcome without making the caller handle interruption.
 */
package futureutils;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/* Reads the outcome of futures that are already done. */
public final class FutureResults {
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            throw new IllegalStateException("Future was expected to be done: " + future);
        }
        // get is retried after an interrupt, since a done future returns at once; the interrupt
        // flag is restored in finally so callers still see it.
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
