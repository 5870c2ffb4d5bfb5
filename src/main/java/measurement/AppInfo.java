/*
 * A counted component. Its initialize picks the GMP app id, where a non-empty custom id on the
 * runtime wins over the config's google_app_id, and reads the AdMob id from config. getGmpAppId
 * throws until setUp has run, while the package name comes straight from the context.
 */
package measurement;

import android.text.TextUtils;

import base.Component;

/* The app's identity for measurement: package, GMP and AdMob app ids, instance id. */
public final class AppInfo extends Component {
    /** When the identifiers were last reset, 0 when never. */
    public long storedTimestamp;
    public String instanceId;
    public long configVersion;
    public String admobAppId;
    private String gmpAppId;

    public AppInfo(MeasurementRuntime runtime) {
        super(runtime, true);
    }

    @Override
    public void initialize() {
        MeasurementRuntime owner = (MeasurementRuntime) runtime;
        gmpAppId = TextUtils.isEmpty(owner.customAppId) ? owner.config.getString("google_app_id") : owner.customAppId;
        admobAppId = owner.config.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public String getPackageName() {
        return runtime.getContext().getPackageName();
    }

    public String getGmpAppId() {
        checkInitialized();
        return gmpAppId;
    }

    public void resetIdentifiers() {
        // Only the reset time is recorded here; no identifier value is cleared in this method.
        storedTimestamp = System.currentTimeMillis();
        getLogger().verbose.log("Resetting analytics identifiers");
    }
}
