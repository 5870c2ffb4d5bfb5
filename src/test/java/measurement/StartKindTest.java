/*
 * Starts a MeasurementRuntime against Robolectric's application with chosen manifest meta-data,
 * permissions and init-param consent, then reads the measurement preferences and logs. The tests
 * check the state after a first start, the wipe when the app id changes and the refusal without
 * network permissions. They also check consent precedence and client upload scheduling.
 */
package measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.internal.measurement.zzdz;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/* Kind 15: starting a MeasurementRuntime. */
@RunWith(RobolectricTestRunner.class)
public class StartKindTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the runtime writes, read directly to check what startup stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
    private final Bundle meta = new Bundle();

    /**
     * Builds one runtime. Permissions are granted only when permitted, and the ad-storage default
     * is added only when there is an app id, which is what yields consent source -10 in
     * firstStart.
     */
    private MeasurementRuntime start(boolean permitted, String appId, String consent) {
        if (permitted) {
            shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        }
        meta.putString("google_app_id", appId);
        meta.putBoolean("google_analytics_skip_setup_check", true);
        if (appId != null) {
            meta.putBoolean("google_analytics_default_allow_ad_storage", true);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        zzdz params = new zzdz();
        params.zzg = consent;
        MeasurementRuntime runtime = new MeasurementRuntime(app, new RuntimeConfig(7L, params, null));
        // Running the scheduler thread's queued work lets the startup tasks finish before any
        // assertion.
        shadowOf(runtime.scheduler.thread.getLooper()).idle();
        return runtime;
    }

    private static boolean logged(String text) {
        // Searches every captured log message, whatever its tag.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void firstStart() {
        MeasurementRuntime runtime = start(true, "1:1:android:a", null);
        assertTrue(logged("App measurement initialized, version: 114010"));
        assertFalse(logged("Not all components initialized"));
        assertEquals(runtime.firstOpenTime, prefs.getLong("first_open_time", 0));
        assertEquals("1:1:android:a", prefs.getString("gmp_app_id", null));
        // The session id must have been written, so it reads above the default of 0.
        assertTrue(prefs.getLong("session_id", 0) > 0);
        assertTrue(prefs.getBoolean("startup_done", false));
        assertEquals(-10, prefs.getInt("consent_source", 0));
        assertEquals("G11---", prefs.getString("consent_settings", null));
    }

    @Test
    public void appIdChangeWipesPrefs() {
        // A different stored app id must wipe unrelated keys such as "other". The
        // measurement_enabled choice survives, and first_open_time is rewritten with the new
        // runtime's value.
        prefs.edit().putString("gmp_app_id", "1:1:android:old").putBoolean("measurement_enabled", false)
                .putLong("first_open_time", 5L).putString("other", "x").commit();
        MeasurementRuntime runtime = start(true, "1:1:android:a", null);
        assertFalse(prefs.contains("other"));
        assertFalse(prefs.getBoolean("measurement_enabled", true));
        assertEquals(runtime.firstOpenTime, prefs.getLong("first_open_time", 0));
        assertEquals("1:1:android:a", prefs.getString("gmp_app_id", null));
    }

    @Test
    public void missingPermissionsDisableUpload() {
        start(false, "1:1:android:a", null);
        assertTrue(logged("App is missing INTERNET permission"));
        assertTrue(logged("App is missing ACCESS_NETWORK_STATE permission"));
        assertTrue(logged("Uploading is not possible. App measurement disabled"));
        // Without both permissions, startup stops before the app id is stored.
        assertFalse(prefs.contains("gmp_app_id"));
    }

    @Test
    public void initParamsConsentOnlyOverridesHigherSource() {
        // With no app id there is no manifest default, so the init-param string "G101" is stored
        // at source 30, padded with dashes to six characters.
        start(true, null, "G101");
        assertEquals(30, prefs.getInt("consent_source", 0));
        assertEquals("G101--", prefs.getString("consent_settings", null));
        // A manifest default (-10) stored by an earlier start takes precedence over source 30.
        prefs.edit().putInt("consent_source", -10).putString("consent_settings", "G11---").commit();
        start(true, null, "G101");
        assertEquals(-10, prefs.getInt("consent_source", 0));
        assertEquals("G11---", prefs.getString("consent_settings", null));
    }

    @Test
    public void startSchedulesClientUploadAndWatchesTcf() {
        meta.putBoolean("measurement.client_upload", true);
        ServiceInfo job = new ServiceInfo();
        job.packageName = app.getPackageName();
        job.name = "com.google.android.gms.measurement.AppMeasurementJobService";
        shadowOf(app.getPackageManager()).addOrUpdateService(job);
        MeasurementRuntime runtime = start(true, "1:1:android:a", null);
        // The manifest flag plus the declared job service make startup schedule exactly one client
        // upload job.
        assertEquals(1, app.getSystemService(JobScheduler.class).getAllPendingJobs().size());
        // Writing the TCF key to the default preferences, waiting out PrefListener.TCF_DELAY_MS on
        // the main looper and then idling the scheduler stores the collected TCF values as one
        // string.
        runtime.prefs.getDefaultPreferences().edit().putString("IABTCF_TCString", "tc").commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PrefListener.TCF_DELAY_MS));
        shadowOf(runtime.scheduler.thread.getLooper()).idle();
        assertEquals("{IABTCF_TCString=tc}", prefs.getString("stored_tcf_param", null));
    }
}
