package measurement;

/* A user property set for an app; a value that unwraps to null clears it. */
public final class PropertyRecord {
    public final String appId;
    public final String name;
    public final Value wrappedValue;
    public final long timestamp;
    public final String origin;

    /**
     * timestamp and origin are kept as given, without checks.
     */
    public PropertyRecord(String appId, String name, Object value, long timestamp, String origin) {
        this.appId = appId;
        this.name = name;
        this.wrappedValue = new Value(value);
        this.timestamp = timestamp;
        this.origin = origin;
    }

    /* The property's value as sent. */
    public static final class Value {
        private final Object value;

        Value(Object value) {
            this.value = value;
        }

        /**
         * Returns the same object that was passed in.
         */
        public Object unwrap() {
            return value;
        }
    }
}
