/*
 * Tests three kinds of MultiTaskRunnable, picked by the first constructor argument: kind 0 passes
 * a typeface to a SharedCallback's fontCallback, kind 11 shows an overflow popup for a presenter,
 * and kind 12 applies a typeface to a TextHelper held through a WeakReference. Each test builds
 * only the objects its kind reads, calls run() directly on the test thread and then checks the
 * fields the run changed. JUnit makes a new instance per test, so each test gets a fresh
 * Robolectric Activity, callback and flag.
 */
package widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import app.tasks.MultiTaskRunnable;
import callbacks.SharedCallback;
import java.lang.ref.WeakReference;
import menus.MenuData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiKindsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A one-element array so the anonymous callback can set it from inside; it turns true only
     * when onMenuModeChange is called.
     */
    private final boolean[] heard = new boolean[1];
    private final SharedCallback callback = new SharedCallback() {
        @Override
        public void onMenuModeChange() {
            heard[0] = true;
        }
    };

    @Test
    public void kind0HandsTypefaceToFontCallback() {
        Typeface[] got = new Typeface[1];
        callback.fontCallback = t -> got[0] = t;
        new MultiTaskRunnable(0, callback, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, got[0]);
        callback.fontCallback = null;
        // With fontCallback cleared, this run has no assertion after it, so the test only requires
        // that kind 0 does not throw when no callback is set.
        new MultiTaskRunnable(0, callback, Typeface.SERIF).run();
    }

    @Test
    public void kind11OpensOverflowPopupOnlyWithAnchor() {
        OverflowMenuPresenter presenter = new OverflowMenuPresenter();
        presenter.menu = new MenuData();
        presenter.menu.callback = callback;
        presenter.menuView = new View(activity);
        activity.setContentView(presenter.menuView);
        PopupHelper popup = new PopupHelper(new TextView(activity));
        popup.anchorView = presenter.menuView;
        // A non-null placeholder, so the check below shows that kind 11 clears it after opening
        // the popup.
        presenter.postedOpenRunnable = () -> { };
        new MultiTaskRunnable(11, popup, presenter).run();
        assertTrue(popup.isShowing());
        assertSame(popup, presenter.overflowPopup);
        assertTrue(heard[0]);
        assertNull(presenter.postedOpenRunnable);

        PopupHelper unanchored = new PopupHelper(new TextView(activity));
        new MultiTaskRunnable(11, unanchored, presenter).run();
        assertFalse(unanchored.isShowing());
        assertSame(popup, presenter.overflowPopup);
    }

    @Test
    public void kind12AppliesTypefaceOnlyWhilePending() {
        TextHelper pending = new TextHelper(new TextView(activity));
        pending.asyncFontPending = true;
        new MultiTaskRunnable(12, new WeakReference<>(pending), Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, pending.view.getTypeface());
        assertSame(Typeface.MONOSPACE, pending.fontTypeface);

        // asyncFontPending keeps its default here, so kind 12 must leave both the view's typeface
        // and the helper's fontTypeface as they were.
        TextHelper done = new TextHelper(new TextView(activity));
        new MultiTaskRunnable(12, new WeakReference<>(done), Typeface.MONOSPACE).run();
        assertNotSame(Typeface.MONOSPACE, done.view.getTypeface());
        assertNull(done.fontTypeface);
    }
}
