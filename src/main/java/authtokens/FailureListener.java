package authtokens;

/* Hears a Task's failure; kind picks the reaction (3: a failed token refresh). */
public class FailureListener {
    public final int kind;

    /* owner is the object whose Task is watched; no reaction needs it. */
    public FailureListener(Object owner, int kind) {
        this.kind = kind;
    }

    public void onFailure(Exception e) {
        // Other kinds ignore the failure; kind 3 logs it through TokenRefresher's channel.
        if (kind == 3) {
            TokenRefresher.LOGGER.logValue("Failed to refresh token", e);
        }
    }
}
