/*
 * Wraps a Context to ask the package manager whether the app is an instant app; forContext makes a
 * new wrapper on each call.
 */
package helpers;

import android.content.Context;

/* Package facts about the app. */
public final class AppPackages {
    private final Context context;

    private AppPackages(Context context) {
        this.context = context;
    }

    public static AppPackages forContext(Context context) {
        return new AppPackages(context);
    }

    public boolean isInstantApp() {
        return context.getPackageManager().isInstantApp();
    }
}
