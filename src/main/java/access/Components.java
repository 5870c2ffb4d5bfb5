package access;

import measurement.MeasurementRuntime;
import measurement.ServiceClient;

/* Reaches a runtime's components from outside it. */
public final class Components {
    /**
     * Gives other packages the runtime's service client through its getter.
     */
    public static ServiceClient serviceClientOf(MeasurementRuntime runtime) {
        return runtime.getServiceClient();
    }
}
