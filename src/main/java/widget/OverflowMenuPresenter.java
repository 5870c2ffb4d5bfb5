package widget;

import android.view.View;

import menus.MenuData;

/* Presents a menu's overflow items in a popup opened from menuView. */
public class OverflowMenuPresenter {
    public MenuData menu;
    public View menuView;
    public PopupHelper overflowPopup;
    /**
     * Nothing is assigned here, so it starts null until an open is posted.
     */
    public Runnable postedOpenRunnable;
}
