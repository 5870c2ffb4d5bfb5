package appcore;

import java.util.HashMap;
import java.util.Map;

/* A named app; one instance per name, made on first use. */
public final class AppHandle {
    private static final Map<String, AppHandle> APPS = new HashMap<>();
    public final String name;

    private AppHandle(String name) {
        this.name = name;
    }

    /**
     * Synchronized because the HashMap is shared. The same name always returns the same instance,
     * which is kept for good.
     */
    public static synchronized AppHandle getInstance(String name) {
        return APPS.computeIfAbsent(name, AppHandle::new);
    }
}
