package authlisteners;

import com.google.firebase.auth.FirebaseAuth;

/* Hears id-token changes; supplied by the caller. */
public interface AuthObserver {
    /**
     * Called with the FirebaseAuth whose id token changed.
     */
    void onAuthChanged(FirebaseAuth auth);
}
