package handlers;

import android.os.Handler;
import android.os.Looper;

import dispatching.Dispatcher;

/* Dispatcher posting to an android Handler, needed off the handler's looper. */
public final class HandlerDispatcher extends Dispatcher {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public boolean isDispatchNeeded() {
        // A thread without a looper gets null here, so it needs a dispatch too.
        return Looper.myLooper() != this.handler.getLooper();
    }

    @Override
    public void dispatch(Object context, Runnable block) {
        // The context is not used; the block is always posted, never run inline.
        this.handler.post(block);
    }
}
