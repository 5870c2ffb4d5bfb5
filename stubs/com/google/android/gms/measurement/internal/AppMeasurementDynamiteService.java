/* Stand-in for the dynamically loaded measurement service of Google Play services: holds the runtime it serves. */
package com.google.android.gms.measurement.internal;

import measurement.MeasurementRuntime;

public class AppMeasurementDynamiteService {
    public MeasurementRuntime runtime;
}
