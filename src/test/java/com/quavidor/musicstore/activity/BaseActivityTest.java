/*
 * Robolectric tests of the toolbar and header drop-down that screens inherit from BaseActivity.
 * The toolbar tests check the cart badge counted from the stored cart and which screen each
 * toolbar button starts. They also check that a screen reopened from its own toolbar button
 * finishes the current copy. The drop-down tests open the header's category popup and read every
 * row by scrolling it into view. Choosing another category must start the matching landing or
 * language screen with its link and type extras, while choosing the one already shown only closes
 * the popup.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Base address of the stub backend, used to build the expected links in intents.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    /**
     * Clicks a control and returns the short class name of the screen it started, such as
     * ".activity.CartActivity", relative to the app package.
     */
    private static String opened(View button) {
        button.performClick();
        return TestHost.nextStarted().getComponent().getShortClassName();
    }

    @Test
    public void toolbarShowsTheCartCountAndOpensSearchNotificationsCartAndDrawer() {
        // Seeds the stored cart with two entries, of types 1 and 4, before home is built, so the
        // badge must read 2 from that local data.
        TestHost.prefs().edit().putString("CartObject", "[{\"id\":\"2001\",\"type\":\"1\"},{\"id\":\"101\",\"type\":\"4\"}]").commit();
        HomeActivity home = DrawerFragmentTest.home();
        assertEquals("2", ((TextView) home.findViewById(R.id.cart_quantity)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.cart_quantity).getVisibility());
        assertEquals(".activity.GlobalSearchActivity", opened(home.findViewById(R.id.global_search)));
        assertEquals(".activity.NotificationsActivity", opened(home.findViewById(R.id.notification_layout)));
        assertEquals(".activity.CartActivity", opened(home.findViewById(R.id.cart_layout)));
        assertEquals(View.GONE, home.findViewById(R.id.back).getVisibility());

        DrawerFragmentTest.open(home);
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void toolbarClosesTheTrackedCopyOfTheScreenItOpens() {
        HomeActivity home = DrawerFragmentTest.home();
        home.findViewById(R.id.notification_layout).performClick();
        NotificationsActivity first = TestHost.follow();
        // Tapping notifications while already on notifications finishes this copy and starts a new
        // one, and home below is not finished.
        first.findViewById(R.id.notification_layout).performClick();
        assertTrue(first.isFinishing());
        assertEquals(NotificationsActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    private static ListView dropDown(BaseActivity screen) {
        // Brings this screen to the front before the header tap, so the latest popup window read
        // back belongs to it.
        TestHost.onTop(screen);
        screen.findViewById(R.id.header).performClick();
        // The popup is looked up through the application shadow's latest popup window, not through
        // the screen's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.language_list_filter);
        // Rows appear only after the adapter fills, so callers get a list with at least one row
        // built.
        TestHost.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * ListView builds views only for visible rows. setSelection scrolls the position into view,
     * and the child index is the position minus the first visible one. For example, position 8
     * with rows 3 to 8 on screen is child 5.
     */
    private static View row(ListView list, int position) {
        list.setSelection(position);
        TestHost.waitFor(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Reads the name of every adapter entry, scrolling each into view in turn, so a list longer
     * than the screen is read in full.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.language_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void dropDownSwitchesToAnotherSongCategoryButNotToTheOneShown() {
        RemixSongsActivity remix = LanguageListActivityTest.genre(0, "Remix");
        assertEquals("Remix", LanguageListActivityTest.header(remix));
        ListView list = dropDown(remix);
        // Nine song categories, with Remix, the one currently shown, last at position 8.
        assertEquals("[Hindi Films, Regional Films, Devotional, Classical, Ghazals & Sufi, Rabindra Sangeet, Nazrul Geet, Others, Remix]",
                names(list).toString());

        // Choosing the current category only closes the popup and starts nothing.
        row(list, 8).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(TestHost.nextStarted());

        // The popup closed on the previous choice, so it is opened again before choosing row 0.
        row(dropDown(remix), 0).performClick();
        Intent landing = TestHost.nextStarted();
        assertEquals(Mp3HindiLandingActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("mp3", landing.getStringExtra("from"));
        assertEquals(1, landing.getIntExtra("c_type", 0));
        // The link carries d_type=1, c_type=1 and song_type=1, and d_type 1 is also written to the
        // screen's preferences.
        assertEquals(base + "song?d_type=1&c_type=1&song_type=1", landing.getStringExtra("link"));
        assertEquals(1, remix.getIntFromPrefs("d_type"));
    }

    @Test
    public void albumDropDownOpensTheAlbumScreens() {
        BuyAnyAlbumListing ghazals = LanguageListActivityTest.genre(1, "Ghazals & Sufi");
        ListView list = dropDown(ghazals);
        // The album drop-down lists only three categories; position 1, Regional Films, starts the
        // language list with c_type 4 and d_type 2 in its url instead of a landing screen.
        assertEquals("[Hindi Films, Regional Films, Ghazals & Sufi]", names(list).toString());
        row(list, 1).performClick();
        Intent languages = TestHost.nextStarted();
        assertEquals(LanguageListActivity.class.getName(), languages.getComponent().getClassName());
        assertEquals(base + "home?banner_type=language&c_type=4&d_type=2", languages.getStringExtra("url"));
        assertEquals(4, languages.getIntExtra("c_type", 0));
    }
}
