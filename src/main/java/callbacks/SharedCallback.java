package callbacks;

/* Callback shared by font loading and menus; the caller supplies the menu-mode reaction. */
public abstract class SharedCallback {
    /**
     * Null until the caller assigns a font callback.
     */
    public FontCallback fontCallback;

    public abstract void onMenuModeChange();
}
