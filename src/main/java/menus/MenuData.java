package menus;

import callbacks.SharedCallback;

/* A menu and the callback told about its mode changes. */
public class MenuData {
    /**
     * No default is assigned here, so it is null until set.
     */
    public SharedCallback callback;
}
