/*
 * Starts a measurement session: Tracker.begin uses the current time in whole seconds as the
 * session id, writes it to the session id preference and logs it.
 */
package measurement;

import base.Component;

/* Sessions: its tracker begins one by storing its id. */
public final class SessionModule extends Component {
    public final Tracker tracker = new Tracker();

    public SessionModule(MeasurementRuntime runtime) {
        super(runtime, false);
    }

    public final class Tracker {
        public void begin() {
            long sessionId = System.currentTimeMillis() / 1000L;
            getPrefs().sessionIdPref.set(sessionId);
            getLogger().verbose.logValue("Session started, id", sessionId);
        }
    }
}
