package measurement;

/* Work started off the worker: kind 0 has the target Frontend process its triggers on the worker. */
public final class BackgroundTask implements Runnable {
    private final int kind;
    public Object target;

    public BackgroundTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            Frontend frontend = (Frontend) target;
            // Posted rather than called, since processTriggers checks that it runs on the worker
            // thread. Other kinds do nothing.
            frontend.runtime.getScheduler().post(frontend::processTriggers);
        }
    }
}
