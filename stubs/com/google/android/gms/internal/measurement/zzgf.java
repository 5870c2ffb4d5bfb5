/* Stand-in for the measurement protocol nesting of Google Play services: only the upload eligibility enum. */
package com.google.android.gms.internal.measurement;

public final class zzgf {
    public static final class zzo {
        public enum zza {
            CLIENT_UPLOAD_ELIGIBLE,
            NOT_ELIGIBLE
        }
    }
}
