package measurement;

/* The flags measurement reads. */
public final class Flags {
    /**
     * Defaults keep their boxed types: Boolean, Long and Integer.
     */
    public static final Flag CLIENT_UPLOAD = new Flag("measurement.client_upload", false);
    public static final Flag TRIGGER_URIS = new Flag("measurement.trigger_uris", true);
    /** Milliseconds before a scheduled client upload. */
    public static final Flag UPLOAD_DELAY = new Flag("measurement.upload_delay", 60000L);
    /** Seconds after boot before trigger URIs are fetched. */
    public static final Flag TRIGGER_URI_DELAY = new Flag("measurement.trigger_uri_delay", 30);
}
