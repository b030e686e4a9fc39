/*
 * Tests the email step of sign-in. emailScreen goes from splash to home, opens LoginActivity with
 * a "from" of "cart", and taps the email option. next types an address, taps next, and returns the
 * started intent after checking it was started for a result with request code 1. A known address
 * leads to the password screen and a new one to the set-password screen, both keeping email and
 * "from". An empty or malformed address is refused with a dialog, and nothing is started.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** The email screen as the sign-in screen opens it, for a user who came from the cart. */
    private static EmailLoginActivity emailScreen() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        // The "cart" value set here is what the later screens are expected to pass on unchanged.
        LoginActivity login = TestHost.start(new Intent(home, LoginActivity.class).putExtra("from", "cart"));
        login.findViewById(R.id.email_login).performClick();
        return TestHost.follow();
    }

    private static Intent next(EmailLoginActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.login_email)).setText(email);
        screen.findViewById(R.id.email_login_next).performClick();
        // awaitStarted gives the intent itself, and the shadow's for-result record confirms the
        // start used requestCode 1, not a plain startActivity.
        Intent started = TestHost.awaitStarted();
        ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, forResult.requestCode);
        return started;
    }

    @Test
    public void knownEmailAsksForThePasswordAndANewOneForANewPassword() {
        EmailLoginActivity screen = emailScreen();
        Intent known = next(screen, "asha.verma@example.com");
        assertEquals(PasswordLoginActivity.class.getName(), known.getComponent().getClassName());
        assertEquals("asha.verma@example.com", known.getStringExtra("email"));
        assertEquals("cart", known.getStringExtra("from"));
        // The key is present but empty, which is different from a missing extra, where
        // getStringExtra would return null.
        assertEquals("", known.getStringExtra("notification_key"));

        // The same screen is reused, so a second submission from a screen that already navigated
        // once must still route correctly.
        Intent fresh = next(screen, "new.listener@example.com");
        assertEquals(SetPasswordLoginActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals("new.listener@example.com", fresh.getStringExtra("email"));
        assertEquals("cart", fresh.getStringExtra("from"));
        // LOGGEDINFROM is "normal" after these submissions, while the refused case below leaves it
        // as "".
        assertEquals("normal", screen.getFromPrefs(QuavidorConstants.LOGGEDINFROM));
    }

    @Test
    public void emptyOrMalformedEmailIsRefusedBeforeAnyRequest() {
        EmailLoginActivity screen = emailScreen();
        // Tapping next with the field still empty gives the first of the two refusal messages.
        screen.findViewById(R.id.email_login_next).performClick();
        assertEquals(QuavidorConstants.LOGIN_FAILED, dialogText(R.id.dialog_header));
        assertEquals("Please enter your email address.", dialogText(R.id.text_exit));

        ((EditText) screen.findViewById(R.id.login_email)).setText("asha.verma@example");
        // An address whose domain has no dot passes the empty check but fails the format check.
        screen.findViewById(R.id.email_login_next).performClick();
        assertEquals("Please enter a valid email address.", dialogText(R.id.text_exit));
        // After 500 ms with no new activity, the screen not finishing and the preference unset,
        // the refusals happened before anything was sent.
        TestHost.settle(500);
        assertNull(TestHost.nextStarted());
        assertFalse(screen.isFinishing());
        assertEquals("", screen.getFromPrefs(QuavidorConstants.LOGGEDINFROM));
    }
}
