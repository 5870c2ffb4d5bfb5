package callbacks;

import android.graphics.Typeface;

/* Receives a loaded Typeface; supplied by the caller. */
public interface FontCallback {
    /**
     * Gets the Typeface once loading has finished.
     */
    void onFontRetrieved(Typeface typeface);
}
