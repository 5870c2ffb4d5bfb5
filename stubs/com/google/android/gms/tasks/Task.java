/* Stand-in for the services library's Task: a result that may fail, telling failure listeners. */
package com.google.android.gms.tasks;

import authtokens.FailureListener;

import java.util.ArrayList;
import java.util.List;

public class Task {
    private final List<FailureListener> listeners = new ArrayList<>();
    private Exception failure;

    public synchronized Task addOnFailureListener(FailureListener listener) {
        if (failure != null) {
            // Runs the listener right away on the calling thread, whereas the library's Task
            // delivers it on the main thread.
            listener.onFailure(failure);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public synchronized void setException(Exception e) {
        failure = e;
        for (FailureListener listener : listeners) {
            listener.onFailure(e);
        }
        listeners.clear();
    }
}
