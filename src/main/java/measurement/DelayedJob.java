package measurement;

/* The frontend's delayed jobs: kind 0 processes the pending triggers, kind 2 updates the TCF data. */
public final class DelayedJob extends DelayedTask {
    private final Frontend frontend;
    private final int kind;

    public DelayedJob(Frontend frontend, MeasurementRuntime runtime, int kind) {
        super(runtime);
        this.frontend = frontend;
        this.kind = kind;
    }

    @Override
    public void execute() {
        // Other kinds do nothing. Both Frontend methods called here check for the worker thread.
        if (kind == 0) {
            frontend.processTriggers();
        } else if (kind == 2) {
            frontend.updateTcfData();
        }
    }
}
