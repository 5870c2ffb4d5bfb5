/*
 * MultiTaskRunnable is one Runnable class that does many unrelated small jobs, chosen by an
 * integer kind, with the operands kept in the two untyped fields first and second. The kinds cover
 * several kinds of work: delivering callbacks (fonts, auth changes, verification failures),
 * draining a SequentialExecutor queue, resuming continuations, finishing AsyncLoader tasks,
 * running tasks for a LimitedDispatcher, opening an overflow popup, and many measurement-runtime
 * steps on its worker thread. Those steps include the one-time startup in kind 15, consent and
 * property updates, and service calls. Kind 29 exists only as a toString format. Each constructor
 * fixes kind and fills the operands, and run() casts them to the types that kind expects, so a
 * mismatched operand fails with a ClassCastException.
 */
package app.tasks;

import access.Components;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import androidx.lifecycle.LiveData;

import appcore.AppException;
import appcore.AppHandle;

import authlisteners.AuthListener;
import authlisteners.AuthObserver;

import authtokens.FailureListener;
import authtokens.TokenRefresher;

import authusers.AuthUser;
import authusers.VerificationCallbacks;

import base.Component;

import callbacks.AppEventInterceptor;
import callbacks.FontCallback;
import callbacks.SharedCallback;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzbz;
import com.google.android.gms.internal.measurement.zzdq;
import com.google.android.gms.internal.measurement.zzdz;
import com.google.android.gms.internal.measurement.zzgf;
import com.google.android.gms.internal.measurement.zzoy;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import compat.ReceiverCompat;

import contexts.EmptyContext;

import dispatching.Dispatcher;
import dispatching.ExceptionHandling;
import dispatching.ResumableContinuation;

import executors.TaskExecutor;

import functional.ValueConsumer;

import futureimpl.BaseFuture;
import futureimpl.Failure;
import futureimpl.TrustedFuture;

import futures.FailureAccessFuture;

import futureutils.FutureResults;

import handlers.HandlerDispatcher;

import helpers.AppPackages;
import helpers.DebugStrings;
import helpers.JobHolder;

import holders.ValueHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import limiting.LimitedDispatcher;

import loaderdata.LoaderData;

import loaders.AsyncLoader;

import loadtasks.LoadTask;

import measurement.AdServicesState;
import measurement.AppData;
import measurement.AppInfo;
import measurement.AppReceiver;
import measurement.BackgroundTask;
import measurement.BasicModule;
import measurement.ClientRunnable;
import measurement.ConsentSettings;
import measurement.ConsentType;
import measurement.ConsentValue;
import measurement.DataModule;
import measurement.DelayedJob;
import measurement.DelayedTask;
import measurement.DmaConsent;
import measurement.DmaTask;
import measurement.EventInterceptor;
import measurement.Flags;
import measurement.Frontend;
import measurement.JobServiceHelper;
import measurement.LateModule;
import measurement.LogChannel;
import measurement.LongPref;
import measurement.MeasurementConfig;
import measurement.MeasurementLogger;
import measurement.MeasurementPrefs;
import measurement.MeasurementRuntime;
import measurement.MeasurementService;
import measurement.MeasurementUtils;
import measurement.PrefListener;
import measurement.PropertyRecord;
import measurement.ReferrerClient;
import measurement.ReferrerConnection;
import measurement.RuntimeConfig;
import measurement.Scheduler;
import measurement.ScreenInfo;
import measurement.ServiceClient;
import measurement.ServiceComponent;
import measurement.ServiceConnectionHandler;
import measurement.ServiceWorker;
import measurement.SessionModule;
import measurement.TriggerCallback;
import measurement.TriggerUri;
import measurement.UploadManager;

import menus.MenuData;

import netcallbacks.ConnectivityReceiver;
import netcallbacks.NetworkCallbackImpl;

import network.NetworkMonitor;

import sequential.SequentialExecutor;

import states.WorkerStates;

import strings.ValueNode;

import threading.Threads;

import widget.OverflowMenuPresenter;
import widget.PopupHelper;
import widget.TextHelper;

/* Runnable whose work is chosen by kind; first and second hold the operands of that work. */
public final class MultiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run() and toString(). Because it is final, an instance always does the
     * same kind of work. Values 0 to 28 have their own case in run(), and any other value, 29
     * included, falls to the default branch that reads a completed Future.
     */
    public final int kind;

    /**
     * The first operand, whose type depends on kind. For kind 6 it holds the runnable the worker
     * is currently executing, and null between tasks. For kind 10 it is overwritten with each next
     * task taken from the LimitedDispatcher.
     */
    public Object first;

    /**
     * The second operand, whose type depends on kind. For kinds 6 and 10 it is the executor or
     * dispatcher that owns the queue, and it is never reassigned.
     */
    public Object second;

    /**
     * Leaves both operands null, so a kind whose branch casts and dereferences them needs them
     * assigned before run() is called.
     */
    public MultiTaskRunnable(int kind) {
        this.kind = kind;
    }

    /**
     * Generic constructor. The argument order matches the fields directly, unlike the
     * four-argument constructor below, which swaps them.
     */
    public MultiTaskRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Builds the kind 6 worker for a SequentialExecutor. first stays null until drainQueue polls a
     * task, and toString uses that null to report the executor state instead of a running task.
     */
    public MultiTaskRunnable(SequentialExecutor executor) {
        this.kind = 6;
        this.second = executor;
    }

    /**
     * Builds kind 14. The service goes into first and the connection into second, which is the
     * order the kind 14 branch reads them in.
     */
    public MultiTaskRunnable(ReferrerConnection connection, zzbz service, ServiceConnection serviceConnection) {
        this.kind = 14;
        this.first = service;
        this.second = connection;
    }

    /**
     * The operands are stored in reverse of the parameter order: value goes to first and owner to
     * second. Callers that switch between this constructor and the three-argument one must swap
     * the arguments to match.
     */
    public MultiTaskRunnable(Object owner, Object value, int kind, boolean marker) {
        this.kind = kind;
        this.first = value;
        this.second = owner;
    }

    /**
     * Delivers a finished LoadTask result, stored in first, to its AsyncLoader (kind 8). A
     * cancelled task, or one the loader no longer holds as its current task, only releases the
     * loader's cancellingTask slot when it matches and starts the pending task. Only the current,
     * non-abandoned task publishes its result to the listener. Status 3 is written on every path.
     */
    private final void finishLoadTask() {
        LoadTask task = (LoadTask) this.second;
        Object result = this.first;
        // A cancelled task never publishes its result, even if it is still the loader's current
        // task.
        if (task.cancelled.get()) {
            AsyncLoader loader = task.loader;
            if (loader.cancellingTask == task) {
                loader.cancellingTask = null;
                loader.executePendingTask();
            }
        } else {
            AsyncLoader loader = task.loader;
            // A task that was replaced while running is treated like a cancelled one. Its result
            // is dropped, and the loader moves on only if this task was the one it was waiting to
            // cancel.
            if (loader.task != task) {
                if (loader.cancellingTask == task) {
                    loader.cancellingTask = null;
                    loader.executePendingTask();
                }
            } else if (!loader.abandoned) {
                loader.task = null;
                LoaderData listener = loader.listener;
                if (listener != null) {
                    // On the main thread the value is set at once. From any other thread it goes
                    // through pendingData, the same hand-off LiveData.postValue uses.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        listener.setValue(result);
                    } else {
                        boolean postTask;
                        // Under dataLock, a post is needed only if no value was waiting. If two
                        // results arrive before the posted runnable runs, the second just replaces
                        // pendingData, and one main-thread post delivers the latest value.
                        synchronized (listener.dataLock) {
                            postTask = listener.pendingData == LiveData.NOT_SET;
                            listener.pendingData = result;
                        }
                        if (postTask) {
                            TaskExecutor.getInstance().postToMainThread(listener.postValueRunnable);
                        }
                    }
                }
            }
        }
        // Marks the task as finished on every path above, whether its result was delivered,
        // dropped or superseded.
        task.status = 3;
    }

    /**
     * The SequentialExecutor worker loop, run by kind 6. It claims the executor by moving state to
     * 4, or returns at once if another worker has already claimed it. It then polls and runs
     * queued runnables one at a time until the queue is empty, and sets state back to 1 while
     * still holding the queue lock. Each task runs outside the lock, so other threads can enqueue
     * meanwhile.
     */
    public void drainQueue() {
        // Makes the claim step run only on the first pass. Later passes only poll, so the run
        // count goes up once per drain and not once per task.
        boolean markedRunning = false;
        boolean interrupted = false;
        try {
            while (true) {
                synchronized (((SequentialExecutor) this.second).queue) {
                    if (!markedRunning) {
                        SequentialExecutor executor = (SequentialExecutor) this.second;
                        // state 4 means a worker is already running, 1 means idle
                        if (executor.state == 4) {
                            return;
                        }
                        // Counts worker starts. It is incremented only when this call actually
                        // claims the executor, never when it returns early because a worker is
                        // already running.
                        executor.workerRunCount += 1L;
                        executor.state = 4;
                        markedRunning = true;
                    }
                    // Keeping the polled task in first lets toString report what is running.
                    // Setting state to 1 inside the same lock as the empty poll means an enqueuer
                    // that takes the lock afterwards sees an idle executor and can start a new
                    // worker.
                    if ((this.first = ((SequentialExecutor) this.second).queue.poll()) == null) {
                        ((SequentialExecutor) this.second).state = 1;
                        return;
                    }
                }
                // Thread.interrupted() clears the flag so an interrupt left by one task does not
                // reach the next one. The OR keeps a record of it so the flag can be restored when
                // the loop ends.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.first).run();
                } catch (RuntimeException e) {
                    SequentialExecutor.LOGGER.log(Level.SEVERE, "Exception while executing runnable " + this.first, e);
                } finally {
                    // Cleared even when the task throws, so toString falls back to the state
                    // description and the finished runnable is not kept reachable from the worker.
                    this.first = null;
                }
            }
        } finally {
            // Re-sets the interrupt that was cleared between tasks, so the thread's owner still
            // sees it after the worker returns, on both normal exit and exception.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Performs the work chosen by kind, reading its operands from first and second. Most branches
     * return at once. Kinds 6 and 14 can end by throwing, and kind 10 may hand itself back to its
     * dispatcher instead of finishing the queue.
     */
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    // No font callback registered means the typeface is dropped.
                    FontCallback callback = ((SharedCallback) this.first).fontCallback;
                    if (callback != null) {
                        callback.onFontRetrieved((Typeface) this.second);
                    }
                    return;
                }
            case 1:
                ((ValueConsumer) this.first).accept(this.second);
                return;
            case 2:
                ((VerificationCallbacks) this.first).onVerificationFailed((AppException) this.second);
                return;
            case 3:
                ((AuthListener) this.first).onAuthChanged((FirebaseAuth) this.second);
                return;
            case 4:
                ((AuthObserver) this.first).onAuthChanged((FirebaseAuth) this.second);
                return;
            case 5:
                {
                    // Kind 5: first holds the app name checked by the TokenRefresher constructor,
                    // and it selects both the app handle and its FirebaseAuth instance. A token
                    // refresh is requested only when a user is signed in. Otherwise the branch
                    // does nothing.
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance(AppHandle.getInstance((String) this.first));
                    AuthUser user = firebaseAuth.currentUser;
                    if (user != null) {
                        // The true argument is passed to getAccessToken together with the current
                        // user. Failures are reported through a FailureListener built with this
                        // runnable and 3.
                        Task task = firebaseAuth.getAccessToken(user, true);
                        TokenRefresher.LOGGER.log("Token refreshing started");
                        task.addOnFailureListener(new FailureListener(this, 3));
                    }
                    return;
                }
            case 6:
                // Kind 6 runs the executor worker. drainQueue itself logs RuntimeExceptions from
                // tasks, so only an Error reaches this catch.
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    // An Error leaves drainQueue with state still 4. Resetting it to 1 under the
                    // queue lock lets a later execute start a fresh worker instead of waiting for
                    // one that no longer runs. The Error is then rethrown unchanged.
                    synchronized (((SequentialExecutor) this.second).queue) {
                        ((SequentialExecutor) this.second).state = 1;
                    }
                    throw e;
                }
            case 7:
                ((ResumableContinuation) this.second).resumeOnDispatcher((Dispatcher) this.first);
                return;
            case 8:
                finishLoadTask();
                return;
            case 9:
                ((ResumableContinuation) this.first).resumeOnHandler((HandlerDispatcher) this.second);
                return;
            case 10:
                {
                    // Kind 10 runs tasks from a LimitedDispatcher on the current thread. Each
                    // task's Throwable goes to ExceptionHandling with an empty context, so one
                    // failing task does not stop the loop.
                    int tasksRun = 0;
                    LimitedDispatcher limited;
                    Dispatcher dispatcher;
                    while (true) {
                        try {
                            ((Runnable) this.first).run();
                        } catch (Throwable e) {
                            ExceptionHandling.handleException(EmptyContext.INSTANCE, e);
                        }
                        // obtainTask returning null ends the loop. The runnable exits without
                        // re-dispatching, which releases this worker.
                        limited = (LimitedDispatcher) this.second;
                        Runnable next = limited.obtainTask();
                        if (next == null) {
                            return;
                        }
                        this.first = next;
                        // after 16 tasks in a row, hand the worker back when the dispatcher asks for it
                        if (++tasksRun < 16) {
                            continue;
                        }
                        // tasksRun is never reset, so after the 16th task the dispatcher is asked
                        // after every task. For example, tasks 1 to 15 run with no check, and from
                        // task 16 on each task triggers a check. first already holds the next task
                        // at that point, so the re-dispatched runnable starts with it.
                        dispatcher = limited.dispatcher;
                        if (dispatcher.isDispatchNeeded()) {
                            break;
                        }
                    }
                    // Re-posts this same runnable, with its pending task, through the underlying
                    // dispatcher, so other work can use the thread before this queue continues.
                    dispatcher.dispatch(limited, this);
                    return;
                }
            case 11:
                {
                    // Kind 11 opens the overflow popup stored in first for the presenter in
                    // second. The menu callback hears about the mode change first, whether or not
                    // the popup can then be shown.
                    OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.second;
                    MenuData menu = presenter.menu;
                    if (menu != null) {
                        SharedCallback callback = menu.callback;
                        if (callback != null) {
                            callback.onMenuModeChange();
                        }
                    }
                    View menuView = presenter.menuView;
                    // A view with no window token is not attached to a window. In that case the
                    // popup is neither shown nor recorded as the presenter's overflow popup.
                    if (menuView != null && menuView.getWindowToken() != null) {
                        PopupHelper popup = (PopupHelper) this.first;
                        // A popup that is not showing is shown only if it has an anchor view. A
                        // popup that is already showing is just recorded, so the presenter tracks
                        // whichever popup is open.
                        if (!popup.isShowing()) {
                            if (popup.anchorView != null) {
                                popup.showPopup(0, 0, false, false);
                                presenter.overflowPopup = popup;
                            }
                        } else {
                            presenter.overflowPopup = popup;
                        }
                    }
                    // Cleared on every path, so the presenter no longer sees an open request
                    // pending and a new one can be posted.
                    presenter.postedOpenRunnable = null;
                    return;
                }
            case 12:
                {
                    // Kind 12 applies an asynchronously loaded typeface. The helper is held
                    // weakly, and the typeface is applied only if the helper is still reachable
                    // and its asyncFontPending flag is still set. If the load is no longer
                    // pending, the late font does not override the view.
                    TextHelper helper = (TextHelper) ((WeakReference) this.first).get();
                    if (helper != null && helper.asyncFontPending) {
                        Typeface typeface = (Typeface) this.second;
                        helper.view.setTypeface(typeface);
                        helper.fontTypeface = typeface;
                    }
                    return;
                }
            case 13:
                {
                    ((ServiceComponent) this.first).getContext();
                    // Posts itself back through getScheduler() when on the main thread, so the delayed
                    // task always executes off it.
                    if (Threads.isMainThread()) {
                        ((ServiceComponent) this.first).getScheduler().post(this);
                    } else {
                        // A zero scheduledAt means the task is not scheduled. Zeroing it before
                        // execute() ensures one scheduling leads to at most one execution, even if
                        // this runnable is posted more than once.
                        boolean scheduled = ((DelayedTask) this.second).scheduledAt != 0L;
                        ((DelayedTask) this.second).scheduledAt = 0L;
                        if (scheduled) {
                            ((DelayedTask) this.second).execute();
                        }
                    }
                    return;
                }
            case 14:
                {
                    // Kind 14 must run on the measurement worker thread. checkOnWorkerThread is
                    // called before the service is used, and again before the branch ends.
                    ReferrerConnection connection = (ReferrerConnection) this.second;
                    ReferrerClient client = connection.client;
                    MeasurementRuntime runtime = client.runtime;
                    Scheduler scheduler = runtime.scheduler;
                    MeasurementRuntime.requireInitialized(scheduler);
                    scheduler.checkOnWorkerThread();
                    zzbz service = (zzbz) this.first;
                    MeasurementLogger logger = runtime.logger;
                    // The request bundle carries only the connection's package name. A null reply
                    // and any exception are both logged as errors, and a null service is logged as
                    // a warning. None of these outcomes is returned to a caller.
                    if (service != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("package_name", connection.packageName);
                        try {
                            if (service.zza(bundle) == null) {
                                MeasurementRuntime.requireInitialized(logger);
                                logger.error.log("Install Referrer Service returned a null response");
                            }
                        } catch (Exception e) {
                            MeasurementRuntime.requireInitialized(logger);
                            logger.error.logValue("Exception occurred while retrieving the Install Referrer", e.getMessage());
                        }
                    } else {
                        MeasurementRuntime.requireInitialized(logger);
                        logger.warning.log("Attempting to use Install Referrer Service while it is not initialized");
                    }
                    // Every path through kind 14, after logging, ends by throwing
                    // IllegalStateException, so a caller of run() with this kind always gets that
                    // exception.
                    Scheduler clientScheduler = client.runtime.scheduler;
                    MeasurementRuntime.requireInitialized(clientScheduler);
                    clientScheduler.checkOnWorkerThread();
                    throw new IllegalStateException("Unexpected call on client side");
                }
            case 15:
                {
                    // Kind 15 performs the one-time startup of a MeasurementRuntime on its worker
                    // thread, using the RuntimeConfig in first. It builds and wires the modules,
                    // initializes each component once, applies consent, and checks or reconciles
                    // app ids. It then schedules trigger-URI work. startupFlag is set only once
                    // everything before it has completed without throwing.
                    MeasurementRuntime runtime = (MeasurementRuntime) this.second;
                    Scheduler scheduler = runtime.scheduler;
                    MeasurementRuntime.requireInitialized(scheduler);
                    scheduler.checkOnWorkerThread();
                    // The modules are stored into the runtime fields before the initialize calls
                    // below, which reach each other through the runtime and may read these fields.
                    BasicModule basicModule = new BasicModule(runtime);
                    basicModule.prepare();
                    runtime.basicModule = basicModule;
                    RuntimeConfig runtimeConfig = (RuntimeConfig) this.first;
                    long configVersion = runtimeConfig.configVersion;
                    AppInfo appInfo = new AppInfo(runtime);
                    // A fresh AppInfo starts with no stored timestamp and no instance id, and
                    // carries only the config version. The instance id can later be set by kind
                    // 17.
                    appInfo.storedTimestamp = 0L;
                    appInfo.instanceId = null;
                    appInfo.configVersion = configVersion;
                    appInfo.setUp();
                    runtime.appInfo = appInfo;
                    DataModule dataModule = new DataModule(runtime);
                    dataModule.setUp();
                    runtime.dataModule = dataModule;
                    ServiceClient serviceClient = new ServiceClient(runtime);
                    serviceClient.setUp();
                    runtime.serviceClient = serviceClient;
                    MeasurementUtils utils = runtime.utils;
                    // Each of the four initializations follows the same steps. It throws if the
                    // component is already initialized, then initializes it, adds one to the
                    // runtime's initializedComponents, and marks it done. That counter is compared
                    // with componentCount further down.
                    if (utils.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    utils.initialize();
                    ((MeasurementRuntime) utils.runtime).initializedComponents.incrementAndGet();
                    utils.initialized = true;
                    MeasurementPrefs prefs = runtime.prefs;
                    if (prefs.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    prefs.initialize();
                    ((MeasurementRuntime) prefs.runtime).initializedComponents.incrementAndGet();
                    prefs.initialized = true;
                    AppInfo storedAppInfo = runtime.appInfo;
                    if (storedAppInfo.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    storedAppInfo.initialize();
                    ((MeasurementRuntime) storedAppInfo.runtime).initializedComponents.incrementAndGet();
                    storedAppInfo.initialized = true;
                    LateModule lateModule = new LateModule(runtime);
                    lateModule.setUp();
                    runtime.lateModule = lateModule;
                    if (lateModule.initialized) {
                        throw new IllegalStateException("Can't initialize twice");
                    }
                    lateModule.initialize();
                    ((MeasurementRuntime) lateModule.runtime).initializedComponents.incrementAndGet();
                    lateModule.initialized = true;
                    MeasurementLogger logger = runtime.logger;
                    MeasurementRuntime.requireInitialized(logger);
                    LogChannel infoChannel = logger.info;
                    infoChannel.logValue("App measurement initialized, version", 114010L);
                    MeasurementRuntime.requireInitialized(logger);
                    infoChannel.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                    String packageName = appInfo.getPackageName();
                    // The debug-mode hint is logged only when the runtime has no custom app id.
                    // matchesDebugPackage decides whether to print the disable command or the
                    // enable command with this package name.
                    boolean noCustomAppId = TextUtils.isEmpty(runtime.customAppId);
                    MeasurementConfig config = runtime.config;
                    if (noCustomAppId) {
                        String hint;
                        if (utils.matchesDebugPackage(packageName, config.debugPackage)) {
                            MeasurementRuntime.requireInitialized(logger);
                            hint = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                        } else {
                            MeasurementRuntime.requireInitialized(logger);
                            hint = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                    + packageName;
                        }
                        infoChannel.log(hint);
                    }
                    MeasurementRuntime.requireInitialized(logger);
                    logger.debug.log("Debug-level message logging enabled");
                    int componentCount = runtime.componentCount;
                    AtomicInteger initializedComponents = runtime.initializedComponents;
                    // A mismatch between expected and initialized components is only logged.
                    // Startup goes on and runtime.initialized is still set to true.
                    if (componentCount != initializedComponents.get()) {
                        MeasurementRuntime.requireInitialized(logger);
                        logger.error.logValues("Not all components initialized", componentCount,
                                initializedComponents.get());
                    }
                    runtime.initialized = true;
                    zzdz initParams = runtimeConfig.initParams;
                    Scheduler workerScheduler = runtime.scheduler;
                    MeasurementRuntime.requireInitialized(workerScheduler);
                    workerScheduler.checkOnWorkerThread();
                    // Client upload needs both the CLIENT_UPLOAD flag and an eligibility result of
                    // exactly CLIENT_UPLOAD_ELIGIBLE from the upload scheduler.
                    boolean clientUploadEligible = config.isEnabled(null, Flags.CLIENT_UPLOAD)
                            && runtime.getUploadScheduler().getUploadEligibility() == zzgf.zzo.zza.CLIENT_UPLOAD_ELIGIBLE;
                    boolean triggersSupported = false;
                    // Trigger support is checked only when zzoy.zza() and the TRIGGER_URIS flag
                    // both hold, and it counts only when getTriggerSupport returns exactly 1.
                    if (zzoy.zza() && config.isEnabled(null, Flags.TRIGGER_URIS)) {
                        MeasurementRuntime.requireReady(utils);
                        utils.checkOnWorkerThread();
                        triggersSupported = utils.getTriggerSupport() == 1L;
                    }
                    // One exported receiver is registered if either feature is on. The batches
                    // action is added only when the CLIENT_UPLOAD flag is enabled, so with only
                    // triggers supported the filter holds just TRIGGERS_AVAILABLE.
                    if (triggersSupported || clientUploadEligible) {
                        MeasurementRuntime.requireReady(utils);
                        utils.checkOnWorkerThread();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        MeasurementRuntime utilsRuntime = (MeasurementRuntime) utils.runtime;
                        if (utilsRuntime.config.isEnabled(null, Flags.CLIENT_UPLOAD)) {
                            intentFilter.addAction("com.google.android.gms.measurement.BATCHES_AVAILABLE");
                        }
                        AppReceiver receiver = new AppReceiver(utilsRuntime);
                        ReceiverCompat.registerReceiver(utilsRuntime.context, receiver, intentFilter,
                                Context.RECEIVER_EXPORTED);
                        utils.getLogger().debug.log("Registered app receiver");
                    }
                    if (clientUploadEligible) {
                        // Schedules the first upload using the delay from the UPLOAD_DELAY flag.
                        runtime.getUploadScheduler().scheduleUpload((Long) Flags.UPLOAD_DELAY.get(null));
                    }
                    MeasurementRuntime.requireReady(prefs);
                    // consent starts as the stored settings. If the block below picks a new
                    // consent, it replaces this value before applyConsent, so the frontend always
                    // receives the consent that is now current.
                    ConsentSettings consent = prefs.getConsent();
                    ConsentValue adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                    ConsentValue analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                    ConsentValue unset = ConsentValue.UNINITIALIZED;
                    Frontend frontend = runtime.frontend;
                    ConsentSettings newConsent;
                    // Picks the analytics consent to store. Manifest defaults (source -10) win
                    // when at least one is set and may override the stored source, which defaults
                    // to 100 when absent. Otherwise, with a GMP app id and a stored source among
                    // 0, 10, 30 and 40, a fresh -10 consent is set right away. With no GMP app id, a
                    // consent string from the init params (source 30) is used if it sets at least
                    // one value.
                    chooseConsent: {
                        // Both manifest values unset, or a stored source that -10 cannot override,
                        // sends control into the noConsent block. Otherwise the manifest values
                        // build the new consent directly.
                        if (adStorage == unset && analyticsStorage == unset
                                || !ConsentSettings.canOverride(-10, prefs.getPreferences().getInt("consent_source", 100))) {
                            noConsent: {
                                if (!TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId())) {
                                    int source = consent.source;
                                    if (source == 0 || source == 30 || source == 10 || source == 40) {
                                        MeasurementRuntime.requireActive(frontend);
                                        frontend.setConsent(new ConsentSettings(-10), false);
                                        break noConsent;
                                    }
                                }
                                // This branch also runs when a GMP app id exists but the stored
                                // source is not one of the four listed. In that case the empty-id
                                // test fails, so newConsent becomes null.
                                if (TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId()) && initParams != null && initParams.zzg != null
                                        && ConsentSettings.canOverride(30, prefs.getPreferences().getInt("consent_source", 100))) {
                                    newConsent = ConsentSettings.fromConsentString(30, initParams.zzg);
                                    // The do-while reaches break noConsent only if every parsed
                                    // value equals UNINITIALIZED, which makes newConsent null. One
                                    // set value leaves through break chooseConsent with the parsed
                                    // consent kept.
                                    Iterator iterator = newConsent.values.values().iterator();
                                    do {
                                        if (!iterator.hasNext()) {
                                            break noConsent;
                                        }
                                    } while (iterator.next() == unset);
                                    break chooseConsent;
                                }
                            }
                            newConsent = null;
                        } else {
                            EnumMap enumMap = new EnumMap<>(ConsentType.class);
                            enumMap.put(ConsentType.AD_STORAGE, adStorage);
                            enumMap.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
                            newConsent = new ConsentSettings(enumMap, -10);
                        }
                    }
                    // Only a consent chosen above is stored, with true, and it becomes the consent
                    // applied next.
                    if (newConsent != null) {
                        MeasurementRuntime.requireActive(frontend);
                        frontend.setConsent(newConsent, true);
                        consent = newConsent;
                    }
                    MeasurementRuntime.requireActive(frontend);
                    frontend.applyConsent(consent);
                    prefs.checkOnWorkerThread();
                    // The stored DMA settings decide, through their source, whether the manifest's
                    // ad_user_data default may replace them.
                    int dmaSource = DmaConsent.parse(prefs.getPreferences().getString("dma_consent_settings", null)).source;
                    ConsentValue adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                    if (adPersonalization != unset) {
                        MeasurementRuntime.requireInitialized(logger);
                        logger.verbose.logValue("Default ad personalization consent from Manifest", adPersonalization);
                    }
                    ConsentValue adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                    MeasurementRuntime frontendRuntime = (MeasurementRuntime) frontend.runtime;
                    // DMA consent follows a fixed priority. The first choice is the manifest
                    // ad_user_data default, if -10 can override the stored source. Next, with a
                    // GMP app id and a stored source of 0 or 30, a DMA consent with a null value
                    // is set at -10. Otherwise, with no GMP app id, the init params are used. The
                    // manifest ad-personalization default above is only logged.
                    if (adUserData != unset && ConsentSettings.canOverride(-10, dmaSource)) {
                        MeasurementRuntime.requireActive(frontend);
                        EnumMap enumMap = new EnumMap<>(ConsentType.class);
                        enumMap.put(ConsentType.AD_USER_DATA, adUserData);
                        frontend.setDmaConsent(new DmaConsent(enumMap, -10, null, null), true);
                    } else if (!TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                        MeasurementRuntime.requireActive(frontend);
                        frontend.setDmaConsent(new DmaConsent((Boolean) null, -10, null, null), true);
                    } else {
                        // The parsed DMA consent is stored only if at least one of its values is
                        // not UNINITIALIZED.
                        if (TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId()) && initParams != null && initParams.zzg != null
                                && ConsentSettings.canOverride(30, dmaSource)) {
                            DmaConsent dmaConsent = DmaConsent.fromConsentString(30, initParams.zzg);
                            Iterator iterator = dmaConsent.values.values().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next() != unset) {
                                    MeasurementRuntime.requireActive(frontend);
                                    frontend.setDmaConsent(dmaConsent, true);
                                    break;
                                }
                            }
                        }
                        // The personalized-ads user property comes from the init params only when
                        // personalizedAdsPref holds no value yet, so an existing setting is kept.
                        if (TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId()) && initParams != null && initParams.zzg != null
                                && prefs.personalizedAdsPref.get() == null) {
                            Boolean personalized = DmaConsent.personalizationFrom(initParams.zzg);
                            if (personalized != null) {
                                MeasurementRuntime.requireActive(frontend);
                                frontend.setUserProperty(initParams.zze, "allow_personalized_ads", personalized.toString(), false,
                                        System.currentTimeMillis());
                            }
                        }
                    }
                    Boolean tcfEnabled = config.getBooleanFlag("google_analytics_tcf_data_enabled");
                    // TCF stays on unless the manifest flag is explicitly false. A missing flag
                    // counts as enabled.
                    if (tcfEnabled == null || tcfEnabled) {
                        MeasurementRuntime.requireInitialized(logger);
                        logger.debug.log("TCF client enabled.");
                        MeasurementRuntime.requireActive(frontend);
                        frontend.checkOnWorkerThread();
                        frontend.getLogger().debug.log("Register tcfPrefChangeListener.");
                        // The listener and tcfTask are created once per frontend and reused. The
                        // register call and updateTcfData run on each startup.
                        if (frontend.tcfListener == null) {
                            frontend.tcfTask = new DelayedJob(frontend, frontendRuntime, 2);
                            PrefListener prefListener = new PrefListener();
                            prefListener.frontend = frontend;
                            frontend.tcfListener = prefListener;
                        }
                        frontend.getPrefs().getDefaultPreferences().registerOnSharedPreferenceChangeListener(frontend.tcfListener);
                        MeasurementRuntime.requireActive(frontend);
                        frontend.updateTcfData();
                    }
                    LongPref firstOpenPref = prefs.firstOpenPref;
                    long storedFirstOpen = firstOpenPref.get();
                    long firstOpenTime = runtime.firstOpenTime;
                    // First open is persisted only when none is stored, which is read as 0. The
                    // app-id reset further down writes it again after clearing preferences.
                    if (storedFirstOpen == 0L) {
                        MeasurementRuntime.requireInitialized(logger);
                        logger.verbose.logValue("Persisting first open", firstOpenTime);
                        firstOpenPref.set(firstOpenTime);
                    }
                    MeasurementRuntime.requireActive(frontend);
                    AdServicesState adServicesState = frontend.adServicesState;
                    // The stored ad-services value is cleared only when ad services are supported
                    // and the state reports itself stale.
                    if (adServicesState.isSupported() && adServicesState.isStale()) {
                        MeasurementPrefs statePrefs = adServicesState.runtime.prefs;
                        MeasurementRuntime.requireReady(statePrefs);
                        statePrefs.adServicesPref.set(null);
                    }
                    // When upload is not possible, this branch only logs setup errors, and only if
                    // measurement is enabled. The app-id, consent-state and collection steps in
                    // the else branch are skipped, while the trigger block after it still runs.
                    if (!runtime.isUploadPossible()) {
                        if (runtime.isEnabled()) {
                            MeasurementRuntime.requireReady(utils);
                            if (!utils.hasPermission("android.permission.INTERNET")) {
                                MeasurementRuntime.requireInitialized(logger);
                                logger.error.log("App is missing INTERNET permission");
                            }
                            if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                                MeasurementRuntime.requireInitialized(logger);
                                logger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                            }
                            Context context = runtime.context;
                            // Receiver and service registration are not checked for instant apps
                            // or when the config skips the setup check.
                            if (!AppPackages.forContext(context).isInstantApp() && !config.skipsSetupCheck()) {
                                if (!MeasurementUtils.isReceiverEnabled(context)) {
                                    MeasurementRuntime.requireInitialized(logger);
                                    logger.error.log("AppMeasurementReceiver not registered/enabled");
                                }
                                if (!MeasurementUtils.isServiceEnabled(context)) {
                                    MeasurementRuntime.requireInitialized(logger);
                                    logger.error.log("AppMeasurementService not registered/enabled");
                                }
                            }
                            MeasurementRuntime.requireInitialized(logger);
                            logger.error.log("Uploading is not possible. App measurement disabled");
                        }
                    } else {
                        // Having an app id means a non-empty GMP app id or, failing that, a
                        // non-empty AdMob app id.
                        boolean hasAppId = !TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId());
                        ValueHolder statePref = prefs.storedStatePref;
                        if (!hasAppId) {
                            AppInfo currentInfo = runtime.getAppInfo();
                            currentInfo.checkInitialized();
                            hasAppId = !TextUtils.isEmpty(currentInfo.admobAppId);
                        }
                        if (hasAppId) {
                            runtime.checkAppId();
                            String appId = runtime.getAppInfo().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            String storedAppId = prefs.getPreferences().getString("gmp_app_id", null);
                            AppInfo currentInfo = runtime.getAppInfo();
                            currentInfo.checkInitialized();
                            String admobAppId = currentInfo.admobAppId;
                            prefs.checkOnWorkerThread();
                            // If either id differs from the one stored at the last startup, all
                            // preferences are cleared except measurement_enabled. The store data
                            // is reset, the service client reconnects, first open is written again
                            // and the stored state is dropped.
                            if (MeasurementUtils.appIdsChanged(appId, storedAppId, admobAppId, prefs.getPreferences().getString("admob_app_id", null))) {
                                MeasurementRuntime.requireInitialized(logger);
                                logger.info.log("Rechecking which service to use due to a GMP App Id change");
                                prefs.checkOnWorkerThread();
                                Boolean measurementEnabled;
                                // Checking contains first tells an absent key apart from a stored
                                // value. An absent setting stays absent after the clear, and a
                                // stored true or false is written back.
                                if (prefs.getPreferences().contains("measurement_enabled")) {
                                    measurementEnabled = prefs.getPreferences().getBoolean("measurement_enabled", true);
                                } else {
                                    measurementEnabled = null;
                                }
                                SharedPreferences.Editor edit = prefs.getPreferences().edit();
                                edit.clear();
                                edit.apply();
                                if (measurementEnabled != null) {
                                    prefs.checkOnWorkerThread();
                                    SharedPreferences.Editor enabledEdit = prefs.getPreferences().edit();
                                    enabledEdit.putBoolean("measurement_enabled", measurementEnabled);
                                    enabledEdit.apply();
                                }
                                runtime.getStore().resetData();
                                runtime.serviceClient.disconnect();
                                runtime.serviceClient.connect();
                                firstOpenPref.set(firstOpenTime);
                                statePref.set(null);
                            }
                            // Both ids are saved after any reset, so the next startup compares
                            // against the ids used in this run.
                            String newAppId = runtime.getAppInfo().getGmpAppId();
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor appIdEdit = prefs.getPreferences().edit();
                            appIdEdit.putString("gmp_app_id", newAppId);
                            appIdEdit.apply();
                            AppInfo latestInfo = runtime.getAppInfo();
                            latestInfo.checkInitialized();
                            String newAdmobAppId = latestInfo.admobAppId;
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor admobAppIdEdit = prefs.getPreferences().edit();
                            admobAppIdEdit.putString("admob_app_id", newAdmobAppId);
                            admobAppIdEdit.apply();
                        }
                        // Stored state is discarded, before being applied to the frontend, unless
                        // analytics-storage consent is granted.
                        if (!prefs.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                            statePref.set(null);
                        }
                        MeasurementRuntime.requireActive(frontend);
                        frontend.applyStoredState(statePref.get());
                        MeasurementRuntime.requireReady(utils);
                        // Loading the Remote Config class tests whether it is on the classpath. If
                        // it is missing, any non-empty feature-rollouts preference is logged as a
                        // warning and cleared.
                        try {
                            ((MeasurementRuntime) utils.runtime).context.getClassLoader()
                                    .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            ValueHolder rolloutPref = prefs.featureRolloutsPref;
                            if (!TextUtils.isEmpty(rolloutPref.get())) {
                                MeasurementRuntime.requireInitialized(logger);
                                logger.warning.log("Remote config removed with active feature rollouts");
                                rolloutPref.set(null);
                            }
                        }
                        // The same GMP-or-AdMob rule as hasAppId is evaluated again, now after a
                        // possible preference reset.
                        boolean canCollect = !TextUtils.isEmpty(runtime.getAppInfo().getGmpAppId());
                        if (!canCollect) {
                            AppInfo currentInfo = runtime.getAppInfo();
                            currentInfo.checkInitialized();
                            canCollect = !TextUtils.isEmpty(currentInfo.admobAppId);
                        }
                        if (canCollect) {
                            boolean enabled = runtime.isEnabled();
                            SharedPreferences cachedPreferences = prefs.cachedPreferences;
                            // The deferred-collection preference is written only if it has never
                            // been stored and the manifest does not deactivate collection. Its
                            // value is the inverse of isEnabled.
                            if (cachedPreferences == null || !cachedPreferences.contains("deferred_analytics_collection")) {
                                Boolean deactivated = config.getBooleanFlag("firebase_analytics_collection_deactivated");
                                if (deactivated == null || !deactivated) {
                                    prefs.setDeferredCollection(!enabled);
                                }
                            }
                            if (enabled) {
                                MeasurementRuntime.requireActive(frontend);
                                frontend.startCollection();
                            }
                            // With an app id present, the session tracker begins and an app
                            // instance id is requested. The service client is then asked to send
                            // app data with the stored consent-diagnostics bundle once it is
                            // connected.
                            SessionModule sessionModule = runtime.sessionModule;
                            MeasurementRuntime.requireActive(sessionModule);
                            sessionModule.tracker.begin();
                            runtime.getServiceClient().requestAppInstanceId(new AtomicReference<>());
                            ServiceClient client = runtime.getServiceClient();
                            Bundle bundle = prefs.consentDiagnosticsPref.getBundle();
                            client.checkOnWorkerThread();
                            client.checkInitialized();
                            AppData appData = client.buildAppData(false);
                            client.runWhenConnected(new ServiceTask(client, appData, bundle, 11));
                        }
                    }
                    if (zzoy.zza() && config.isEnabled(null, Flags.TRIGGER_URIS)) {
                        MeasurementRuntime.requireReady(utils);
                        utils.checkOnWorkerThread();
                        if (utils.getTriggerSupport() == 1L) {
                            if (((Integer) Flags.TRIGGER_URI_DELAY.get(null)).intValue() > 0) {
                                // Fetch time, measured from boot, is the TRIGGER_URI_DELAY flag in
                                // seconds plus a random 0 to 4999 ms. For example, a flag of 60
                                // with a random 1200 gives a fetch time of 61200.
                                long fetchAt = ((Integer) Flags.TRIGGER_URI_DELAY.get(null)).intValue() * 1000L
                                        + new Random().nextInt(5000);
                                // The delay is at least 500 ms. For example, with a fetch time of
                                // 61200 and an uptime of 20000, the delay is 41200 ms and is
                                // logged. With an uptime of 100000 it is 500 and is not logged.
                                long delayMillis = Math.max(500L, fetchAt - SystemClock.elapsedRealtime());
                                if (delayMillis > 500L) {
                                    MeasurementRuntime.requireInitialized(logger);
                                    logger.verbose.logValue("Waiting to fetch trigger URIs until some time after boot. Delay in millis",
                                            delayMillis);
                                }
                                MeasurementRuntime.requireActive(frontend);
                                frontend.checkOnWorkerThread();
                                // The trigger job is created once and reused, so calling schedule
                                // again with a new delay reschedules the same job.
                                if (frontend.triggerJob == null) {
                                    frontend.triggerJob = new DelayedJob(frontend, frontendRuntime, 0);
                                }
                                frontend.triggerJob.schedule(delayMillis);
                            } else {
                                MeasurementRuntime.requireActive(frontend);
                                // With a delay flag of 0 or less, the trigger work runs at once on
                                // a new thread, not through the delayed job.
                                BackgroundTask backgroundTask = new BackgroundTask(0);
                                backgroundTask.target = frontend;
                                new Thread(backgroundTask).start();
                            }
                        }
                    }
                    // Set last, so it is reached only if every earlier startup step returned
                    // without throwing.
                    prefs.startupFlag.set(true);
                    return;
                }
            case 16:
                {
                    // Kind 16 stores or clears one user property, depending on whether its
                    // unwrapped value is null. Both paths reject an empty app id, and both skip
                    // the record without any log when the manager has no AppData for that id.
                    ServiceWorker worker = (ServiceWorker) this.second;
                    worker.manager.checkSetUp();
                    PropertyRecord record = (PropertyRecord) this.first;
                    Object value = record.wrappedValue.unwrap();
                    UploadManager manager = worker.manager;
                    if (value == null) {
                        String appId = record.appId;
                        Preconditions.checkNotEmpty(appId);
                        AppData appData = manager.getAppData(appId);
                        if (appData != null) {
                            manager.clearProperty(record, appData);
                        }
                    } else {
                        String appId = record.appId;
                        Preconditions.checkNotEmpty(appId);
                        AppData appData = manager.getAppData(appId);
                        if (appData != null) {
                            manager.storeProperty(record, appData);
                        }
                    }
                    return;
                }
            case 17:
                {
                    // Kind 17 sets the app instance id from second. Identifiers are reset only
                    // when a previous id existed and differs. For example, null to "a" does not
                    // reset, "a" to "b" resets, and "a" to null resets.
                    Frontend frontend = (Frontend) this.first;
                    AppInfo appInfo = ((MeasurementRuntime) frontend.runtime).getAppInfo();
                    String previousId = appInfo.instanceId;
                    String newId = (String) this.second;
                    boolean changed = previousId != null && !previousId.equals(newId);
                    appInfo.instanceId = newId;
                    if (changed) {
                        ((MeasurementRuntime) frontend.runtime).getAppInfo().resetIdentifiers();
                    }
                    return;
                }
            case 18:
                {
                    // Kind 18 queues new trigger URIs, but only on Android R and later. On older
                    // versions the list in second is ignored.
                    Frontend frontend = (Frontend) this.first;
                    frontend.checkOnWorkerThread();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        SparseArray<Long> timestamps = frontend.getPrefs().getTriggerTimestamps();
                        for (TriggerUri trigger : (List<TriggerUri>) this.second) {
                            // A trigger is skipped when the stored timestamp for its source is at
                            // least its own. For example, with 100 stored for its source, a
                            // trigger at 100 is skipped and one at 101 is queued.
                            if (timestamps.contains(trigger.source) && timestamps.get(trigger.source) >= trigger.timestamp) {
                                continue;
                            }
                            frontend.getPendingTriggers().add(trigger);
                        }
                        frontend.processTriggers();
                    }
                    return;
                }
            case 19:
                {
                    // Kind 19 answers a session-id request. The id is null when analytics-storage
                    // consent is denied, when the session has expired, or when the stored id is 0.
                    // Otherwise the stored id is returned.
                    Frontend frontend = (Frontend) this.second;
                    Component source = frontend.getSessionSource();
                    Long sessionId;
                    if (!source.getPrefs().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        source.getLogger().notice.log("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        MeasurementPrefs prefs = source.getPrefs();
                        if (!prefs.isSessionExpired(System.currentTimeMillis()) && source.getPrefs().sessionIdPref.get() != 0L) {
                            sessionId = source.getPrefs().sessionIdPref.get();
                        } else {
                            sessionId = null;
                        }
                    }
                    MeasurementRuntime runtime = (MeasurementRuntime) frontend.runtime;
                    zzdq receiver = (zzdq) this.first;
                    // A found id is sent through utils.sendLong. Otherwise zza(null) is called
                    // directly, and a RemoteException from it is logged without being rethrown.
                    if (sessionId != null) {
                        MeasurementUtils utils = runtime.utils;
                        MeasurementRuntime.requireReady(utils);
                        utils.sendLong(receiver, sessionId);
                    } else {
                        try {
                            receiver.zza(null);
                        } catch (RemoteException e) {
                            MeasurementLogger logger = runtime.logger;
                            MeasurementRuntime.requireInitialized(logger);
                            logger.error.logValue("getSessionId failed with exception", e);
                        }
                    }
                    return;
                }
            case 20:
                {
                    // Kind 20 stores a proposed DMA consent only if its source may override the
                    // stored source. A lower-precedence proposal is logged and dropped, and
                    // nothing is sent to the service client.
                    Frontend frontend = (Frontend) this.second;
                    MeasurementPrefs prefs = frontend.getPrefs();
                    prefs.checkOnWorkerThread();
                    DmaConsent stored = DmaConsent.parse(prefs.getPreferences().getString("dma_consent_settings", null));
                    DmaConsent proposed = (DmaConsent) this.first;
                    if (ConsentSettings.canOverride(proposed.source, stored.source)) {
                        SharedPreferences.Editor edit = prefs.getPreferences().edit();
                        edit.putString("dma_consent_settings", proposed.serialized);
                        edit.apply();
                        frontend.getLogger().verbose.logValue("Setting DMA consent(FE)", proposed);
                        MeasurementRuntime runtime = (MeasurementRuntime) frontend.runtime;
                        ServiceClient client = Components.serviceClientOf(runtime);
                        // A local client, or a remote service reporting version 241200 or higher,
                        // gets a ClientRunnable. Older remote services get a DmaTask built from
                        // fresh app data, and only if the client reports it can send consent.
                        if (!client.isRemote() || client.getUtils().getServiceVersion() >= 241200) {
                            ServiceClient target = Components.serviceClientOf(runtime);
                            ClientRunnable clientRunnable = new ClientRunnable(0);
                            clientRunnable.client = target;
                            target.runWhenConnected(clientRunnable);
                        } else {
                            ServiceClient target = Components.serviceClientOf(runtime);
                            if (target.canSendConsent()) {
                                AppData appData = target.buildAppData(false);
                                target.runWhenConnected(new DmaTask(target, appData, 4));
                            }
                        }
                    } else {
                        frontend.getLogger().info.logValue("Lower precedence consent source ignored, proposed source",
                                proposed.source);
                    }
                    return;
                }
            // Kind 21 sets collection enabled from the Boolean in first, passing true as the
            // second argument.
            case 21:
                ((Frontend) this.second).setCollectionEnabled((Boolean) this.first, true);
                return;
            case 22:
                {
                    // Kind 22 sends the current screen to the connected service. Without a service
                    // it only logs an error.
                    ServiceClient client = (ServiceClient) this.second;
                    MeasurementService service = client.service;
                    if (service == null) {
                        client.getLogger().error.log("Failed to send current screen to service");
                    } else {
                        try {
                            ScreenInfo screen = (ScreenInfo) this.first;
                            // A null screen is sent as id 0 with null name and class, which is how
                            // the current screen is cleared.
                            if (screen == null) {
                                service.setCurrentScreen(0L, null, null, ((MeasurementRuntime) client.runtime).context.getPackageName());
                            } else {
                                service.setCurrentScreen(screen.id, screen.name, screen.className,
                                        ((MeasurementRuntime) client.runtime).context.getPackageName());
                            }
                            // The idle timer is reset only after a successful call. A
                            // RemoteException is logged and leaves the timer unchanged.
                            client.resetIdleTimer();
                        } catch (RemoteException e) {
                            client.getLogger().error.logValue("Failed to send current screen to the service", e);
                        }
                    }
                    return;
                }
            case 23:
                {
                    // Kind 23 sets the frontend's event interceptor on the worker thread.
                    Frontend frontend = ((AppMeasurementDynamiteService) this.second).runtime.frontend;
                    MeasurementRuntime.requireActive(frontend);
                    frontend.checkOnWorkerThread();
                    frontend.checkInitialized();
                    AppEventInterceptor interceptor = (AppEventInterceptor) this.first;
                    // Clearing with null, or setting the interceptor that is already installed, is
                    // always allowed. Installing a different one while another is set fails the
                    // Preconditions check with IllegalStateException.
                    if (interceptor != null) {
                        EventInterceptor current = frontend.eventInterceptor;
                        if (interceptor != current) {
                            Preconditions.checkState(current == null, "EventInterceptor already set.");
                        }
                    }
                    frontend.eventInterceptor = interceptor;
                    return;
                }
            case 24:
                {
                    // Kind 24 handles a lost service connection on the worker thread. The value in
                    // first is only logged.
                    ServiceClient client = ((ServiceConnectionHandler) this.second).client;
                    client.checkOnWorkerThread();
                    // The service is cleared and reconnected only if one was set, so a second
                    // disconnect notice does nothing.
                    if (client.service != null) {
                        client.service = null;
                        client.getLogger().verbose.logValue("Disconnected from device MeasurementService", this.first);
                        client.checkOnWorkerThread();
                        client.connect();
                    }
                    return;
                }
            case 25:
                // Kind 25 logs, then reports the job in second as finished through the helper held
                // by the JobHolder in first.
                Log.v("FA", "AppMeasurementJobService processed last Scion upload request.");
                ((JobServiceHelper) ((JobHolder) this.first).target).onJobFinished((JobParameters) this.second);
                return;
            case 26:
                {
                    // Kind 26 adds the runnable in second to the manager's pending list, creating
                    // the list the first time, and then processes the list at once on the worker
                    // thread.
                    UploadManager manager = (UploadManager) this.first;
                    manager.checkSetUp();
                    manager.getScheduler().checkOnWorkerThread();
                    if (manager.pendingTasks == null) {
                        manager.pendingTasks = new ArrayList<>();
                    }
                    manager.pendingTasks.add((Runnable) this.second);
                    manager.processPendingTasks();
                    return;
                }
            // Kinds 27 and 28 remove network-change listeners: a network callback from the
            // connectivity manager, or a broadcast receiver from the context.
            case 27:
                ((NetworkMonitor) this.second).connectivityManager.unregisterNetworkCallback((NetworkCallbackImpl) this.first);
                return;
            case 28:
                ((NetworkMonitor) this.second).context.unregisterReceiver((ConnectivityReceiver) this.first);
                return;
            default:
                {
                    // Any other kind handles a completed trigger-URI registration Future. A
                    // failure is passed to the callback. Success clears the pending state, resets
                    // the retry counters and moves on to the next trigger.
                    Future future = (Future) this.first;
                    TriggerCallback callback = (TriggerCallback) this.second;
                    // Fast path: for these futures a stored Failure is read directly from the
                    // value field, without calling get. A future that has a failure but is not a
                    // TrustedFuture falls through to getDone.
                    if (future instanceof FailureAccessFuture) {
                        BaseFuture baseFuture = (BaseFuture) future;
                        Object value;
                        Throwable cause;
                        if (baseFuture instanceof TrustedFuture && (value = baseFuture.value) instanceof Failure) {
                            cause = ((Failure) value).exception;
                        } else {
                            cause = null;
                        }
                        if (cause != null) {
                            callback.onFailure(cause);
                            return;
                        }
                    }
                    try {
                        FutureResults.getDone(future);
                    } catch (ExecutionException e) {
                        // An ExecutionException is unwrapped, so the callback receives the task's
                        // own exception. Any other Throwable from getDone, such as a cancellation,
                        // is passed through as is.
                        callback.onFailure(e.getCause());
                        return;
                    } catch (Throwable e) {
                        callback.onFailure(e);
                        return;
                    }
                    // On success, registeringTrigger is cleared and triggerAttempts is set back to
                    // 1 before processTriggers, so the next trigger starts as a first attempt.
                    Frontend frontend = callback.frontend;
                    frontend.checkOnWorkerThread();
                    callback.clearPending();
                    frontend.registeringTrigger = false;
                    frontend.triggerAttempts = 1;
                    frontend.getLogger().debug.logValue("Successfully registered trigger URI", callback.trigger.uri);
                    frontend.processTriggers();
                    return;
                }
        }
    }

    /**
     * Only kinds 6 and 29 have their own text. Every other kind uses Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 6:
                {
                    // While a task runs, the worker shows that task. Between tasks, first is null,
                    // so it shows the executor state as described by WorkerStates.
                    Runnable running = (Runnable) this.first;
                    return running != null ? "SequentialExecutorWorker{running=" + running + "}"
                            : "SequentialExecutorWorker{state=" + WorkerStates.describe(((SequentialExecutor) this.second).state) + "}";
                }
            case 29:
                {
                    // Kind 29 appends a new ValueNode(8) holding second to the end of the helper's
                    // node chain, then formats the whole helper.
                    ValueHolder helper = DebugStrings.toStringHelper(this);
                    ValueNode node = new ValueNode(8);
                    ((ValueNode) helper.tail).next = node;
                    helper.tail = node;
                    node.value = this.second;
                    return helper.toString();
                }
            default:
                return super.toString();
        }
    }

    /**
     * Kind 5 refreshes the token for the named app. The app name is stored in first after the
     * Preconditions.checkNotEmpty check on it.
     */
    public MultiTaskRunnable(TokenRefresher refresher, String appName) {
        this.kind = 5;
        this.second = refresher;
        Preconditions.checkNotEmpty(appName);
        this.first = appName;
    }
}
