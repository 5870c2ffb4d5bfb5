/*
 * Opens the app's private measurement preferences file in initialize() and wraps its keys in typed
 * holders: longs, a boolean, ValueHolders and a JSON-backed bundle. The holder fields stay null
 * until initialize() runs, and getPreferences() checks initialization before handing out the file,
 * so reads through it fail until then. Consent, deferred collection and trigger timestamps are
 * read and written directly on the file, the timestamps as one delimited string.
 */
package measurement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;

import base.Component;

import holders.ValueHolder;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/* The measurement preferences; opened by initialize() at start. */
public final class MeasurementPrefs extends Component {
    /**
     * Thirty minutes, which is 1,800,000 ms.
     */
    static final long SESSION_TIMEOUT_MS = 30 * 60 * 1000L;

    /**
     * Set once by initialize(); read it through getPreferences() so the initialization check runs
     * first.
     */
    public SharedPreferences cachedPreferences;
    public LongPref firstOpenPref;
    /** The session's start in seconds; 0 before any session. */
    public LongPref sessionIdPref;
    public ValueHolder storedStatePref;
    public ValueHolder featureRolloutsPref;
    public ValueHolder personalizedAdsPref;
    /** When the ad services state was stored, in milliseconds. */
    public ValueHolder adServicesPref;
    public FlagPref startupFlag;
    public BundlePref consentDiagnosticsPref;

    public MeasurementPrefs(MeasurementRuntime runtime) {
        super(runtime, true);
    }

    @Override
    public void initialize() {
        SharedPreferences preferences = runtime.getContext().getSharedPreferences("com.google.android.gms.measurement.prefs", Context.MODE_PRIVATE);
        cachedPreferences = preferences;
        firstOpenPref = new LongPref(preferences, "first_open_time");
        sessionIdPref = new LongPref(preferences, "session_id");
        storedStatePref = new ValueHolder(preferences, "stored_state");
        featureRolloutsPref = new ValueHolder(preferences, "feature_rollouts");
        personalizedAdsPref = new ValueHolder(preferences, "personalized_ads");
        adServicesPref = new ValueHolder(preferences, "ad_services_time");
        startupFlag = new FlagPref(preferences, "startup_done");
        consentDiagnosticsPref = new BundlePref(preferences, "consent_diagnostics");
    }

    public SharedPreferences getPreferences() {
        checkInitialized();
        return cachedPreferences;
    }

    /**
     * This is not the measurement file: it is the app's default preferences, named after the
     * package with a "_preferences" suffix, opened again on each call and with no initialization
     * check.
     */
    public SharedPreferences getDefaultPreferences() {
        Context context = runtime.getContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The source defaults to 100 when unset and the settings string to null; both are passed as
     * they are to ConsentSettings.fromConsentString.
     */
    public ConsentSettings getConsent() {
        return ConsentSettings.fromConsentString(getPreferences().getInt("consent_source", 100),
                getPreferences().getString("consent_settings", null));
    }

    public void setDeferredCollection(boolean deferred) {
        getPreferences().edit().putBoolean("deferred_analytics_collection", deferred).apply();
    }

    /**
     * sessionIdPref holds seconds while now is in milliseconds, so the id is scaled by 1000; with
     * id 1,000 and now 2,800,001 the gap is 1,800,001 ms, which is over the timeout. A gap of
     * exactly 30 minutes is not expired, and with no session the id is 0, so any now above
     * 1,800,000 counts as expired.
     */
    public boolean isSessionExpired(long now) {
        return now - sessionIdPref.get() * 1000L > SESSION_TIMEOUT_MS;
    }

    /** The newest registered trigger's timestamp for each source, stored as "source=timestamp;...". */
    public SparseArray<Long> getTriggerTimestamps() {
        SparseArray<Long> timestamps = new SparseArray<>();
        // An empty stored string splits to a single empty entry, which is skipped; every other
        // entry must be an int, "=", and a long, so "3=1700;5=1800;" maps source 3 to 1700 and
        // source 5 to 1800.
        for (String entry : getPreferences().getString("trigger_timestamps", "").split(";")) {
            if (!entry.isEmpty()) {
                String[] parts = entry.split("=");
                timestamps.put(Integer.parseInt(parts[0]), Long.parseLong(parts[1]));
            }
        }
        return timestamps;
    }

    public void setTriggerTimestamps(SparseArray<Long> timestamps) {
        StringBuilder stored = new StringBuilder();
        // SparseArray iterates in ascending key order, so the string is rewritten sorted by source
        // and always ends in ';', a trailing empty piece that split drops when it is read back.
        for (int i = 0; i < timestamps.size(); i++) {
            stored.append(timestamps.keyAt(i)).append('=').append(timestamps.valueAt(i)).append(';');
        }
        getPreferences().edit().putString("trigger_timestamps", stored.toString()).apply();
    }

    /* A boolean stored under one key. */
    public static final class FlagPref {
        private final SharedPreferences preferences;
        private final String key;

        FlagPref(SharedPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        public void set(boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    /* String values stored as one JSON object under one key. */
    public static final class BundlePref {
        private final SharedPreferences preferences;
        private final String key;

        BundlePref(SharedPreferences preferences, String key) {
            this.preferences = preferences;
            this.key = key;
        }

        public Bundle getBundle() {
            Bundle bundle = new Bundle();
            try {
                // An unset key reads as "{}", which gives an empty bundle.
                JSONObject stored = new JSONObject(preferences.getString(key, "{}"));
                for (Iterator<String> keys = stored.keys(); keys.hasNext();) {
                    String name = keys.next();
                    bundle.putString(name, stored.getString(name));
                }
            } catch (JSONException e) {
                // An unreadable value gives an empty bundle.
            }
            return bundle;
        }
    }
}
