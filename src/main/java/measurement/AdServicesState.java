package measurement;

/* Whether the platform's ad services are there, and whether the stored state about them is out of date. */
public final class AdServicesState {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
     */
    static final long MAX_AGE_MS = 24 * 60 * 60 * 1000L;

    public final MeasurementRuntime runtime;

    public AdServicesState(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    public boolean isSupported() {
        // Only a support value of exactly 1 counts as supported.
        return runtime.utils.getTriggerSupport() == 1L;
    }

    public boolean isStale() {
        String storedAt = runtime.prefs.adServicesPref.get();
        // The pref holds epoch milliseconds as text, and absent means not stale; non-numeric text
        // throws NumberFormatException. Example: stored 0 with now at 86,400,001 is stale.
        return storedAt != null && System.currentTimeMillis() - Long.parseLong(storedAt) > MAX_AGE_MS;
    }
}
