/*
 * Tests the category list screen that the home banners open, against the stub backend whose base
 * URL setUp records. openBanner taps a banner on the home grid, checks that the started intent
 * targets CategoryListActivity, starts that intent and waits for the list's first rows. The tests
 * then tap rows and compare each started intent's target screen, extras and backend link with
 * expected values. Two tests start the screen directly with a url extra, one to show a server
 * error and one to lose the connection while loading.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.Arrays;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CategoryListActivityTest {

    /**
     * Base URL of the stub backend, put in front of every expected link so the assertions hold on
     * whatever address the stub serves.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    /**
     * gridRow picks the banner row on the home grid: the tests use 0 for the songs banner and 1
     * for the albums banner. Only the first child of that row is tapped. The started intent is
     * checked before it is started, so a tap that opens the wrong screen fails at the class name
     * check and not later at a missing view.
     */
    private CategoryListActivity openBanner(HomeActivity home, int gridRow) {
        LinearLayout grid = home.findViewById(R.id.ll_frame);
        ((ViewGroup) grid.getChildAt(gridRow)).getChildAt(0).performClick();
        Intent opened = TestHost.nextStarted();
        assertEquals(CategoryListActivity.class.getName(), opened.getComponent().getClassName());
        CategoryListActivity list = TestHost.start(opened);
        RecyclerView rows = list.findViewById(R.id.categorylist_recycler_view);
        // Loading is asynchronous, so the wait needs both an adapter and at least one row laid out
        // before the caller reads the names.
        TestHost.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0);
        return list;
    }

    /**
     * Besides the target screen, the Hindi Films row must store d_type 1 in shared preferences and
     * cache the whole category payload under CategoryObject.
     */
    @Test
    public void songsBannerListsGenresAndHindiFilmsOpensItsLanding() {
        CategoryListActivity list = openBanner(DrawerFragmentTest.home(), 0);
        RecyclerView rows = list.findViewById(R.id.categorylist_recycler_view);
        // The list is compared in order, so a reordered, missing or extra category fails the test.
        assertEquals(Arrays.asList("Hindi Films", "Regional Films", "Devotional", "Classical", "Ghazals & Sufi",
                "Rabindra Sangeet", "Nazrul Geet", "Others", "Remix"), names(rows, R.id.category_row_name));

        row(rows, 0).performClick();
        Intent landing = TestHost.nextStarted();
        assertEquals(Mp3HindiLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("mp3", landing.getStringExtra("from"));
        assertEquals(1, landing.getIntExtra("c_type", 0));
        assertEquals(base + "song?d_type=1&c_type=1&song_type=1", landing.getStringExtra("link"));
        assertEquals(1, TestHost.prefs().getInt("d_type", 0));
        // Remix is the last of the nine categories, so finding it in the cached text shows that
        // the whole list was stored.
        assertTrue(list.getFromPrefs("CategoryObject").contains("Remix"));
    }

    @Test
    public void eachGenreOpensItsOwnScreen() {
        HomeActivity home = DrawerFragmentTest.home();
        RecyclerView songs = openBanner(home, 0).findViewById(R.id.categorylist_recycler_view);
        // Each entry holds the row index, the short class name of the screen, the expected "from"
        // extra (null where none is sent) and the expected d_type. Row 0 is left out because the
        // songs-banner test covers it. Rows 5 and 6 open the same RabindraSangeetActivity and
        // differ only in their "from" extra.
        String[][] expected = {
                {"1", "LanguageListActivity", null, "2"},
                {"2", "Mp3Devotional", "mp3", "0"},
                {"3", "ClassicalListActivity", null, "0"},
                {"4", "GajalSufiActivity", "mp3", "0"},
                {"5", "RabindraSangeetActivity", "Rabindra Sangeet", "0"},
                {"6", "RabindraSangeetActivity", "Nazrul Geet", "0"},
                {"7", "OtherLandingListActivity", null, "0"},
                {"8", "RemixSongsActivity", null, "0"}};
        for (String[] each : expected) {
            row(songs, Integer.parseInt(each[0])).performClick();
            Intent opened = TestHost.nextStarted();
            // getShortClassName gives the name relative to the package, such as
            // ".activity.ClassicalListActivity", and removing ".activity." leaves the bare name in
            // the table.
            assertEquals(each[1], opened.getComponent().getShortClassName().replace(".activity.", ""));
            assertEquals(each[2], opened.getStringExtra("from"));
            assertEquals(1, opened.getIntExtra("c_type", 0));
            // getIntExtra falls back to 0, so an entry expecting "0" also passes when no d_type
            // extra is sent at all.
            assertEquals(Integer.parseInt(each[3]), opened.getIntExtra("d_type", 0));
        }

        // The same home screen opens its second banner. Album rows carry c_type 4 and a "url"
        // extra, where song rows carry a "link" extra.
        RecyclerView albums = openBanner(home, 1).findViewById(R.id.categorylist_recycler_view);
        assertEquals(Arrays.asList("Hindi Films", "Regional Films", "Ghazals & Sufi"), names(albums, R.id.category_row_name));
        String[] screens = {"BuyAnyAlbumHindiLanding", "LanguageListActivity", "BuyAnyAlbumListing"};
        // The urls match the screens by index. Regional Films goes through a language list link
        // with d_type 2, and Ghazals & Sufi lists albums with d_type 8.
        String[] urls = {"album?d_type=1&c_type=4&song_type=1", "home?banner_type=language&c_type=4&d_type=2",
                "album?d_type=8&c_type=4&song_type=1"};
        for (int i = 0; i < screens.length; i++) {
            row(albums, i).performClick();
            Intent opened = TestHost.nextStarted();
            assertEquals(screens[i], opened.getComponent().getShortClassName().replace(".activity.", ""));
            assertEquals(base + urls[i], opened.getStringExtra("url"));
            assertEquals(4, opened.getIntExtra("c_type", 0));
        }
    }

    @Test
    public void refusedListShowsTheServersError() {
        DrawerFragmentTest.home();
        // The genres banner type is one the stub refuses. The screen must show the server's own
        // message in the exit dialog and leave the list without an adapter.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        intent.putExtra("url", base + "home?banner_type=genres");
        CategoryListActivity list = TestHost.start(intent);
        // The wait looks for a dialog that has a text_exit view, so an earlier dialog without that
        // view, such as a spinner, does not end the wait.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        assertEquals("Unknown banner type", TestHost.dialogText(R.id.text_exit));
        assertNull(((RecyclerView) list.findViewById(R.id.categorylist_recycler_view)).getAdapter());
    }

    @Test
    public void aConnectionLostWhileLoadingClosesTheSpinnerAndSaysSo() {
        DrawerFragmentTest.home();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class);
        intent.putExtra("url", base + "home?banner_type=category&c_type=1");
        StubBackend server = TestHost.backend();
        // Holding the backend's monitor makes any backend code that synchronizes on the same
        // object wait until the active network has been cleared. This way the load meets a lost
        // connection and does not finish first.
        synchronized (server) {
            TestHost.start(intent);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // With a null active NetworkInfo, the shadowed ConnectivityManager reports that there
            // is no connection.
            shadowOf(connectivity).setActiveNetworkInfo(null);
        }
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header) != null);
        assertEquals(QuavidorConstants.INTERNET_FAIL, TestHost.dialogText(R.id.dialog_header));
        // Every dialog shown during the test is checked, so a progress spinner still showing fails
        // the test even when the error dialog is on top.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }
}
