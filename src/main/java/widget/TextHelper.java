package widget;

import android.graphics.Typeface;
import android.widget.TextView;

/* Applies text appearance, including an asynchronously loaded font, to a TextView. */
public class TextHelper {
    public final TextView view;
    public boolean asyncFontPending;
    public Typeface fontTypeface;

    /**
     * Only view is fixed at construction; the font fields start unset.
     */
    public TextHelper(TextView view) {
        this.view = view;
    }
}
