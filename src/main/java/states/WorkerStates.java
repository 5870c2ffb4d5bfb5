package states;

/* Names of a SequentialExecutor's worker states. */
public final class WorkerStates {
    public static String describe(int state) {
        // Any other state prints as its number, e.g. 2 gives "2".
        return state == 1 ? "IDLE" : state == 4 ? "RUNNING" : Integer.toString(state);
    }
}
