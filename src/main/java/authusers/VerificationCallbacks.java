package authusers;

import appcore.AppException;

/* Hears the outcome of a phone verification; supplied by the caller. */
public interface VerificationCallbacks {
    /**
     * Receives the AppException that tells why verification failed.
     */
    void onVerificationFailed(AppException exception);
}
