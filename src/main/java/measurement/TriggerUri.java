package measurement;

/* A trigger URI fetched for a source, with its timestamp. */
public final class TriggerUri {
    public final int source;
    public final long timestamp;
    public final String uri;

    /**
     * source keys the per-source timestamps stored by TriggerCallback.clearPending.
     */
    public TriggerUri(int source, long timestamp, String uri) {
        this.source = source;
        this.timestamp = timestamp;
        this.uri = uri;
    }
}
