package authtokens;

import android.util.Log;

import measurement.LogChannel;

/* Refreshes the signed-in user's token; logs through LOGGER. */
public class TokenRefresher {
    /**
     * Shared channel, also used by FailureListener for failed refreshes.
     */
    public static final LogChannel LOGGER = new LogChannel("TokenRefresher", Log.VERBOSE);
}
