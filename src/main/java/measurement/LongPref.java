/*
 * Wraps one long under one key of a given SharedPreferences; get reads it with 0 as the default,
 * and set writes it through apply.
 */
package measurement;

import android.content.SharedPreferences;

/* A long stored under one preferences key, 0 when absent. */
public final class LongPref {
    private final SharedPreferences preferences;
    private final String key;

    public LongPref(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    public long get() {
        return preferences.getLong(key, 0L);
    }

    public void set(long value) {
        // apply writes to disk asynchronously, but a following get already sees the new value.
        preferences.edit().putLong(key, value).apply();
    }
}
