/*
 * Keeps an in-memory map of app data by app id and stores or clears user properties in it by
 * record name. It also runs a list of queued tasks in order. For client uploads it reports
 * eligibility by looking up the job service in the app's manifest and schedules that service
 * through JobScheduler.
 */
package measurement;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import base.Component;

import com.google.android.gms.internal.measurement.zzgf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* The service side's store of apps and their data, its task queue, and client upload scheduling. */
public final class UploadManager extends Component {
    static final String JOB_SERVICE = "com.google.android.gms.measurement.AppMeasurementJobService";

    public List<Runnable> pendingTasks;
    private final Map<String, AppData> apps = new HashMap<>();

    public UploadManager(MeasurementRuntime runtime) {
        super(runtime, false);
    }

    public void checkSetUp() {
        checkInitialized();
    }

    public Scheduler getScheduler() {
        return runtime.getScheduler();
    }

    public AppData getAppData(String appId) {
        return apps.get(appId);
    }

    /** The stored data of the app, kept from the first time the app is seen. */
    AppData registerApp(AppData appData) {
        // putIfAbsent keeps the first AppData seen for an id, so a later object with the same id
        // is ignored and the stored one is returned; callers must use the return value.
        AppData stored = apps.putIfAbsent(appData.appId, appData);
        return stored != null ? stored : appData;
    }

    public void storeProperty(PropertyRecord record, AppData appData) {
        appData.userProperties.put(record.name, record.wrappedValue.unwrap());
        getLogger().verbose.logValue("User property stored", record.name);
    }

    public void clearProperty(PropertyRecord record, AppData appData) {
        appData.userProperties.remove(record.name);
        getLogger().verbose.logValue("User property cleared", record.name);
    }

    public void resetData() {
        apps.clear();
    }

    public void processPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            // Removing the head before running it makes tasks run first-in first-out, and a task
            // that queues more keeps the loop going until the list is empty.
            pendingTasks.remove(0).run();
        }
    }

    /** Eligible when the app declares the upload job service. */
    public zzgf.zzo.zza getUploadEligibility() {
        Context context = runtime.getContext();
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, JOB_SERVICE), 0);
            return zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE;
        } catch (PackageManager.NameNotFoundException e) {
            return zzgf.zzo.zza.NOT_ELIGIBLE;
        }
    }

    public void scheduleUpload(Long delayMs) {
        Context context = runtime.getContext();
        // The job id is the hash of "measurement-client" plus the package name, so every schedule
        // reuses one id and JobScheduler replaces the earlier job. With delayMs 1000 the job may
        // run after 1 s and must run by 2 s.
        JobInfo job = new JobInfo.Builder(("measurement-client" + context.getPackageName()).hashCode(), new ComponentName(context, JOB_SERVICE))
                .setMinimumLatency(delayMs).setOverrideDeadline(delayMs * 2).build();
        context.getSystemService(JobScheduler.class).schedule(job);
        getLogger().verbose.logValue("Scheduled client upload in ms", delayMs);
    }
}
