package dispatching;

import handlers.HandlerDispatcher;

/* A suspended continuation the caller resumes on a dispatcher. */
public interface ResumableContinuation {
    /**
     * Resumes through the given dispatcher; the handler form takes a HandlerDispatcher.
     */
    void resumeOnDispatcher(Dispatcher dispatcher);

    void resumeOnHandler(HandlerDispatcher dispatcher);
}
