package callbacks;

import measurement.EventInterceptor;

/* The app's event interceptor. */
public class AppEventInterceptor implements EventInterceptor {
}
