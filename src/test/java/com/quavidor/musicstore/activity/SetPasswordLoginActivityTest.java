/*
 * Tests the screen where a person with an unregistered email creates a password.
 * newPasswordScreen() goes from Splash through Home to the email screen, enters the address and
 * follows to SetPasswordLoginActivity. The success test checks the user the backend now holds, the
 * session and profile saved in preferences, and that the screen finishes with RESULT_OK. The
 * refusal test walks through empty, short, unconfirmed and mismatched passwords, each answered
 * with a dialog, and checks that no user is created.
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

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordLoginActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    /** The new-password screen, reached by typing an email nobody has registered on the email screen. */
    private static SetPasswordLoginActivity newPasswordScreen(String email) {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        // The email screen is started with an empty notification_key extra.
        EmailLoginActivity emailLogin = TestHost.start(new Intent(home, EmailLoginActivity.class).putExtra("notification_key", ""));
        ((EditText) emailLogin.findViewById(R.id.login_email)).setText(email);
        emailLogin.findViewById(R.id.email_login_next).performClick();
        // Because the typed address belongs to no user, Next leads to the new-password screen.
        return TestHost.follow();
    }

    private static void choose(SetPasswordLoginActivity screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.create_password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirmation);
        screen.findViewById(R.id.resetpassword_login_ok).performClick();
    }

    @Test
    public void newEmailUserCreatesAPasswordAndIsSignedIn() {
        SetPasswordLoginActivity screen = newPasswordScreen("tara.sen@example.com");
        // Remember-password is turned on before submitting; the last assertion requires that
        // nothing is kept under "password" even so.
        screen.findViewById(R.id.tv_remember_password).performClick();
        choose(screen, "Ghazal#55", "Ghazal#55");
        // The screen finishes only after the backend has answered, so the test waits for it.
        TestHost.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        State.User user;
        synchronized (backend) {
            // The new user is found by email because the backend assigns the id.
            user = backend.state.users.values().stream().filter(u -> u.email.equals("tara.sen@example.com")).findFirst().orElse(null);
            assertNotNull(user);
            assertEquals("Ghazal#55", user.password);
            assertEquals(user.id, backend.state.sessions.get(prefs().getString("session_id", "")));
        }
        assertEquals(user.id, prefs().getString("id", ""));
        assertEquals("tara.sen@example.com", prefs().getString("email", ""));
        assertEquals("normal", prefs().getString(QuavidorConstants.LOGGEDINFROM, ""));
        // The login source is stored as "normal" alongside the id and email.
        assertEquals("remembering the password keeps no copy of it", "", prefs().getString("password", ""));
    }

    @Test
    public void missingShortOrMismatchedPasswordsAreRefused() {
        SetPasswordLoginActivity screen = newPasswordScreen("uday.pal@example.com");
        // Each refusal is read right after the click, since these checks show their dialog at
        // once. The order runs: empty, under 6 characters ("Raga1" is 5), confirmation missing,
        // then mismatch.
        choose(screen, "", "");
        assertEquals(QuavidorConstants.LOGIN_FAILED, dialogText(R.id.dialog_header));
        assertEquals("Please enter a new password.", dialogText(R.id.text_exit));
        choose(screen, "Raga1", "Raga1");
        assertEquals("Your password must have at least 6 characters.", dialogText(R.id.text_exit));
        choose(screen, "Raga#12", "");
        assertEquals("Please confirm your new password.", dialogText(R.id.text_exit));
        choose(screen, "Raga#12", "Raga#21");
        assertEquals(QuavidorConstants.PASSWORD_MISMATCH, dialogText(R.id.dialog_header));
        assertEquals("The two passwords do not match.", dialogText(R.id.text_exit));
        // A short settle gives any request time to arrive before the test checks that the screen
        // stayed open and no user exists.
        TestHost.settle(300);
        assertFalse(screen.isFinishing());
        synchronized (backend) {
            assertTrue(backend.state.users.values().stream().noneMatch(u -> u.email.equals("uday.pal@example.com")));
        }
    }
}
