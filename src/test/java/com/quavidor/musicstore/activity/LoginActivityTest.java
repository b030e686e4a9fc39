/*
 * Tests the sign-in screen for each way it is opened and each provider it offers. signInWith taps
 * a provider button, takes the provider intent the screen starts and hands a result straight back
 * through the Robolectric activity shadow, so no provider UI runs. For successful sign-ins, system
 * properties supply the token and account id the sign-in reads. Tests set them before signing in
 * and clear them in finally so they do not leak into later tests. Each test then checks the
 * backend's users and sessions, the saved preferences, and which screen, if any, opens next.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The stub backend for the current test; its state holds the users and sessions the sign-ins
     * create.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    /** The sign-in screen as the drawer (from null) or PayNow (from "cart") opens it. */
    private static LoginActivity loginScreen(String from) {
        return TestHost.start(new Intent(DrawerFragmentTest.home(), LoginActivity.class).putExtra("from", from));
    }

    /** Taps the method, and answers the sign-in screen it opens for a result with resultCode. */
    private static void signInWith(LoginActivity login, int method, String action, int resultCode) {
        login.findViewById(method).performClick();
        // Waits for the provider intent because the screen may start it after the click returns.
        Intent provider = TestHost.awaitStarted();
        assertEquals(action, provider.getAction());
        // Delivers the result as if the provider's screen had finished, answering the intent it
        // was started with.
        shadowOf(login).receiveResult(provider, resultCode, new Intent());
    }

    /**
     * Finds the backend user created for a social source and id, or null if none matches.
     */
    private State.User socialUser(String source, String id) {
        // The backend's state is read under a lock on the backend object, as is the session lookup
        // further down.
        synchronized (backend) {
            return backend.state.users.values().stream()
                    .filter(u -> u.social_source.equals(source) && u.social_id.equals(id)).findFirst().orElse(null);
        }
    }

    @Test
    public void drawerSignInOffersEveryMethodAndSkipClosesIt() {
        // Choosing the drawer's sign-in entry opens the screen with no "from" extra.
        DrawerFragmentTest.choose(DrawerFragmentTest.home(), R.id.logout_menu_option);
        LoginActivity login = TestHost.follow();
        assertEquals(Arrays.asList("Sign in to buy and download music", "Continue with Email", "Continue with Google",
                "Continue with Facebook", "Continue with Phone", "Skip"), TestHost.texts(login.findViewById(R.id.content_frame)));

        // Skip closes the screen without starting another one and without creating a session.
        login.findViewById(R.id.skip).performClick();
        assertTrue(login.isFinishing());
        assertNull(TestHost.nextStarted());
        assertEquals("", prefs().getString("session_id", ""));
    }

    @Test
    public void googleSignInSignsInTheChosenAccountAndOpensHome() {
        // These properties give the token and account id the Google sign-in reports once the
        // result comes back OK.
        System.setProperty("musicstore.google.id_token", "google-id-token-4711");
        System.setProperty("musicstore.google.id", "google-4711");
        try {
            LoginActivity login = loginScreen(null);
            signInWith(login, R.id.gmaillogin, "com.google.android.gms.auth.GOOGLE_SIGN_IN", Activity.RESULT_OK);
            Intent home = TestHost.awaitStarted();
            assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(login.isFinishing());
            // The backend stores Google users under source "gp", while the app records "gmail" as
            // the place the user signed in from.
            State.User user = socialUser("gp", "google-4711");
            assertEquals(user.id, prefs().getString("id", ""));
            synchronized (backend) {
                // The saved session id maps in the backend to the same user id as the saved id.
                assertEquals(user.id, backend.state.sessions.get(prefs().getString("session_id", "")));
            }
            assertEquals("gmail", prefs().getString(QuavidorConstants.LOGGEDINFROM, ""));
        } finally {
            System.clearProperty("musicstore.google.id_token");
            System.clearProperty("musicstore.google.id");
        }
    }

    @Test
    public void facebookSignInFromTheCartReturnsToTheCart() {
        System.setProperty("musicstore.facebook.token", "fb-token-88");
        System.setProperty("musicstore.facebook.user_id", "fb-88");
        try {
            LoginActivity login = loginScreen("cart");
            // When opened from the cart, the screen hides Skip.
            assertEquals(View.GONE, login.findViewById(R.id.skip).getVisibility());
            signInWith(login, R.id.fblogin, "com.facebook.LOGIN", Activity.RESULT_OK);
            // Waits because the screen finishes later than the moment the result is delivered.
            TestHost.waitFor(login::isFinishing);
            assertEquals(socialUser("fb", "fb-88").id, prefs().getString("id", ""));
            assertEquals("fb", prefs().getString(QuavidorConstants.LOGGEDINFROM, ""));
            // Leaves time for any screen that might start late, so the null check shows the screen
            // only finishes and goes back to the cart.
            TestHost.settle(300);
            assertNull(TestHost.nextStarted());
        } finally {
            System.clearProperty("musicstore.facebook.token");
            System.clearProperty("musicstore.facebook.user_id");
        }
    }

    @Test
    public void facebookSignInBackedOutOrRefusedKeepsTheUserOnTheSignInScreen() {
        LoginActivity login = loginScreen(null);
        // A cancelled provider leaves the screen open; settle gives any late finish time to happen
        // before the check.
        signInWith(login, R.id.fblogin, "com.facebook.LOGIN", Activity.RESULT_CANCELED);
        TestHost.settle(300);
        assertFalse(login.isFinishing());

        // A token with no user id set: the provider reports success, but the sign-in fails with
        // the dialog checked below.
        System.setProperty("musicstore.facebook.token", "fb-token-without-user");
        try {
            signInWith(login, R.id.fblogin, "com.facebook.LOGIN", Activity.RESULT_OK);
            TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
            assertEquals(QuavidorConstants.LOGIN_FAILED, dialogText(R.id.dialog_header));
            assertEquals("The sign-in did not complete. Please try again.", dialogText(R.id.text_exit));
            assertFalse(login.isFinishing());
            // A failed sign-in stores no session id.
            assertEquals("", prefs().getString("session_id", ""));
        } finally {
            System.clearProperty("musicstore.facebook.token");
        }
    }

    @Test
    public void phoneSignInFromTheDownloadPushOpensTheDownloads() {
        DrawerFragmentTest.home();
        // A download push passed to the splash screen leads to the sign-in screen, which follow
        // then takes.
        TestHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("notification_key", "download")
                .putExtra("content_type", "1").putExtra("content_id", "").putExtra("url", ""));
        LoginActivity login = TestHost.follow();
        // A cancelled phone sign-in only shows a toast and keeps the screen open.
        signInWith(login, R.id.phone_accountKit, "com.firebase.ui.auth.SIGN_IN", Activity.RESULT_CANCELED);
        assertEquals("unable to login", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // The Firebase uid and token pick out the backend user, whose id, name and mobile end up
        // in preferences.
        System.setProperty("musicstore.firebase.uid", "uid-ravi-502");
        System.setProperty("musicstore.firebase.token", "firebase-token-ravi");
        try {
            signInWith(login, R.id.phone_accountKit, "com.firebase.ui.auth.SIGN_IN", Activity.RESULT_OK);
            Intent downloads = TestHost.awaitStarted();
            // Signed in from the download push, the user is taken to the downloads screen.
            assertEquals(DownloadManagerActivity.class.getName(), downloads.getComponent().getClassName());
            assertTrue(login.isFinishing());
            assertEquals("502", prefs().getString("id", ""));
            assertEquals("Ravi Menon", prefs().getString("name", ""));
            assertEquals("+919822000502", prefs().getString("mobile", ""));
            // A phone sign-in is recorded as "fbkit".
            assertEquals("fbkit", prefs().getString(QuavidorConstants.LOGGEDINFROM, ""));
        } finally {
            System.clearProperty("musicstore.firebase.uid");
            System.clearProperty("musicstore.firebase.token");
        }
    }
}
