package measurement;

/* Sees the app's events before they are logged; the frontend holds at most one. */
public interface EventInterceptor {
}
