package measurement;

import base.Component;

/* The module for the app's stored measurement data. */
public final class DataModule extends Component {
    public DataModule(MeasurementRuntime runtime) {
        // Not counted among the components that initialize at start.
        super(runtime, false);
    }
}
