/*
 * Exercises MultiTaskRunnable kinds 13, 14 and 16 to 29 against a real MeasurementRuntime started
 * before each test. Work runs on the runtime's scheduler thread, and tests replace or install the
 * measurement service where they need to see its calls. Helpers idle the loopers, catch what a
 * task throws on the scheduler thread, count log lines and record every service call as its method
 * name and arguments.
 */
package measurement;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.*;
import android.util.SparseArray;
import app.tasks.MultiTaskRunnable;
import callbacks.AppEventInterceptor;
import com.google.android.gms.internal.measurement.*;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import futureimpl.TrustedFuture;
import helpers.JobHolder;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.*;
import netcallbacks.*;
import network.NetworkMonitor;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WorkerKindsTest {
    Application app = RuntimeEnvironment.getApplication();
    MeasurementRuntime rt;
    Frontend fe;
    ServiceClient c;
    List<String> calls = new ArrayList<>();

    /**
     * Each test starts from a runtime with both network permissions and an app id in the manifest,
     * with its startup work already run.
     */
    @Before
    public void start() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        Bundle meta = new Bundle();
        meta.putString("google_app_id", "1:1:android:a");
        meta.putBoolean("google_analytics_skip_setup_check", true);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        rt = new MeasurementRuntime(app, new RuntimeConfig(1L, null, null));
        idle();
        fe = rt.frontend;
        c = rt.getServiceClient();
    }

    void idle() {
        shadowOf(rt.scheduler.thread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The scheduler is idled a second time because main-thread work can post back to it.
        shadowOf(rt.scheduler.thread.getLooper()).idle();
    }

    /**
     * Runs r on the scheduler thread, idles the loopers, and returns what r threw, or null if it
     * threw nothing.
     */
    Throwable w(Runnable r) {
        AtomicReference<Throwable> t = new AtomicReference<>();
        rt.scheduler.post(() -> {
            try { r.run(); } catch (Throwable e) { t.set(e); }
        });
        idle();
        return t.get();
    }

    void ok(Runnable r) { assertNull(w(r)); }

    static long logged(String s) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(s)).count();
    }

    void record() {
        // Replaces the client's service with a proxy that records each call as the method name
        // plus its argument list and returns null from every method.
        c.service = (MeasurementService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MeasurementService.class},
                (p, m, a) -> { calls.add(m.getName() + Arrays.asList(a)); return null; });
    }

    void installService(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void kind13ExecutesOnce() {
        AtomicInteger runs = new AtomicInteger();
        new DelayedTask(rt) { public void execute() { runs.incrementAndGet(); } }.schedule(1000);
        // Takes the callback of the head message on the main queue, the runnable that schedule
        // posted, so it can be run once more by hand.
        Runnable posted = ReflectionHelpers.<Message>getField(Looper.getMainLooper().getQueue(), "mMessages").getCallback();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
        // Running the posted callback a second time must not call execute again, so the count
        // stays at 1.
        ok(posted);
        assertEquals(1, runs.get());
    }

    @Test
    public void kind14EndsInIllegalState() {
        ReferrerConnection conn = new ReferrerConnection(new ReferrerClient(rt), "p.k");
        AtomicReference<String> asked = new AtomicReference<>();
        // The zzbz handler records the package name it is asked about and returns a null bundle.
        // The run then ends in an exception with that message, after one logged null-response
        // line.
        Throwable t = w(new MultiTaskRunnable(conn, (zzbz) b -> { asked.set(b.getString("package_name")); return null; }, null));
        assertEquals("Unexpected call on client side", t.getMessage());
        assertEquals("p.k", asked.get());
        assertEquals(1, logged("Install Referrer Service returned a null response"));
    }

    @Test
    public void kind16StoresAndClearsProperty() {
        fe.setUserProperty("app", "p", "v", false, 1L);
        idle();
        AppData data = rt.getStore().getAppData("1:1:android:a");
        assertEquals("v", data.userProperties.get("p"));
        fe.setUserProperty("app", "p", null, false, 2L);
        idle();
        assertFalse(data.userProperties.containsKey("p"));
        // A record for the unknown app id "x" creates no app data.
        ok(new MultiTaskRunnable(16, new PropertyRecord("x", "p", "v", 1L, "app"), c.service));
        assertNull(rt.getStore().getAppData("x"));
    }

    @Test
    public void kind17ResetsOnlyOnChange() {
        AppInfo info = rt.getAppInfo();
        new MultiTaskRunnable(17, fe, "a").run();
        new MultiTaskRunnable(17, fe, "a").run();
        // Repeating the same instance id leaves storedTimestamp at 0; only a different id resets
        // it.
        assertEquals(0L, info.storedTimestamp);
        new MultiTaskRunnable(17, fe, "b").run();
        assertEquals("b", info.instanceId);
        assertTrue(info.storedTimestamp > 0);
    }

    @Test
    public void kind18QueuesNewerTriggers() {
        SparseArray<Long> ts = new SparseArray<>();
        ts.put(1, 100L);
        rt.prefs.setTriggerTimestamps(ts);
        // Source 1 already has timestamp 100, so u1 at 100 is dropped and u2 at 101 is kept.
        // Source 2 has no stored timestamp, so u3 is kept too.
        ok(new MultiTaskRunnable(18, fe, List.of(new TriggerUri(1, 100, "u1"), new TriggerUri(1, 101, "u2"), new TriggerUri(2, 5, "u3"))));
        idle();
        // The expected queue order puts u3 before u2, and the attempt count ends at 2.
        assertEquals(List.of("u3", "u2"), fe.getPendingTriggers().stream().map(t -> t.uri).toList());
        assertEquals(2, fe.triggerAttempts);
    }

    @Test
    public void kind19AnswersSessionId() {
        AtomicReference<Bundle> got = new AtomicReference<>();
        MultiTaskRunnable r = new MultiTaskRunnable(19, (zzdq) got::set, fe);
        long id = rt.prefs.sessionIdPref.get();
        // The answer carries the stored session id under "r". After the id is set to 1, and again
        // after a consent built from "G110" at source -20, the callback receives null.
        r.run();
        assertEquals(id, got.get().getLong("r"));
        rt.prefs.sessionIdPref.set(1L);
        r.run();
        assertNull(got.get());
        rt.prefs.sessionIdPref.set(id);
        got.set(new Bundle());
        fe.setConsent(ConsentSettings.fromConsentString(-20, "G110"), true);
        r.run();
        assertNull(got.get());
    }

    @Test
    public void kind20StoresAndSendsDmaConsent() {
        record();
        SharedPreferences p = rt.prefs.getPreferences();
        ok(new MultiTaskRunnable(20, new DmaConsent(true, 10, false, null), fe));
        ok(new MultiTaskRunnable(20, new DmaConsent(false, 20, null, null), fe));
        // Only the first DMA consent, from source 10, is stored and sent; the second one, from
        // source 20, changes nothing.
        assertEquals("10:G1--10", p.getString("dma_consent_settings", null));
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("setDmaConsent[10:G1--10"));
        installService(230000000L);
        ok(new MultiTaskRunnable(20, new DmaConsent(false, 5, null, null), fe));
        // With the service package installed at version 230000000, the next consent reaches the
        // service as updateAppData.
        assertTrue(calls.get(1).startsWith("updateAppData"));
    }

    @Test
    public void kind21StoresCollectionChoice() {
        ok(new MultiTaskRunnable(21, false, fe));
        assertFalse(rt.isEnabled());
        // Turning collection off disables the runtime and drops the service; turning it on
        // restores both.
        assertNull(c.service);
        ok(new MultiTaskRunnable(21, true, fe));
        assertTrue(rt.isEnabled());
        assertNotNull(c.service);
    }

    @Test
    public void kind22SendsScreen() {
        record();
        new MultiTaskRunnable(22, new ScreenInfo(3, "n", "k"), c).run();
        new MultiTaskRunnable(22, null, c).run();
        String pkg = app.getPackageName();
        // Each screen is sent with the app's package name appended, and a null screen is sent as
        // 0, null, null.
        assertEquals(List.of("setCurrentScreen[3, n, k, " + pkg + "]", "setCurrentScreen[0, null, null, " + pkg + "]"), calls);
    }

    @Test
    public void kind23RefusesSecondInterceptor() {
        AppMeasurementDynamiteService s = new AppMeasurementDynamiteService();
        s.runtime = rt;
        AppEventInterceptor first = new AppEventInterceptor();
        ok(new MultiTaskRunnable(23, first, s));
        ok(new MultiTaskRunnable(23, first, s));
        // Setting the same interceptor again is accepted, but a different one fails with that
        // message and the first one stays in place.
        assertEquals("EventInterceptor already set.", w(new MultiTaskRunnable(23, new AppEventInterceptor(), s)).getMessage());
        assertSame(first, fe.eventInterceptor);
    }

    @Test
    public void kind24ReconnectsOnlyWhenAttached() {
        installService(250000000L);
        ComponentName name = new ComponentName("com.google.android.gms", "S");
        shadowOf(app).setComponentNameAndServiceForBindService(name, new ServiceWorker(rt.getStore()));
        ok(() -> { c.disconnect(); c.connect(); });
        assertTrue(c.service instanceof ServiceWorker);
        int binds = shadowOf(app).getBoundServiceConnections().size();
        c.connection.onServiceDisconnected(name);
        // Two disconnect callbacks produce one log line and one more bind, and a service is in
        // place afterwards.
        c.connection.onServiceDisconnected(name);
        idle();
        assertEquals(1, logged("Disconnected from device MeasurementService"));
        assertEquals(binds + 1, shadowOf(app).getBoundServiceConnections().size());
        assertNotNull(c.service);
    }

    public static class Jobs extends JobService {
        /**
         * Returning true keeps the job open until it is finished explicitly.
         */
        public boolean onStartJob(JobParameters p) { return true; }
        public boolean onStopJob(JobParameters p) { return false; }
    }

    @Test
    public void kind25FinishesJob() {
        Jobs jobs = Robolectric.setupService(Jobs.class);
        new MultiTaskRunnable(25, new JobHolder(new JobServiceHelper(jobs)), null).run();
        assertTrue(shadowOf(jobs).getIsJobFinished());
    }

    @Test
    public void kind26RunsTask() {
        AtomicBoolean ran = new AtomicBoolean();
        ok(new MultiTaskRunnable(26, rt.getStore(), (Runnable) () -> ran.set(true)));
        assertTrue(ran.get());
        assertTrue(rt.getStore().pendingTasks.isEmpty());
    }

    @Test
    public void kinds27And28Unregister() {
        NetworkMonitor m = new NetworkMonitor(app);
        NetworkCallbackImpl cb = new NetworkCallbackImpl(m);
        m.connectivityManager.registerDefaultNetworkCallback(cb);
        ConnectivityReceiver rcv = new ConnectivityReceiver(m);
        app.registerReceiver(rcv, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // Kind 27 must unregister the network callback, and kind 28 the broadcast receiver.
        new MultiTaskRunnable(27, cb, m).run();
        new MultiTaskRunnable(28, rcv, m).run();
        assertFalse(shadowOf(m.connectivityManager).getNetworkCallbacks().contains(cb));
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver == rcv));
    }

    @Test
    public void kind29SuccessThenNextFails() {
        TrustedFuture done = new TrustedFuture();
        done.set("ok");
        fe.triggerAttempts = 5;
        fe.getPendingTriggers().add(new TriggerUri(2, 7, "b"));
        // A future finished with "ok" stores timestamp 9 for source 1. The preset attempt count of
        // 5 does not survive and ends at 2, and "b" is back at the head of the queue.
        ok(new MultiTaskRunnable(29, done, new TriggerCallback(fe, new TriggerUri(1, 9, "a"))));
        idle();
        assertEquals(Long.valueOf(9), rt.prefs.getTriggerTimestamps().get(1));
        assertEquals(2, fe.triggerAttempts);
        assertEquals("b", fe.getPendingTriggers().peek().uri);
    }
}
