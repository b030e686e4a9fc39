/*
 * Tests the regional-language list and holds the screen-walking helpers that the other activity
 * tests import. genre walks from home through a category row to a genre screen. row, names and
 * list read lists whose rows load asynchronously, waiting until rows are bound. letter and
 * addToCartReachesTheHost tap controls inside those rows. The tests open the language list from
 * the songs and albums tiles and check the intent each language row starts, and they check that a
 * refused request leaves the list empty.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuickAction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest {

    /**
     * The stub backend's base URL, set for each test, so expected request URLs can be built as
     * base plus path and query.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    /** From the app's start: the home tile (0 songs, 1 albums), then the genre row of that name. */
    public static <T extends Activity> T genre(int tile, String name) {
        HomeActivity home = DrawerFragmentTest.home();
        ((ViewGroup) ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildAt(tile)).getChildAt(0).performClick();
        CategoryListActivity categories = TestHost.follow();
        RecyclerView rows = categories.findViewById(R.id.categorylist_recycler_view);
        // The category list fills asynchronously, so rows are only read once an adapter with at
        // least one item is set.
        TestHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // The name must be one of the category rows; indexOf gives -1 otherwise.
        row(rows, names(rows, R.id.category_row_name).indexOf(name)).performClick();
        return TestHost.follow();
    }

    /**
     * Returns the bound row view at an adapter position of a RecyclerView.
     */
    public static View row(RecyclerView list, int position) {
        // A RecyclerView only binds holders for positions on screen, so it is scrolled there first
        // and the wait covers the layout pass that binds the holder.
        list.scrollToPosition(position);
        TestHost.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads one text view from every row of a RecyclerView, in adapter order.
     */
    public static List<String> names(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row goes through row(), so rows beyond the screen are scrolled into view before
            // reading; the list is left scrolled to its last row.
            names.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The texts of a list view's rows, as its adapter makes them. */
    public static List<String> names(AbsListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no recycled view makes the adapter build a fresh row, so this works even
            // when the list is not laid out.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The list of a pager tab, once it shows rows. */
    public static RecyclerView list(FragmentActivity screen, Class<? extends Fragment> tab) {
        // A one-element array lets the wait lambda store the list it finds, because lambdas can
        // only read effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        TestHost.waitFor(() -> {
            // Every poll rescans the fragments; only a created fragment of the given class has a
            // view to search.
            for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(fragment) && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.mp3songs_recycler_view);
                }
            }
            // An empty tab never meets this condition, so list() only suits tabs that are expected
            // to show rows.
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    /** Taps a letter of the A-Z strip of the page that holds the view. */
    public static void letter(View view, String letter) {
        View page = view;
        // findViewById also checks the view itself as well as its descendants, so climbing parents
        // stops at the first view that contains the strip.
        while (page.findViewById(R.id.mp3_landing_list) == null) {
            page = (View) page.getParent();
        }
        ListView strip = page.findViewById(R.id.mp3_landing_list);
        // The strip's positions follow the order of QuavidorConstants.items, so the letter's index
        // there is its position; that position is also passed as the item id.
        int position = Arrays.asList(QuavidorConstants.items).indexOf(letter);
        strip.performItemClick(strip.getAdapter().getView(position, null, strip), position, position);
    }

    /** Taps a row's add-to-cart and checks that the host answered with its add-to-cart pop-up. */
    public static void addToCartReachesTheHost(View row) {
        row.findViewById(R.id.addtocart).performClick();
        // The application shadow reports the most recently shown pop-up window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup instanceof QuickAction && popup.isShowing());
        // Dismissing the pop-up keeps it from being taken as the latest one by a later check.
        popup.dismiss();
    }

    /**
     * Reads the header text of a screen.
     */
    public static String header(Activity screen) {
        return TestHost.text(screen, R.id.header);
    }

    @Test
    public void languagesOpenTheirRegionalFilmScreenOrAlbumListing() {
        // Tile 0 is the songs tile.
        LanguageListActivity languages = genre(0, "Regional Films");
        assertEquals("Regional Films", header(languages));
        RecyclerView rows = languages.findViewById(R.id.languagelist_recycler_view);
        TestHost.waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("Bengali", "Marathi", "Tamil", "Punjabi", "Bengali Non-Film"), names(rows, R.id.category_row_name));

        // Row 1 is Marathi; its intent carries both the request URL and the ids the URL was built
        // from.
        row(rows, 1).performClick();
        Intent regional = TestHost.nextStarted();
        assertEquals(Mp3RegionalActivity.class.getName(), regional.getComponent().getClassName());
        // For songs the URL uses d_type 2, c_type 1 and the language id, here 3 for Marathi.
        assertEquals(base + "song?d_type=2&c_type=1&song_type=1&lang=3", regional.getStringExtra("url"));
        assertEquals("mp3_regional", regional.getStringExtra("from"));
        assertEquals(3, regional.getIntExtra("languageid", 0));
        assertEquals("Marathi", regional.getStringExtra("languagename"));
        assertEquals(2, regional.getIntExtra("d_type", 0));
        assertEquals(1, regional.getIntExtra("c_type", 0));
        // The d_type is also saved in the shared preferences, not only put on the intent.
        assertEquals(2, TestHost.prefs().getInt("d_type", 0));

        // Tile 1 is the albums tile: row 2, Tamil with language id 4, leads to the album listing
        // with c_type 4 and the album path.
        LanguageListActivity albumLanguages = genre(1, "Regional Films");
        RecyclerView albumRows = albumLanguages.findViewById(R.id.languagelist_recycler_view);
        TestHost.waitFor(() -> albumRows.getAdapter() != null);
        row(albumRows, 2).performClick();
        Intent listing = TestHost.nextStarted();
        assertEquals(BuyAnyAlbumListing.class.getName(), listing.getComponent().getClassName());
        assertEquals(base + "album?d_type=2&c_type=4&song_type=1&lang=4", listing.getStringExtra("url"));
        assertEquals("mp3_regional", listing.getStringExtra("from"));
        assertEquals(4, listing.getIntExtra("languageid", 0));
        assertEquals("Tamil", listing.getStringExtra("languagename"));
        assertEquals(4, listing.getIntExtra("c_type", 0));
    }

    @Test
    public void aRefusedListShowsTheServersError() {
        // The language list is opened from a push whose banner type the backend refuses, answering
        // with an error message.
        LanguageListActivity languages = ClassicalHindustaniActivityTest.push("regional_home_mp3", "home?banner_type=festival");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Unknown banner type"));
        // After the error no adapter is set on the list.
        assertNull(((RecyclerView) languages.findViewById(R.id.languagelist_recycler_view)).getAdapter());
    }
}
