/*
 * Robolectric tests for the password sign-in screen, run against the StubBackend that TestHost
 * hands out. The tests seed users, carts and orders straight into the backend's state under its
 * lock, then check shared preferences and backend state after the screen acts. setUp fixes the
 * device's ANDROID_ID, so a push token registered before sign-in can later be found under that
 * key. newUser inserts an account, and passwordScreen boots the app through SplashActivity and
 * HomeActivity before opening PasswordLoginActivity. Results arrive asynchronously, so the tests
 * poll with TestHost.waitFor instead of asserting right after a click.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginActivityTest {

    /**
     * Written as the ANDROID_ID in setUp; the first test expects the backend's pushTokens map to
     * hold the registered token under this same key.
     */
    private static final String DEVICE = "device-password-login";

    /**
     * Kept so tests can lock on the backend and read its state map while the app's requests may be
     * updating it.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
    }

    /** A listener with an email account on the stand-in. */
    static State.User newUser(String name, String email, String password) {
        StubBackend backend = TestHost.backend();
        // Inserts are made under the backend's lock, the same monitor tests take when reading, so
        // a concurrent request never sees a half-built user.
        synchronized (backend) {
            State.User user = new State.User();
            // The post-increment gives this user the current counter value and advances the
            // counter, so two newUser calls never share an id.
            user.id = String.valueOf(backend.state.nextUserId++);
            user.name = name;
            user.email = email;
            user.password = password;
            backend.state.users.put(user.id, user);
            return user;
        }
    }

    /** The password screen as EmailLoginActivity opens it for a known email, after the app has started. */
    private static PasswordLoginActivity passwordScreen(String email) {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        // The email extra names the account the screen signs in for; the app is started first
        // because the screen is meant to open after start-up.
        return TestHost.start(new Intent(home, PasswordLoginActivity.class).putExtra("email", email).putExtra("notification_key", ""));
    }

    @Test
    public void signingInStoresTheSessionAndBringsTheAccountsCartCountsAndPushToken() {
        State.User user = newUser("Meera Iyer", "meera.iyer@example.com", "Raag#1234");
        int orderId;
        // Seeds one saved cart entry ("1001") under the listener's cart key and one order holding
        // item "1002" with a zero download count; the assertions below expect cart "1", download
        // "1", DOWNLOAD_SIZE 1 and DOWNLOADED_SIZE 0 from exactly this data.
        synchronized (backend) {
            State.CartEntry saved = new State.CartEntry();
            saved.ctype = 1;
            saved.id = "1001";
            backend.state.carts.put("listener:" + user.id, new ArrayList<>(List.of(saved)));
            State.Order order = new State.Order();
            State.OrderItem bought = new State.OrderItem();
            bought.ctype = 1;
            bought.id = "1002";
            bought.downloads.put("1002", 0);
            order.items.add(bought);
            order.order_id = orderId = backend.state.nextOrderId++;
            order.listener_id = user.id;
            backend.state.orders.put(orderId, order);
        }
        // Only a paid order is expected to count toward the downloads, so the order is marked paid
        // before sign-in.
        TestHost.markPaid(orderId);
        // The token is registered before anyone signs in, and the test later waits for the backend
        // to hold it, so signing in must send the stored token.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-meera");

        TestHost.start(SplashActivity.class);
        TestHost.follow();
        LoginActivity login = TestHost.start(LoginActivity.class);
        login.findViewById(R.id.email_login).performClick();
        EmailLoginActivity emailLogin = TestHost.follow();
        // Opening the email step closes the login chooser.
        assertTrue(login.isFinishing());
        ((EditText) emailLogin.findViewById(R.id.login_email)).setText("meera.iyer@example.com");
        emailLogin.findViewById(R.id.email_login_next).performClick();
        // The intent is captured and started by hand because Robolectric does not launch the next
        // activity itself.
        Intent asked = TestHost.awaitStarted();
        assertEquals(PasswordLoginActivity.class.getName(), asked.getComponent().getClassName());
        PasswordLoginActivity password = TestHost.start(asked);
        ((EditText) password.findViewById(R.id.login_password)).setText("Raag#1234");
        password.findViewById(R.id.password_login_ok).performClick();

        // Each -1 default means "not written yet", so checking for >= 0 also accepts a count that
        // is legitimately zero, such as DOWNLOADED_SIZE.
        TestHost.waitFor(() -> password.isFinishing() && prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, -1) >= 0
                && prefs().getInt(QuavidorConstants.DOWNLOAD_SIZE, -1) >= 0 && prefs().getInt(QuavidorConstants.DOWNLOADED_SIZE, -1) >= 0
                && prefs().getString("CartObject", "").contains("1001"));
        String session = prefs().getString("session_id", "");
        synchronized (backend) {
            // The session id the app stored must map to this user in the backend's sessions table.
            assertEquals(user.id, backend.state.sessions.get(session));
        }
        assertEquals(user.id, prefs().getString("id", ""));
        assertEquals("Meera Iyer", prefs().getString("name", ""));
        assertEquals("meera.iyer@example.com", prefs().getString("email", ""));
        assertEquals("normal", prefs().getString(QuavidorConstants.LOGGEDINFROM, ""));
        assertEquals("1", prefs().getString("cart", ""));
        assertEquals("1", prefs().getString("download", ""));
        assertEquals(1, prefs().getInt(QuavidorConstants.DOWNLOAD_SIZE, -1));
        assertEquals(0, prefs().getInt(QuavidorConstants.DOWNLOADED_SIZE, -1));
        assertEquals(3, prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, -1));
        // The merged cart holds exactly the one seeded entry, now flagged as belonging to a
        // signed-in listener.
        ArrayList<ItemsAddedInCartPojo> cart = password.getJsonObject();
        assertEquals(1, cart.size());
        assertTrue(cart.get(0).isLoggedIn());
        TestHost.waitFor(() -> {
            synchronized (backend) {
                return "push-token-meera".equals(backend.state.pushTokens.get(DEVICE));
            }
        });

        assertEquals(android.app.Activity.RESULT_OK, shadowOf(password).getResultCode());
        // Robolectric does not deliver results between activities, so the password screen's
        // RESULT_OK is handed to the email step by hand; that result makes the email step finish
        // as well.
        shadowOf(emailLogin).receiveResult(asked, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        assertTrue(emailLogin.isFinishing());
    }

    @Test
    public void blankOrWrongPasswordIsRefused() {
        // This address has no account, and the first click with an empty field is refused without
        // any request, so the dialog can be checked at once.
        PasswordLoginActivity password = passwordScreen("asha.verma@example.com");
        password.findViewById(R.id.password_login_ok).performClick();
        assertEquals(QuavidorConstants.LOGIN_FAILED, dialogText(R.id.dialog_header));
        assertEquals("Please enter your password.", dialogText(R.id.text_exit));

        // After the reset, getLatestDialog is null until a new dialog appears; without it the wait
        // below would match the earlier blank-password dialog.
        ShadowDialog.reset();
        ((EditText) password.findViewById(R.id.login_password)).setText("sargam#2024");
        password.findViewById(R.id.password_login_ok).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        assertEquals(QuavidorConstants.LOGIN_FAILED, dialogText(R.id.dialog_header));
        assertEquals("The email or password is incorrect.", dialogText(R.id.text_exit));
        assertFalse(password.isFinishing());
        // A refused sign-in stores no session.
        assertEquals("", prefs().getString("session_id", ""));
    }

    @Test
    public void forgotPasswordMailsAResetLinkAndTheResendLinkMailsANewOne() {
        State.User user = newUser("Kabir Shah", "kabir.shah@example.com", "Tabla#777");
        PasswordLoginActivity password = passwordScreen(user.email);
        password.findViewById(R.id.forgotPassword).performClick();
        // The wait keys on text_resend, which only the "Email Sent" dialog has.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_resend) != null);
        assertEquals("Email Sent", dialogText(R.id.dialog_header));
        assertEquals("We have emailed a link to reset your password to kabir.shah@example.com.", dialogText(R.id.text_exit));
        // resetKeyFor reads the key the backend issued, proving a reset request reached it.
        String first = backend.resetKeyFor(user.email);
        assertNotNull(first);

        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.text_resend);
        Spanned text = (Spanned) resend.getText();
        // The first ClickableSpan in the resend text must cover exactly the words "Resend email".
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Resend email", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        // Kept so the wait below can tell the new dialog from this one.
        android.app.Dialog sent = ShadowDialog.getLatestDialog();
        link.onClick(resend);
        assertFalse(sent.isShowing());
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != sent
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_resend) != null);
        // A changed key shows that a second reset request was made, not the first dialog shown
        // again.
        assertNotEquals(first, backend.resetKeyFor(user.email));
        assertEquals("", prefs().getString("session_id", ""));
        // Neither the reset nor the resend signs in or opens another screen.
        assertNull(TestHost.nextStarted());
    }
}
