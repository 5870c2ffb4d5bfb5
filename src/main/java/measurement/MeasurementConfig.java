package measurement;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

/* Measurement settings from the app's manifest meta-data. */
public final class MeasurementConfig {
    /** The package that the debug.firebase.analytics.app property puts in debug mode. */
    public final String debugPackage = SystemProperties.get("debug.firebase.analytics.app", "");
    private final Bundle metaData;

    public MeasurementConfig(Context context) {
        Bundle data = null;
        try {
            // Without GET_META_DATA the returned metaData is null.
            data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // No meta-data: every setting keeps its default.
        }
        // An empty bundle takes the place of null, so lookups below never need a null check.
        metaData = data != null ? data : new Bundle();
    }

    public boolean isEnabled(String appId, Flag flag) {
        // The flag turns the raw meta-data value, null when the key is absent, into the setting;
        // appId is not read.
        return (Boolean) flag.get(metaData.get(flag.name));
    }

    /** dma: the key is a DMA consent default; both kinds are read the same way. */
    public ConsentValue getConsentDefault(String key, boolean dma) {
        Boolean value = getBooleanFlag(key);
        // An absent key gives UNINITIALIZED, true gives GRANTED and false gives DENIED.
        return value == null ? ConsentValue.UNINITIALIZED : value ? ConsentValue.GRANTED : ConsentValue.DENIED;
    }

    public Boolean getBooleanFlag(String key) {
        // containsKey separates an absent key, null, from a stored false.
        return metaData.containsKey(key) ? metaData.getBoolean(key) : null;
    }

    public String getString(String key) {
        return metaData.getString(key);
    }

    public boolean skipsSetupCheck() {
        // Only an explicit true skips the check; absent or false does not.
        return Boolean.TRUE.equals(getBooleanFlag("google_analytics_skip_setup_check"));
    }
}
