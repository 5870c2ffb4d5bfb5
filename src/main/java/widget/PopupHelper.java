package widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/* Shows a content view in a PopupWindow dropped down from anchorView. */
public class PopupHelper {
    private final PopupWindow popup;
    /**
     * Must be set before showPopup, since both show calls anchor to it.
     */
    public View anchorView;

    public PopupHelper(View content) {
        // Sized to its content in both directions.
        this.popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /* showTitle is accepted for callers; the popup has no title area. */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        if (useOffsets) {
            // x and y are used only when useOffsets is set; otherwise they are ignored.
            popup.showAsDropDown(anchorView, x, y);
        } else {
            popup.showAsDropDown(anchorView);
        }
    }
}
