/*
 * Robolectric tests of what happens at launch, run against the StubBackend. They cover the splash
 * leading to home, startup config saved to prefs, the optional and mandatory update dialogs,
 * waiting offline for the network to return, and deep links and push intents routed by the splash.
 * They also cover where the home grid tiles lead and the double back press that exits. The update
 * test changes the stub's shared app_version config and sets it back in a finally block, so later
 * tests see the default values.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    @Test
    public void launchOpensHomeWithTheBannerGrid() {
        // DrawerFragmentTest.home starts the splash and waits until the home grid has children.
        HomeActivity home = DrawerFragmentTest.home();
        LinearLayout grid = home.findViewById(R.id.ll_frame);
        assertEquals("Music", TestHost.text(home, R.id.header));
        // The grid holds four rows with 1, 2, 2 and 1 tiles, six tiles in all.
        assertEquals(4, grid.getChildCount());
        int[] tilesPerRow = {1, 2, 2, 1};
        for (int i = 0; i < 4; i++) {
            assertEquals(tilesPerRow[i], ((ViewGroup) grid.getChildAt(i)).getChildCount());
        }
        // Startup stores the user's country and city, the analytics URL (the stub's base URL plus
        // "analytics/") and the raw config JSON, which holds version_code 18.
        assertEquals("India", prefs().getString("COUNTRY", ""));
        assertEquals("Pune", prefs().getString("CITY_USER", ""));
        assertEquals(backend.url() + "analytics/", prefs().getString("analyticsUrl", ""));
        assertTrue(prefs().getString("AppConfigObject", "").contains("\"version_code\":18"));
    }

    @Test
    public void newerVersionAsksToUpdateOptionalGoesOnMandatoryCloses() {
        // This is the stub's live config object, so changes to it change what the next splash
        // receives.
        JsonObject version = backend.catalogue.config.getAsJsonObject("app_version");
        try {
            synchronized (backend) {
                // A version_code of 19 instead of the default 18 makes the splash show the
                // optional update dialog.
                version.addProperty("version_code", 19);
            }
            SplashActivity splash = TestHost.start(SplashActivity.class);
            TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Update Available", dialogText(R.id.dialog_header));
            assertEquals("A new version of Music Store is available. Update now for the latest features.", dialogText(R.id.text_exit));
            // Declining the optional update still continues to home and finishes the splash.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_exit).performClick();
            assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            synchronized (backend) {
                // With mandatory_update set, the dialog header and button change, and closing it
                // with the cross finishes the splash.
                version.addProperty("mandatory_update", true);
            }
            ShadowDialog.reset();
            SplashActivity mandatory = TestHost.start(SplashActivity.class);
            TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Mandatory Update", dialogText(R.id.dialog_header));
            assertEquals("PROCEED", dialogText(R.id.btn_yes_exit));
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header_cross).performClick();
            assertTrue(mandatory.isFinishing());
            // After 1.5 s nothing has been started, so closing the mandatory dialog does not
            // continue to home later.
            TestHost.settle(1500);
            assertNull(TestHost.nextStarted());

            ShadowDialog.reset();
            SplashActivity update = TestHost.start(SplashActivity.class);
            TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            // Accepting the update opens the store's market URL for the app's package and finishes
            // the splash.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
            Intent market = TestHost.awaitStarted();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.quavidor.musicstore", market.getDataString());
            assertTrue(update.isFinishing());
        } finally {
            synchronized (backend) {
                // Restored even when an assertion fails, because the config object is shared with
                // the other tests.
                version.addProperty("version_code", 18);
                version.addProperty("mandatory_update", false);
            }
        }
    }

    @Test
    public void offlineShowsInternetFailAndStartsWhenTheNetworkReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be put back later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network info makes the splash see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        TestHost.start(SplashActivity.class);
        assertEquals(QuavidorConstants.INTERNET_FAIL, dialogText(R.id.dialog_header));
        assertEquals("Please check your internet connection and try again.\n", dialogText(R.id.text_exit));
        // A connectivity broadcast that arrives while still offline must start nothing, even after
        // 1.5 s.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestHost.settle(1500);
        assertNull(TestHost.nextStarted());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is back, the same broadcast lets the splash continue to home and load
        // the config.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertEquals("India", prefs().getString("COUNTRY", ""));
    }

    @Test
    public void launchUriWithTheDownloadUrlOpensTheDownloadManager() {
        // The deep link is the stub's base URL plus DOWNLOAD_URL, aimed straight at the splash.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.url() + QuavidorConstants.DOWNLOAD_URL))
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        TestHost.start(link);
        assertEquals(DownloadManagerActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void homeTilesOpenTheScreenTheirBannerNames() {
        String base = backend.url();
        LinearLayout grid = DrawerFragmentTest.home().findViewById(R.id.ll_frame);
        ViewGroup[] rows = new ViewGroup[4];
        for (int i = 0; i < 4; i++) {
            rows[i] = (ViewGroup) grid.getChildAt(i);
        }

        // Row 0 has one tile, a category banner, which passes the category list a URL with
        // banner_type=category and c_type=1.
        rows[0].getChildAt(0).performClick();
        Intent category = TestHost.awaitStarted();
        assertEquals(CategoryListActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(base + "home?banner_type=category&c_type=1", category.getStringExtra("url"));

        // The second tile of row 1 is an album banner: album id 101 and c_type 4.
        rows[1].getChildAt(1).performClick();
        Intent album = TestHost.awaitStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), album.getComponent().getClassName());
        assertEquals(base + "album?album_id=101", album.getStringExtra("home_url"));
        assertEquals(4, album.getIntExtra("c_type", 0));

        // The first tile of row 2 opens artist 251 with the header "Artiste Detail", and the
        // second tile of that row opens the offers screen.
        rows[2].getChildAt(0).performClick();
        Intent artist = TestHost.awaitStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artist.getComponent().getClassName());
        assertEquals(base + "artist?artist_id=251", artist.getStringExtra("home_url"));
        assertEquals("Artiste Detail", artist.getStringExtra("header"));

        rows[2].getChildAt(1).performClick();
        assertEquals(AvailOffersActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pushOfferPopupShowsItsOffer() {
        // Home is already running when the push intent reaches the splash; offer_popup_mp3 with
        // content id 1 leads to an offer dialog showing the title and coupon.
        DrawerFragmentTest.home();
        TestHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("notification_key", "offer_popup_mp3").putExtra("content_id", "1"));
        TestHost.follow();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.offer_title) != null);
        assertEquals("20% off your songs", dialogText(R.id.offer_title));
        assertEquals("WELCOME20", dialogText(R.id.coupon_code));
    }

    @Test
    public void albumPushWithoutAContentTypeOpensTheAlbum() {
        DrawerFragmentTest.home();
        // The push carries no c_type extra and still opens the album detail.
        TestHost.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("notification_key", "album_details").putExtra("content_id", "101")
                .putExtra("url", backend.url() + "album?album_id=101"));
        assertEquals(Mp3HindiAlbumDetail.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        HomeActivity home = DrawerFragmentTest.home();
        // The first back press only shows the toast; after 2.1 s have passed the next press again
        // counts as a first press, and only the press right after it finishes home.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
