/*
 * Drives LoginActivity under Robolectric against the backend that BackendSupport provides. Each
 * test opens the screen and types into both fields through logIn, then checks the activity started
 * next, the values stored through utils, or the alert or toast shown. Fingerprint tests first
 * enrol a shadow finger so the app offers biometrics, and they keep the returned shadow to make
 * later authentications pass or fail. State saved in one openLogin carries over to the next
 * openLogin within the same test, which the fingerprint tests depend on.
 */
package com.valbetix.a10cast;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BackendSupport {

    /**
     * setup() drives the activity through create, start and resume, so views exist and any prefill
     * done at start has run before a test reads a field.
     */
    private LoginActivity openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void logIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        // The click comes after both fields are filled because the button's handler takes the text
        // as it stands when clicked.
        login.findViewById(R.id.loginButton).performClick();
    }

    private ShadowFingerprintManager enrolAFinger() {
        // Shadow.extract gives Robolectric's shadow of the system fingerprint manager; detected
        // hardware plus one default fingerprint is what lets the login screen find biometrics
        // available.
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    @Test
    public void startFillsTheSavedLogin() {
        // The stored login is written before openLogin because the screen reads these values while
        // it is being set up.
        utils.setUsername(app, "tom");
        utils.setPassword(app, "tom123");
        utils.setRememberMe(app, true);

        LoginActivity login = openLogin();

        assertTrue(app instanceof TenCastApplication);
        assertEquals("tom", ((EditText) login.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("tom123", ((EditText) login.findViewById(R.id.passwordText)).getText().toString());
        assertTrue(((CheckBox) login.findViewById(R.id.rememberMeBox)).isChecked());
    }

    @Test
    public void loginStoresTheTokenAndOpensHomeAsManager() throws Exception {
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.rememberMeBox)).setChecked(true);
        logIn(login, "sarah", "sarah123");

        // Home opens only after the backend answers, so the condition peeks without consuming, and
        // the next line takes the intent off the queue.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The backend account for sarah is expected to be a sales manager, which reaches Home as
        // the boolean extra "salesManager".
        assertTrue(home.getBooleanExtra("salesManager", false));
        assertFalse(utils.getToken(app).isEmpty());
        assertEquals("sarah", utils.getUsername(app));
        assertTrue(utils.getRememberMe(app));
    }

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "tom", "wrong");

        alert("Login error");
        // A null here means the failed login started no activity after the alert.
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void fingerprintLogsInWhenRecognisedAndClearsWhenRejected() throws Exception {
        ShadowFingerprintManager fingerprints = enrolAFinger();

        LoginActivity first = openLogin();
        logIn(first, "tom", "tom123");
        // Once a password login succeeds with a finger enrolled, the screen asks about biometrics;
        // accepting it stores the biometric setting that the waitFor condition checks.
        alert("Use biometrics?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> utils.isBiometrics(app));
        assertEquals(HomeActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // With biometrics stored, a new screen shows the fingerprint prompt by itself, with no
        // typing or clicking.
        LoginActivity recognised = openLogin();
        alert("Login with fingerprint");
        fingerprints.authenticationSucceeds();
        waitFor(() -> shadowOf(recognised).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(recognised).getNextStartedActivity().getComponent().getClassName());

        LoginActivity rejected = openLogin();
        alert("Login with fingerprint");
        // A rejected fingerprint is expected to leave both fields empty rather than showing the
        // stored login.
        fingerprints.authenticationFails();
        assertEquals("", ((EditText) rejected.findViewById(R.id.usernameText)).getText().toString());
        assertEquals("", ((EditText) rejected.findViewById(R.id.passwordText)).getText().toString());
    }

    @Test
    public void decliningBiometricsWithoutRememberMeKeepsNoLogin() throws Exception {
        enrolAFinger();

        LoginActivity login = openLogin();
        logIn(login, "tom", "tom123");
        alert("Use biometrics?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Remember me was never ticked and biometrics were declined, so a new screen has no stored
        // password to fill.
        assertEquals("", ((EditText) openLogin().findViewById(R.id.passwordText)).getText().toString());
    }

    @Test
    public void loginWithoutAFingerprintServiceOpensHome() throws Exception {
        // With no fingerprint service registered, the login must skip the biometrics question and
        // go straight to Home.
        ShadowServiceManager.setServiceAvailability(Context.FINGERPRINT_SERVICE, false);
        LoginActivity login = openLogin();
        logIn(login, "tom", "tom123");

        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longPressOnTheLogoMovesToTheNextEndpoint() {
        LoginActivity login = openLogin();

        // Each long press moves to the next endpoint and reports it in a toast; the third press
        // repeats the first, so these presses alternate between two endpoints.
        login.findViewById(R.id.bigLogo).performLongClick();
        assertEquals("Endpoint is now http://127.0.0.1:8080/", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bigLogo).performLongClick();
        assertEquals("Endpoint is now http://localhost:8080/", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.bigLogo).performLongClick();
        assertEquals("Endpoint is now http://127.0.0.1:8080/", ShadowToast.getTextOfLatestToast());
    }
}
