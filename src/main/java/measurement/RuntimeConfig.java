/*
 * An immutable holder for a config version, the zzdz initialization parameters and a custom app
 * id; the app id is copied into MeasurementRuntime.customAppId.
 */
package measurement;

import com.google.android.gms.internal.measurement.zzdz;

/* What a MeasurementRuntime is started with. */
public final class RuntimeConfig {
    public final long configVersion;
    public final zzdz initParams;
    public final String customAppId;

    public RuntimeConfig(long configVersion, zzdz initParams, String customAppId) {
        this.configVersion = configVersion;
        this.initParams = initParams;
        this.customAppId = customAppId;
    }
}
