package com.quavidor.musicstore.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.AvailOffersActivity;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.activity.SplashActivity;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import backend.State;
import backend.StubBackend;

/** Sign out, the drawer's row 8 while signed in (DrawerFragment.logout). */
@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentSignOutTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The app started by a user who signed in earlier as a new account. */
    private HomeActivity signedInHome(String name) {
        synchronized (backend) {
            State.User user = new State.User();
            user.id = String.valueOf(backend.state.nextUserId++);
            user.name = name;
            backend.state.users.put(user.id, user);
            TestHost.signIn(user.id);
        }
        TestHost.start(SplashActivity.class);
        return TestHost.follow();
    }

    /** Opens the drawer and touches the sign-out row, which answers touches, not clicks. */
    private static void tapSignOut(HomeActivity home) {
        TestHost.onTop(home);
        home.findViewById(R.id.drawerButton).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        TestHost.waitForDrawn(home, () -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Sign Out", ((TextView) home.findViewById(R.id.logout_title)).getText().toString());
        View row = home.findViewById(R.id.logout_menu_option);
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestHost.waitForDrawn(home, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sign Out", dialogText(R.id.dialog_header));
        assertEquals("Do you want to sign out?", dialogText(R.id.text_exit));
    }

    private static ItemsAddedInCartPojo cartItem(String id, boolean loggedIn) {
        ItemsAddedInCartPojo item = new ItemsAddedInCartPojo();
        item.setId(id);
        item.setType("1");
        item.setLoggedIn(loggedIn);
        return item;
    }

    @Test
    public void signOutEndsTheSessionClearsTheAccountAndOpensHome() {
        HomeActivity home = signedInHome("Zoya Khan");
        String session = prefs().getString("session_id", "");
        prefs().edit().putString("userimage", backend.url() + "image/album-101.png").putString(QuavidorConstants.COUPON_CODE, "WELCOME20")
                .putInt(QuavidorConstants.NOTIFICATION_SIZE, 2).putInt(QuavidorConstants.DOWNLOAD_SIZE, 1)
                .putString(QuavidorConstants.LOGGEDINFROM, "fb").commit();
        ArrayList<ItemsAddedInCartPojo> cart = new ArrayList<>();
        cart.add(cartItem("1001", true));
        cart.add(cartItem("1003", false));
        home.saveJsonObject(cart);
        Activity offers = TestHost.start(AvailOffersActivity.class);

        tapSignOut(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_exit).performClick();
        assertEquals(session, prefs().getString("session_id", ""));

        tapSignOut(home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(offers.isFinishing());
        assertEquals("Sign In", ((TextView) home.findViewById(R.id.logout_title)).getText().toString());
        for (String key : new String[] {"session_id", "id", "userimage", QuavidorConstants.COUPON_CODE}) {
            assertEquals(key, "", prefs().getString(key, ""));
        }
        assertEquals(0, prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, -1));
        assertEquals(0, prefs().getInt(QuavidorConstants.DOWNLOAD_SIZE, -1));
        assertEquals(1, home.getJsonObject().size());
        assertEquals("1003", home.getJsonObject().get(0).getId());
        TestHost.waitFor(() -> {
            synchronized (backend) {
                return !backend.state.sessions.containsKey(session);
            }
        });
    }

    @Test
    public void signOutWithoutAConnectionKeepsTheSession() {
        HomeActivity home = signedInHome("Arjun Bose");
        String session = prefs().getString("session_id", "");
        tapSignOut(home);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        assertEquals(QuavidorConstants.INTERNET_FAIL, dialogText(R.id.dialog_header));
        assertEquals("No internet connection. Please check your network and try again.\n", dialogText(R.id.text_exit));
        assertEquals(session, prefs().getString("session_id", ""));
        assertFalse(home.isFinishing());
        assertNull(TestHost.nextStarted());
        synchronized (backend) {
            assertTrue(backend.state.sessions.containsKey(session));
        }
    }
}
