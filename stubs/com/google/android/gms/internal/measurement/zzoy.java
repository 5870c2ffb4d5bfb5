/* Stand-in for a platform check of Google Play services measurement: trigger URIs need SDK 33 or higher. */
package com.google.android.gms.internal.measurement;

import android.os.Build;

public final class zzoy {
    public static boolean zza() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }
}
