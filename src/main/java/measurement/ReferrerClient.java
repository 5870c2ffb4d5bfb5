package measurement;

/* Asks the install-referrer service for the app's referrer. */
public final class ReferrerClient {
    public final MeasurementRuntime runtime;

    /**
     * Holds only the runtime; connections reach it through the client.
     */
    public ReferrerClient(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }
}
