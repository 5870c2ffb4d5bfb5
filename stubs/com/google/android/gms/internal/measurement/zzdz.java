/* Stand-in for the measurement init parameters of Google Play services: origin and consent string. */
package com.google.android.gms.internal.measurement;

public class zzdz {
    /** The origin of values set from these parameters. */
    public String zze;
    /** The consent string, in the format measurement.ConsentValue reads. */
    public String zzg;
}
