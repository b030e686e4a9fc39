/*
 * Exercises the password reset flow against the stub backend. mailedLink() requests a reset mail
 * from the password screen and reads the link the backend stored for that email. openLink() starts
 * ResetPassword with that link as a VIEW intent. The tests check that a valid link fills in the
 * email, sets the new password and hands over to LoginActivity, which signs in. They check that a
 * used link, a short password and a mismatch are refused without touching the stored password.
 * They also check that a link with no key still opens an empty form.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Kept so tests can read and change the backend's users, reset keys and sessions directly.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    /**
     * Waits for a message dialog, one that has a text_exit view, for results that arrive only
     * after a request completes.
     */
    private static void awaitMessageDialog() {
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
    }

    /** The user asks for a reset mail on the password screen; answers the link the mail carries. */
    private String mailedLink(String email) {
        // Starting at the splash screen and following to Home gives the password screen a Home
        // activity as its launching context, as in the app.
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        PasswordLoginActivity password = TestHost.start(new Intent(home, PasswordLoginActivity.class).putExtra("email", email));
        password.findViewById(R.id.forgotPassword).performClick();
        // The wait ends only once a showing dialog reads "Email Sent", by which point the backend
        // has stored a reset key for the email.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Email Sent"));
        synchronized (backend) {
            // resetKeyFor(email) finds the key issued for that address; the stored record's link
            // is what the mail would carry.
            return backend.state.resetKeys.get(backend.resetKeyFor(email)).link;
        }
    }

    /** The app opened by the link, as the manifest's deep link would open it. */
    private static ResetPassword openLink(String link) {
        // setClass sends the VIEW intent straight to ResetPassword instead of resolving it through
        // the manifest's intent filters.
        return TestHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), ResetPassword.class));
    }

    private static void choose(ResetPassword screen, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.passwordReg)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText(confirmation);
        screen.findViewById(R.id.resetPassword).performClick();
    }

    @Test
    public void resetLinkSetsTheNewPasswordAndSignsInWithIt() {
        State.User user = PasswordLoginActivityTest.newUser("Nila Rao", "nila.rao@example.com", "Veena#001");
        ResetPassword reset = openLink(mailedLink(user.email));
        EditText email = reset.findViewById(R.id.email);
        // The email field fills in only after the screen has looked up the link's key, so the test
        // waits for it.
        TestHost.waitFor(() -> email.getText().length() > 0);
        assertEquals("nila.rao@example.com", email.getText().toString());
        assertEquals("Choose a new password for your Music Store account.", ((TextView) reset.findViewById(R.id.login_msg)).getText().toString());

        choose(reset, "Mridang#22", "Mridang#22");
        Intent login = TestHost.awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("nila.rao@example.com", login.getStringExtra("email"));
        assertEquals("Mridang#22", login.getStringExtra("password"));
        // A successful reset finishes the screen and starts LoginActivity with the new
        // credentials, and the backend's user already holds the new password.
        assertTrue(reset.isFinishing());
        synchronized (backend) {
            assertEquals("Mridang#22", user.password);
        }

        // Starting the handed-over intent signs in with the carried email and password. Success
        // opens Home and stores the user's id and a session the backend maps to that user.
        LoginActivity automatic = TestHost.start(login);
        Intent home = TestHost.awaitStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(automatic.isFinishing());
        assertEquals(user.id, prefs().getString("id", ""));
        synchronized (backend) {
            assertEquals(user.id, backend.state.sessions.get(prefs().getString("session_id", "")));
        }
    }

    @Test
    public void usedLinkAndUnfitPasswordsAreRefused() {
        State.User user = PasswordLoginActivityTest.newUser("Omkar Joshi", "omkar.joshi@example.com", "Sitar#303");
        String link = mailedLink(user.email);
        synchronized (backend) {
            // Marking the key used before the link is opened makes the screen reject it on arrival
            // and leave the email field empty.
            backend.state.resetKeys.get(backend.resetKeyFor(user.email)).used = true;
        }
        ResetPassword reset = openLink(link);
        awaitMessageDialog();
        assertEquals(QuavidorConstants.LINK_EXPIRED, dialogText(R.id.dialog_header));
        assertEquals("This link is not valid or has expired.", dialogText(R.id.text_exit));
        EditText email = reset.findViewById(R.id.email);
        assertEquals("", email.getText().toString());

        email.setText(user.email);
        // "Sitar" is 5 characters, one short of the 6 needed. This check and the mismatch check
        // show their dialog during the click, so no wait is needed.
        choose(reset, "Sitar", "Sitar");
        assertEquals(QuavidorConstants.RESET_PASSWORD, dialogText(R.id.dialog_header));
        assertEquals("Your password must have at least 6 characters.", dialogText(R.id.text_exit));
        choose(reset, "Santoor#1", "Santoor#2");
        assertEquals(QuavidorConstants.PASSWORD_MISMATCH, dialogText(R.id.dialog_header));
        assertEquals("The two passwords do not match.", dialogText(R.id.text_exit));

        // Clearing the recorded dialogs makes awaitMessageDialog wait for a new dialog instead of
        // matching the mismatch dialog still recorded.
        ShadowDialog.reset();
        choose(reset, "Santoor#1", "Santoor#1");
        awaitMessageDialog();
        assertEquals(QuavidorConstants.LINK_EXPIRED, dialogText(R.id.dialog_header));
        assertEquals("This reset link does not belong to this email.", dialogText(R.id.text_exit));
        // The refused submit keeps the screen open, and the user's original password is unchanged.
        assertFalse(reset.isFinishing());
        synchronized (backend) {
            assertEquals("Sitar#303", user.password);
        }
    }

    @Test
    public void aLinkWithoutAKeyStillOpensTheForm() {
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        // The link has no key at all, yet the form opens and stays open with a blank email.
        ResetPassword reset = openLink(backend.url() + "resetpassword");
        assertFalse(reset.isFinishing());
        assertEquals("", ((EditText) reset.findViewById(R.id.email)).getText().toString());
    }
}
