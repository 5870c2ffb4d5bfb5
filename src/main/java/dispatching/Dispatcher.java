package dispatching;

/* Runs blocks of a coroutine somewhere, when a dispatch is needed. */
public abstract class Dispatcher {
    /**
     * True when the block must go through dispatch instead of running in place.
     */
    public abstract boolean isDispatchNeeded();

    public abstract void dispatch(Object context, Runnable block);
}
