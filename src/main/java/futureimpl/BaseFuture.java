/*
 * A one-shot Future: set, setException and cancel all go through a synchronized complete that
 * keeps only the first outcome and wakes waiters. The get methods wait on the same monitor until
 * value is non-null. Then result unwraps it: the NULL marker becomes null, a cancellation is
 * rethrown as is, and any other failure is wrapped in ExecutionException.
 */
package futureimpl;

import futures.FailureAccessFuture;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/* Future completed once; value holds the result (NULL for null) or a Failure, null while pending. */
public abstract class BaseFuture extends FailureAccessFuture {
    /**
     * A marker so that a null result still makes value non-null and the future counts as done.
     */
    private static final Object NULL = new Object();
    public volatile Object value;

    public boolean set(Object result) {
        return complete(result == null ? NULL : result);
    }

    public boolean setException(Throwable exception) {
        return complete(new Failure(exception));
    }

    private synchronized boolean complete(Object outcome) {
        // A second completion, including a cancel after set, returns false and leaves the first
        // outcome in place.
        if (this.value != null) {
            return false;
        }
        this.value = outcome;
        notifyAll();
        return true;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return setException(new CancellationException());
    }

    @Override
    public boolean isCancelled() {
        return this.value instanceof Failure && ((Failure) this.value).exception instanceof CancellationException;
    }

    @Override
    public boolean isDone() {
        return this.value != null;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (this.value == null) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // The wait works to a deadline, so a spurious or early wakeup waits again for only the
        // time left; a timeout of 0 or less throws TimeoutException at once while still pending.
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (this.value == null) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private Object result() throws ExecutionException {
        Object outcome = this.value;
        if (!(outcome instanceof Failure)) {
            return outcome == NULL ? null : outcome;
        }
        Throwable exception = ((Failure) outcome).exception;
        if (exception instanceof CancellationException) {
            throw (CancellationException) exception;
        }
        throw new ExecutionException(exception);
    }
}
