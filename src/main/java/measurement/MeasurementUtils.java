/*
 * Gathers stateless checks against the app's package manager and platform services, each reached
 * through the runtime's context. It covers permissions, whether the manifest's measurement
 * receiver and service are enabled, the installed service's version and trigger registration
 * support. sendLong returns a single long to a wrapper inside a Bundle.
 */
package measurement;

import android.adservices.measurement.MeasurementManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import base.Component;

import com.google.android.gms.internal.measurement.zzdq;

/* Checks on the app and platform that measurement needs. */
public final class MeasurementUtils extends Component {
    /**
     * The package whose installed version, read by getServiceVersion, decides whether
     * ServiceClient binds to a remote service.
     */
    static final String SERVICE_PACKAGE = "com.google.android.gms";

    public MeasurementUtils(MeasurementRuntime runtime) {
        super(runtime, true);
    }

    /**
     * A null or empty debug package never matches, so no package is in debug mode while the
     * property is unset.
     */
    public boolean matchesDebugPackage(String packageName, String debugPackage) {
        return !TextUtils.isEmpty(debugPackage) && debugPackage.equals(packageName);
    }

    /** 1 when the platform's MeasurementManager is there to register triggers with, else 0. */
    public long getTriggerSupport() {
        return runtime.getContext().getSystemService(MeasurementManager.class) != null ? 1L : 0L;
    }

    public boolean hasPermission(String permission) {
        // checkCallingOrSelfPermission also grants when the app itself holds the permission, not
        // only when an IPC caller does.
        return runtime.getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            // A receiver that is declared but disabled gives false, and so does one missing from
            // the manifest.
            return context.getPackageManager()
                    .getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return context.getPackageManager()
                    .getServiceInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when either stored id exists and differs from the current one; a null stored id never
     * counts. Example: stored gmp "a" with current "b" gives true, while stored null with current
     * "b" gives false.
     */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        return storedGmpAppId != null && !storedGmpAppId.equals(gmpAppId)
                || storedAdmobAppId != null && !storedAdmobAppId.equals(admobAppId);
    }

    public void sendLong(zzdq receiver, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong("r", value);
        try {
            receiver.zza(bundle);
        } catch (RemoteException e) {
            // A failed remote call is logged and dropped, so the caller gets no signal of it.
            getLogger().warning.logValue("Error returning long value to wrapper", e);
        }
    }

    /** The device's measurement service version (its package's version code / 1000), 0 when absent. */
    public long getServiceVersion() {
        try {
            // Integer division drops the last three digits: version code 200000999 gives 200000,
            // and 199999999 gives 199999.
            return runtime.getContext().getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0).getLongVersionCode() / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
