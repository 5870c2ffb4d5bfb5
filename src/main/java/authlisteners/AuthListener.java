package authlisteners;

import com.google.firebase.auth.FirebaseAuth;

/* Hears auth-state changes; supplied by the caller. */
public interface AuthListener {
    /**
     * Called with the FirebaseAuth whose sign-in state changed.
     */
    void onAuthChanged(FirebaseAuth auth);
}
