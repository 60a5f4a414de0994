/*
 * Stand-in for the Reprint fingerprint library (com.github.ajalt.reprint), which no registry here
 * serves: only the members this app calls. authenticate hands on to the platform's
 * FingerprintManager, so a recognised or rejected finger reaches the listener, until
 * cancelAuthentication stops it.
 */
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class Reprint {
    /** The tag of the one module this stand-in has: the platform fingerprint sensor. */
    private static final int FINGERPRINT_MODULE = 1;

    private static Context context;
    /** The running authentication's signal, cancelled by cancelAuthentication. */
    private static CancellationSignal cancellation;

    public static void initialize(Context context) {
        Reprint.context = context.getApplicationContext();
    }

    public static void authenticate(final AuthenticationListener listener) {
        FingerprintManager manager = context == null ? null
                : (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected()) {
            listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                    "No fingerprint hardware", FINGERPRINT_MODULE, 0);
            return;
        }
        if (!manager.hasEnrolledFingerprints()) {
            listener.onFailure(AuthenticationFailureReason.NO_FINGERPRINTS_REGISTERED, true,
                    "No fingerprints registered", FINGERPRINT_MODULE, 0);
            return;
        }
        cancellation = new CancellationSignal();
        manager.authenticate(null, cancellation, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        listener.onSuccess(FINGERPRINT_MODULE);
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        listener.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false,
                                "Fingerprint not recognised", FINGERPRINT_MODULE, 0);
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        listener.onFailure(AuthenticationFailureReason.UNKNOWN, true, errString,
                                FINGERPRINT_MODULE, errorCode);
                    }
                }, null);
    }

    public static void cancelAuthentication() {
        if (cancellation != null) {
            cancellation.cancel();
            cancellation = null;
        }
    }
}
