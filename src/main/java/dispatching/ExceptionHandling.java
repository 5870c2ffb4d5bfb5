package dispatching;

import contexts.EmptyContext;

/* Reports a task's failure to the current thread's uncaught-exception handler. */
public final class ExceptionHandling {
    public static void handleException(EmptyContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        // The current thread is alive, so this falls back to its ThreadGroup when no handler was
        // set.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
