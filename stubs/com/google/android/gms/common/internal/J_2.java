/* Stand-in for the services library's precondition checks. */
package com.google.android.gms.common.internal;

public final class J_2 {
    public static String e(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("String must not be empty");
        }
        return value;
    }

    public static String h(String appId) {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("App id must not be empty");
        }
        return appId;
    }

    public static void j(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
