/*
 * Robolectric tests for the sign-up screen, run against the StubBackend that TestHost hands out.
 * signUpScreen starts the splash and then the sign-up screen, and register fills its five fields
 * and taps submit. The tests then check the toast, the dialog texts, the stub's users and
 * sessions, and the saved preferences. Every read of backend.state takes the backend's lock.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        // Fetched again before each test, so a test never keeps the stub a previous test used.
        backend = TestHost.backend();
    }

    /** Nothing in the app opens the sign-up screen: it is started by its Intent after the app has started. */
    private static SignUpActivity signUpScreen() {
        TestHost.start(SplashActivity.class);
        // The splash is started first, and the Intent's context is whatever TestHost.follow()
        // returns after that start.
        return TestHost.start(new Intent(TestHost.follow(), SignUpActivity.class));
    }

    /**
     * Each call overwrites all five fields and clicks once, so one screen can be reused for
     * several attempts; pass "" to leave a field empty.
     */
    private static void register(SignUpActivity screen, String name, String email, String mobile, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.contact)).setText(mobile);
        ((EditText) screen.findViewById(R.id.passwordReg)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(confirmation);
        screen.findViewById(R.id.registerSubmit).performClick();
    }

    private State.User userWithEmail(String email) {
        synchronized (backend) {
            // Returns the first user whose email matches, or null when none does; the stream runs
            // under the backend lock because other reads of backend.state also take it.
            return backend.state.users.values().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
        }
    }

    @Test
    public void signingUpCreatesTheAccountAndSignsIn() {
        SignUpActivity screen = signUpScreen();
        // Remember-password is ticked before registering, so the last assertion shows the password
        // is still not stored when it is.
        screen.findViewById(R.id.tv_remember_password).performClick();
        register(screen, "Vani Das", "vani.das@example.com", "9811122233", "Thumri#9", "Thumri#9");
        // The account is created through the stub, so the test waits for the success toast before
        // checking the finished screen and the stored data.
        TestHost.waitFor(() -> "Successfully registered".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        State.User user = userWithEmail("vani.das@example.com");
        assertNotNull(user);
        synchronized (backend) {
            assertEquals("Vani Das", user.name);
            assertEquals("9811122233", user.mobile);
            // The session id saved in prefs must be a key in the stub's sessions map, and it must
            // map to the new user's id.
            assertEquals(user.id, backend.state.sessions.get(prefs().getString("session_id", "")));
        }
        assertEquals(user.id, prefs().getString("id", ""));
        assertEquals("Vani Das", prefs().getString("name", ""));
        assertEquals("vani.das@example.com", prefs().getString("email", ""));
        assertEquals("9811122233", prefs().getString("mobile", ""));
        assertEquals("remembering the password keeps no copy of it", "", prefs().getString("password", ""));
    }

    @Test
    public void signUpNeedsANameAnEmailOrMobileAndMatchingPasswordsAndANewEmail() {
        SignUpActivity screen = signUpScreen();
        // A name that is a single space is rejected as no name.
        register(screen, " ", "", "", "", "");
        assertEquals(QuavidorConstants.REGISTRATION_FAILED, dialogText(R.id.dialog_header));
        assertEquals("Please enter name", dialogText(R.id.text_exit));
        // Each later attempt changes one field, which shows the check order: name, then email or
        // mobile, then email format, then password match.
        register(screen, "Yash Roy", "", "", "Khayal#1", "Khayal#1");
        assertEquals("Please enter either email ID or mobile number", dialogText(R.id.text_exit));
        register(screen, "Yash Roy", "yash.roy@", "", "Khayal#1", "Khayal#1");
        assertEquals("Please enter a valid email ID", dialogText(R.id.text_exit));
        register(screen, "Yash Roy", "yash.roy@example.com", "", "Khayal#1", "Khayal#2");
        // A password mismatch uses its own dialog header, not the registration-failed one.
        assertEquals(QuavidorConstants.PASSWORD_MISMATCH, dialogText(R.id.dialog_header));
        assertEquals("Passwords do not match", dialogText(R.id.text_exit));

        // Clearing the dialogs makes the wait below see only the dialog from this attempt, not the
        // earlier mismatch dialog.
        ShadowDialog.reset();
        // The stub already holds this email, so this attempt passes every local check and is
        // refused by the backend: the screen stays open and no session id is saved.
        register(screen, "Asha V", "asha.verma@example.com", "", "Khayal#1", "Khayal#1");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        assertEquals(QuavidorConstants.REGISTRATION_FAILED, dialogText(R.id.dialog_header));
        assertEquals("An account with this email already exists. Please sign in.", dialogText(R.id.text_exit));
        assertFalse(screen.isFinishing());
        assertEquals("", prefs().getString("session_id", ""));

        // A mobile number alone, with no email, is enough to register.
        register(screen, "Yash Roy", "", "9822233344", "Khayal#1", "Khayal#1");
        TestHost.waitFor(screen::isFinishing);
        synchronized (backend) {
            assertTrue(backend.state.users.values().stream().anyMatch(u -> u.name.equals("Yash Roy") && u.mobile.equals("9822233344")));
        }
        assertEquals("9822233344", prefs().getString("mobile", ""));
    }
}
