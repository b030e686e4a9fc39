/*
 * Tests the search screen opened from the Devotional screen's toolbar. Typing fills a songs
 * section and an artistes section, each a ListView, and hides a section when nothing matches. Each
 * view-all link opens Mp3Devotional with the query, where the results are spread over its pager
 * tabs. Short text hides the results, and a query with no match shows a dialog that quotes it.
 * genre, list and names come from LanguageListActivityTest.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.Aartis_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Artistes_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Devi_Devta_Devotional_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevotionalSearchActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** The devotional screen's toolbar search. */
    private static DevotionalSearchActivity search() {
        Mp3Devotional devotional = genre(0, "Devotional");
        devotional.findViewById(R.id.global_search).performClick();
        DevotionalSearchActivity search = TestHost.follow();
        assertEquals("devotional", search.getIntent().getStringExtra("search_from"));
        return search;
    }

    /**
     * Waits until the given section layout is visible, then reads the name text of each row of its
     * ListView.
     */
    private static List<String> results(DevotionalSearchActivity search, int layout, int list, int text) {
        TestHost.waitFor(() -> search.findViewById(layout).getVisibility() == View.VISIBLE);
        return names((ListView) search.findViewById(list), text);
    }

    @Test
    public void matchingSongsAreListedAndViewAllSearchesEachTab() {
        DevotionalSearchActivity search = search();
        ((EditText) search.findViewById(R.id.devotional_search_text)).setText("sandhya");
        assertEquals(Arrays.asList("Abhang Sandhya", "Sandhya Deep Aarti"), results(search,
                R.id.songs_layout_devotional_search, R.id.songs_list_devotional_search, R.id.mp3hindi_songlist_songname));
        // No artiste matches "sandhya", so that section stays GONE.
        assertEquals(View.GONE, search.findViewById(R.id.artistes_layout_devotional_search).getVisibility());

        search.findViewById(R.id.songs_view_all).performClick();
        Intent all = TestHost.nextStarted();
        assertEquals(Mp3Devotional.class.getName(), all.getComponent().getClassName());
        // View-all passes coming_from "search" and the query as typed. The intent is checked first
        // and then started explicitly.
        assertEquals("search", all.getStringExtra("coming_from"));
        assertEquals("sandhya", all.getStringExtra("search_text"));
        Mp3Devotional found = TestHost.start(all);
        // The song results are split by tab: Abhang Sandhya under Devi Devta, and Sandhya Deep
        // Aarti on the Aartis tab, which is opened by tapping tab3.
        assertEquals(Arrays.asList("Abhang Sandhya"),
                names(list(found, Devi_Devta_Devotional_Fragment.class), R.id.mp3hindi_songlist_songname));
        found.findViewById(R.id.tab3_layout).performClick();
        assertEquals(Arrays.asList("Sandhya Deep Aarti"),
                names(list(found, Aartis_Devotional_Fragment.class), R.id.mp3hindi_songlist_songname));
    }

    @Test
    public void aSearchOfTwoWordsFindsItsSongsOnTheTab() {
        DevotionalSearchActivity search = search();
        ((EditText) search.findViewById(R.id.devotional_search_text)).setText("deep aarti");
        assertEquals(Arrays.asList("Sandhya Deep Aarti"), results(search,
                R.id.songs_layout_devotional_search, R.id.songs_list_devotional_search, R.id.mp3hindi_songlist_songname));
        search.findViewById(R.id.songs_view_all).performClick();
        Mp3Devotional found = TestHost.follow();
        found.findViewById(R.id.tab3_layout).performClick();
        assertEquals(Arrays.asList("Sandhya Deep Aarti"),
                names(list(found, Aartis_Devotional_Fragment.class), R.id.mp3hindi_songlist_songname));
    }

    @Test
    public void artisteMatchesOpenTheArtisteOrTheArtistesTab() {
        DevotionalSearchActivity search = search();
        ((EditText) search.findViewById(R.id.devotional_search_text)).setText("gopal");
        assertEquals(Arrays.asList("Gopal Shastri"), results(search, R.id.artistes_layout_devotional_search,
                R.id.artistes_list_devotional_search, R.id.classhindustani_artist_albumname));
        ListView artistes = search.findViewById(R.id.artistes_list_devotional_search);
        // getView with a null convertView builds a new row view. performClick on it runs the click
        // listener that the adapter put on the row, which starts the artiste's song screen.
        artistes.getAdapter().getView(0, null, artistes).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("231", artiste.getStringExtra("artist_id"));
        assertEquals("Gopal Shastri", artiste.getStringExtra("header"));

        search.findViewById(R.id.artistes_view_all).performClick();
        Mp3Devotional found = TestHost.follow();
        // Artistes view-all opens the devotional pager at item 3, the page that holds the Artistes
        // fragment.
        assertEquals(3, ((ViewPager) found.findViewById(R.id.devotional_pager)).getCurrentItem());
        assertEquals(Arrays.asList("Gopal Shastri"),
                names(list(found, Artistes_Devotional_Fragment.class), R.id.classhindustani_artist_albumname));
    }

    @Test
    public void shortTextHidesTheResultsAndNoMatchSaysSo() {
        DevotionalSearchActivity search = search();
        EditText text = search.findViewById(R.id.devotional_search_text);
        text.setText("sandhya");
        TestHost.waitFor(() -> search.findViewById(R.id.songs_layout_devotional_search).getVisibility() == View.VISIBLE);
        // Two characters hide the songs section at once, since the assertion does not wait.
        text.setText("sa");
        assertEquals(View.GONE, search.findViewById(R.id.songs_layout_devotional_search).getVisibility());

        text.setText("tandava");
        // The message is read from the texts of the dialog's decor view and must match exactly,
        // with the query quoted as it was typed.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(
                "No results found for 'tandava' Please check if you have entered the correct spelling or try a different keyword."));
        // The no-match result also leaves the songs section hidden.
        assertEquals(View.GONE, search.findViewById(R.id.songs_layout_devotional_search).getVisibility());
    }
}
