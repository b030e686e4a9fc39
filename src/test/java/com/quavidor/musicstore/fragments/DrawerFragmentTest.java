/*
 * Tests of the navigation drawer for guests and signed-in users, along with static helpers that
 * other test classes reuse. home launches the app and waits for the grid. open taps the drawer
 * button and waits until the drawer is open. choose opens the drawer, taps a row with raw touch
 * events and waits until the drawer is fully closed. The tests read the drawer's texts and badges,
 * the screens each row starts, the sign-in and download-manager dialogs, hiding offers outside
 * India, and sign-out. Sign-out must clear the account prefs, trim the cart and end the session in
 * the stub.
 */
package com.quavidor.musicstore.fragments;

import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.AvailOffersActivity;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.activity.DownloadManagerActivity;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.activity.LoginActivity;
import com.quavidor.musicstore.activity.NotificationsActivity;
import com.quavidor.musicstore.activity.SettingsActivity;
import com.quavidor.musicstore.activity.SplashActivity;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    @Before
    public void setUp() {
        // Only called so each test works on a fresh stub; tests that need the stub fetch it again
        // later.
        TestHost.backend();
    }

    /** Launches the app and waits for the home grid. */
    public static HomeActivity home() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        // A grid with children means startup has finished and the config is stored, which later
        // helpers and tests rely on.
        TestHost.waitFor(() -> ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildCount() > 0);
        return home;
    }

    public static void open(Activity screen) {
        TestHost.onTop(screen);
        screen.findViewById(R.id.drawerButton).performClick();
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Returns only once the drawer reports open, so callers can read or touch its rows at
        // once.
        TestHost.waitForDrawn(screen, () -> drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Opens the drawer, touches the row (the rows answer touches, not clicks) and waits for the drawer to close. */
    public static void choose(Activity screen, int row) {
        open(screen);
        View item = screen.findViewById(row);
        long now = SystemClock.uptimeMillis();
        // Both events share the same down time, and the up comes 50 ms after the down, forming one
        // tap at (1, 1) inside the row.
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Waits until the drawer is no longer visible at all, not just closing, then lets 100 ms
        // pass before callers check what was started.
        TestHost.waitForDrawn(screen, () -> !drawer.isDrawerVisible(GravityCompat.START));
        TestHost.settle(100);
    }

    /** The latest dialog's header and message. */
    public static String dialogText() {
        // Joins the header and message with ": "; calling it when no dialog has been shown fails
        // with a NullPointerException.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_header)).getText() + ": "
                + ((TextView) dialog.findViewById(R.id.text_exit)).getText();
    }

    @Test
    public void guestSeesTheHeaderAndCountsAndOpensTheCart() {
        HomeActivity home = home();
        // Two items in the saved cart show as the badge 2 after the Cart row.
        ArrayList<ItemsAddedInCartPojo> cart = new ArrayList<>();
        cart.add(new ItemsAddedInCartPojo());
        cart.add(new ItemsAddedInCartPojo());
        home.saveJsonObject(cart);
        open(home);
        List<String> texts = TestHost.texts(home.findViewById(R.id.drawer_container));
        // A guest sees "Dear User" in the header, no My Account row, and "Sign In" as the last
        // row.
        assertEquals("[Dear User, Home, Offers, Cart, 2, Downloads, Notifications, About Us, Contact Us, Settings, Sign In]",
                texts.toString());

        choose(home, R.id.cart_menu_option);
        assertEquals(CartActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void signedInHeaderShowsTheNameAndBadgesAndOpensSettings() {
        HomeActivity home = home();
        // Once user 501 is signed in, the header shows that user's name, My Account appears, and
        // the download and notification counts show as badges after their rows.
        TestHost.signIn("501");
        home.saveIntIntoPrefs(QuavidorConstants.NOTIFICATION_SIZE, 3);
        home.saveIntIntoPrefs(QuavidorConstants.DOWNLOAD_SIZE, 2);
        open(home);
        assertEquals("[Asha Verma, My Account, Home, Offers, Cart, Downloads, 2, Notifications, 3, About Us, Contact Us, Settings, Sign Out]",
                TestHost.texts(home.findViewById(R.id.drawer_container)).toString());

        // Tapping the header closes the drawer and then opens settings.
        home.findViewById(R.id.dear_user_text_layout).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        TestHost.waitForDrawn(home, () -> !drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(SettingsActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void rowsOpenTheirScreensExceptTheOneOnTop() {
        HomeActivity home = home();
        choose(home, R.id.offers_menu_option);
        assertEquals(AvailOffersActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        choose(home, R.id.notifications_menu_option);
        assertEquals(NotificationsActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        // For a guest the bottom row reads "Sign In" and opens the login screen.
        choose(home, R.id.logout_menu_option);
        assertEquals(LoginActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());

        // Choosing Home while home is already on top starts nothing and leaves home open.
        choose(home, R.id.home_menu_option);
        TestHost.settle(300);
        assertNull(TestHost.nextStarted());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void settingsAndDownloadsAskAGuestToSignIn() {
        HomeActivity home = home();
        choose(home, R.id.settings_menu_option);
        // A guest gets a sign-in dialog whose message comes from the app config; nothing starts
        // until the yes button is pressed, which opens login.
        assertEquals("Sign In: " + home.getAppConfigJson().getSignin_required(), dialogText());
        assertNull(TestHost.nextStarted());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertEquals(LoginActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());

        choose(home, R.id.downloads_menu_option);
        assertEquals("Sign In: " + home.getAppConfigJson().getSign_required_download(), dialogText());
    }

    @Test
    public void downloadsOpenOnlyWithSomethingToDownload() {
        HomeActivity home = home();
        TestHost.signIn("501");
        // With nothing pending and nothing downloaded, Downloads shows a dialog instead of
        // opening; one downloaded item is enough to open the download manager.
        home.saveIntIntoPrefs(QuavidorConstants.DOWNLOAD_SIZE, 0);
        home.saveIntIntoPrefs(QuavidorConstants.DOWNLOADED_SIZE, 0);
        choose(home, R.id.downloads_menu_option);
        assertEquals("Download Manager: " + home.getAppConfigJson().getDownload_manager(), dialogText());
        assertNull(TestHost.nextStarted());

        home.saveIntIntoPrefs(QuavidorConstants.DOWNLOADED_SIZE, 1);
        choose(home, R.id.downloads_menu_option);
        assertEquals(DownloadManagerActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void outsideIndiaHidesOffersAndHomeClosesTheOtherScreens() {
        HomeActivity home = home();
        // The stored config's country code is changed from IN to US, so the notifications screen
        // opened next hides the Offers row.
        home.saveIntoPrefs("AppConfigObject", home.getFromPrefs("AppConfigObject").replace("\"country_code\":\"IN\"", "\"country_code\":\"US\""));
        home.findViewById(R.id.notification_layout).performClick();
        NotificationsActivity notifications = TestHost.follow();
        open(notifications);
        assertEquals(View.GONE, notifications.findViewById(R.id.offers_menu_option).getVisibility());

        // Choosing Home from another screen starts home and finishes that screen.
        choose(notifications, R.id.home_menu_option);
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(notifications.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionClearsTheAccountAndOpensHome() {
        String listener = TestHost.newUser("Zoya Khan");
        TestHost.signIn(listener);
        HomeActivity home = home();
        // Account prefs, counts and the login source are filled in so the test can show which ones
        // sign-out clears.
        prefs().edit().putString("userimage", TestHost.backend().url() + "image/album-101.png").putString(QuavidorConstants.COUPON_CODE, "WELCOME20")
                .putInt(QuavidorConstants.NOTIFICATION_SIZE, 2).putInt(QuavidorConstants.DOWNLOAD_SIZE, 1)
                .putString(QuavidorConstants.LOGGEDINFROM, "fb").commit();
        ArrayList<ItemsAddedInCartPojo> cart = new ArrayList<>();
        // One cart item is flagged as added while signed in and one is not; only the second should
        // be left after sign-out.
        cart.add(cartItem("1001", true));
        cart.add(cartItem("1003", false));
        home.saveJsonObject(cart);
        // A second screen is opened so the test can show that sign-out finishes it.
        Activity offers = TestHost.start(AvailOffersActivity.class);

        choose(home, R.id.logout_menu_option);
        assertEquals("Sign Out: Do you want to sign out?", dialogText());
        // Answering no keeps the session id.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_exit).performClick();
        assertEquals("session-" + listener, prefs().getString("session_id", ""));

        choose(home, R.id.logout_menu_option);
        // Answering yes starts home, finishes the offers screen and switches the bottom row back
        // to "Sign In".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(offers.isFinishing());
        assertEquals("Sign In", ((TextView) home.findViewById(R.id.logout_title)).getText().toString());
        for (String key : new String[] {"session_id", "id", "userimage", QuavidorConstants.COUPON_CODE}) {
            assertEquals(key, "", prefs().getString(key, ""));
        }
        assertEquals(0, prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, -1));
        assertEquals(0, prefs().getInt(QuavidorConstants.DOWNLOAD_SIZE, -1));
        // Only the item not flagged as signed in (1003) is left in the cart.
        assertEquals(1, home.getJsonObject().size());
        assertEquals("1003", home.getJsonObject().get(0).getId());
        StubBackend backend = TestHost.backend();
        // The session is removed from the stub after the screen has already changed, so the test
        // waits for it.
        TestHost.waitFor(() -> {
            synchronized (backend) {
                return !backend.state.sessions.containsKey("session-" + listener);
            }
        });
    }

    private static ItemsAddedInCartPojo cartItem(String id, boolean loggedIn) {
        ItemsAddedInCartPojo item = new ItemsAddedInCartPojo();
        item.setId(id);
        // Type "1" is the only other field set on these test items.
        item.setType("1");
        item.setLoggedIn(loggedIn);
        return item;
    }

    @Test
    public void signOutWithoutAConnectionKeepsTheSession() {
        String listener = TestHost.newUser("Arjun Bose");
        TestHost.signIn(listener);
        HomeActivity home = home();
        choose(home, R.id.logout_menu_option);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cut after the sign-out dialog has opened but before yes is pressed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        // Without a connection, sign-out shows the internet-fail dialog and keeps the session both
        // in prefs and in the stub; nothing is started and home stays open.
        assertEquals(QuavidorConstants.INTERNET_FAIL + ": No internet connection. Please check your network and try again.\n", dialogText());
        assertEquals("session-" + listener, prefs().getString("session_id", ""));
        assertFalse(home.isFinishing());
        assertNull(TestHost.nextStarted());
        StubBackend backend = TestHost.backend();
        synchronized (backend) {
            assertTrue(backend.state.sessions.containsKey("session-" + listener));
        }
    }
}
