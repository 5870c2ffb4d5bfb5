package measurement;

import base.Component;

/* The first module that a start prepares. */
public final class BasicModule extends Component {
    public BasicModule(MeasurementRuntime runtime) {
        super(runtime, false);
    }

    public void prepare() {
        // A second prepare() throws, because setUp() allows only one call.
        setUp();
    }
}
