package base;

import measurement.MeasurementLogger;
import measurement.MeasurementPrefs;
import measurement.MeasurementRuntime;
import measurement.ServiceComponent;

/* A part of a MeasurementRuntime: set up once by its owner, and for some an initialize() step at start. */
public abstract class Component {
    public final ServiceComponent runtime;
    public boolean initialized;
    private boolean setUp;

    /** counted: the component goes through initialize() at start, so the runtime expects it there. */
    protected Component(ServiceComponent runtime, boolean counted) {
        this.runtime = runtime;
        // Counting casts runtime to MeasurementRuntime, so a counted component needs one.
        if (counted) {
            ((MeasurementRuntime) runtime).componentCount++;
        }
    }

    /** The per-component work done once at start. */
    public void initialize() {
    }

    /**
     * A second call throws; isSetUp and checkInitialized read the flag set here.
     */
    public void setUp() {
        if (setUp) {
            throw new IllegalStateException("Can't set up twice");
        }
        setUp = true;
    }

    public boolean isSetUp() {
        return setUp;
    }

    /**
     * Passes once setUp() has run; the initialized field is not consulted.
     */
    public void checkInitialized() {
        if (!setUp) {
            throw new IllegalStateException("Not initialized");
        }
    }

    /**
     * Leaves the worker-thread check to the runtime's scheduler.
     */
    public void checkOnWorkerThread() {
        runtime.getScheduler().checkOnWorkerThread();
    }

    /**
     * Both getters cast runtime to MeasurementRuntime.
     */
    public MeasurementPrefs getPrefs() {
        return ((MeasurementRuntime) runtime).prefs;
    }

    public MeasurementLogger getLogger() {
        return ((MeasurementRuntime) runtime).logger;
    }
}
