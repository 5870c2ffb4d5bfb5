package loaderdata;

import androidx.lifecycle.LiveData;

/* Holds a loader's delivered value; values from other threads arrive through postValueRunnable. */
public class LoaderData extends LiveData {
    public final Object dataLock = new Object();
    public volatile Object pendingData = NOT_SET;
    public Object value;
    public final Runnable postValueRunnable = () -> {
        Object newValue;
        // Taking the pending value and resetting it to NOT_SET happen under one lock, so no write
        // made under that lock can fall between them.
        synchronized (this.dataLock) {
            newValue = this.pendingData;
            this.pendingData = NOT_SET;
        }
        setValue(newValue);
    };

    public void setValue(Object value) {
        this.value = value;
    }
}
