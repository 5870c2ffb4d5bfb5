package measurement;

import base.Component;

/* The last module that a start builds and initializes. */
public final class LateModule extends Component {
    /**
     * Holds no fields of its own; everything it does comes from Component.
     */
    public LateModule(MeasurementRuntime runtime) {
        super(runtime, true);
    }
}
