/*
 * Runs MultiTaskRunnable kinds 1 to 5 under Robolectric and checks that each hands its argument to
 * the expected callback. It also checks that kind 5 force-refreshes the signed-in user of the
 * named app and logs the failure.
 */
package authtokens;

import static org.junit.Assert.*;

import app.tasks.MultiTaskRunnable;
import appcore.AppException;
import appcore.AppHandle;
import authlisteners.AuthListener;
import authlisteners.AuthObserver;
import authusers.AuthUser;
import authusers.VerificationCallbacks;
import com.google.firebase.auth.FirebaseAuth;
import functional.ValueConsumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AuthKindsTest {
    /**
     * A single slot the lambdas write into, since a lambda can only capture an effectively final
     * variable.
     */
    private final Object[] got = new Object[1];

    @Test
    public void kind1HandsValueToConsumer() {
        new MultiTaskRunnable(1, (ValueConsumer) v -> got[0] = v, "v").run();
        assertEquals("v", got[0]);
    }

    @Test
    public void kind2ReportsVerificationFailure() {
        AppException failure = new AppException("bad code");
        new MultiTaskRunnable(2, (VerificationCallbacks) e -> got[0] = e, failure).run();
        assertSame(failure, got[0]);
    }

    @Test
    public void kinds3And4TellListenerWhichAuthChanged() {
        FirebaseAuth auth = FirebaseAuth.getInstance(AppHandle.getInstance("k3"));
        new MultiTaskRunnable(3, (AuthListener) a -> got[0] = a, auth).run();
        assertSame(auth, got[0]);
        // Clearing the slot makes the next assertion prove that kind 4 delivered the auth, not a
        // value left over from kind 3.
        got[0] = null;
        new MultiTaskRunnable(4, (AuthObserver) a -> got[0] = a, auth).run();
        assertSame(auth, got[0]);
    }

    @Test
    public void kind5RefreshesSignedInUserAndLogsFailure() {
        FirebaseAuth auth = FirebaseAuth.getInstance(AppHandle.getInstance("k5"));
        auth.currentUser = new AuthUser();
        new MultiTaskRunnable(new TokenRefresher(), "k5").run();
        assertEquals(Boolean.TRUE, auth.lastForceRefresh);
        String logs = ShadowLog.getLogsForTag(TokenRefresher.LOGGER.tag).toString();
        assertTrue(logs, logs.contains("Token refreshing started"));
        // Both messages are read from the refresher's own log tag: the start of refreshing and the
        // failure to reach a server.
        assertTrue(logs, logs.contains("No sign-in server is reachable"));

        // An app with no current user gets no refresh at all, and an empty app name is refused
        // already at construction.
        new MultiTaskRunnable(new TokenRefresher(), "k5none").run();
        assertNull(FirebaseAuth.getInstance(AppHandle.getInstance("k5none")).lastForceRefresh);
        assertThrows(IllegalArgumentException.class, () -> new MultiTaskRunnable(new TokenRefresher(), ""));
    }
}
