package measurement;

import android.content.SharedPreferences;

/* Watches the default preferences; a change of a TCF key schedules the frontend's TCF update. */
public final class PrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    static final long TCF_DELAY_MS = 500L;

    public Frontend frontend;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Clearing the preferences can deliver a null key, which is ignored.
        if (key != null && key.startsWith("IABTCF_")) {
            // The TCF update runs 500 ms after a change to any IABTCF_ key.
            frontend.tcfTask.schedule(TCF_DELAY_MS);
        }
    }
}
