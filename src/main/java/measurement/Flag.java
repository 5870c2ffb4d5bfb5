package measurement;

/* A named setting with a default; the app's manifest meta-data may set it under its name. */
public final class Flag {
    public final String name;
    public final Object defaultValue;

    public Flag(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public Object get(Object override) {
        // Any non-null override wins, whatever its type.
        return override != null ? override : defaultValue;
    }
}
