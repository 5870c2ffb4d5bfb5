/* Stand-in for the bundle receiver interface of Google Play services measurement: the caller hands it in. */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzdq {
    void zza(Bundle result) throws RemoteException;
}
