package measurement;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/* What the app sends to a measurement service. */
public interface MeasurementService extends IInterface {
    /**
     * queryLocalInterface matches on this descriptor, so it must equal the one ServiceWorker
     * attaches.
     */
    String DESCRIPTOR = "measurement.MeasurementService";

    void setCurrentScreen(long id, String name, String className, String packageName) throws RemoteException;

    void setUserProperty(PropertyRecord record, AppData appData) throws RemoteException;

    /** A newer service's DMA consent call. */
    void setDmaConsent(String consent, AppData appData) throws RemoteException;

    /** An older service takes the DMA consent inside the app data. */
    void updateAppData(AppData appData) throws RemoteException;

    void setConsentDiagnostics(Bundle diagnostics, AppData appData) throws RemoteException;

    /**
     * Returns the id the service holds for the app named in appData.
     */
    String getAppInstanceId(AppData appData) throws RemoteException;
}
