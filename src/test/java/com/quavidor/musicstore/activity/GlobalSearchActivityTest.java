/*
 * Tests the global search screen. openSearch and type are shared with
 * GlobalSearchTabListActivityTest. Typing three letters fills three result blocks, which block
 * reads as a header followed by row texts, and taps open an artiste or an album detail. Two
 * letters leave every block hidden, and a query with no match shows a Search dialog. The album
 * detail is opened under whileArtworkHangs, so it must show its tracks while artwork is still
 * loading.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** Splash, Home, then the toolbar's search. */
    static GlobalSearchActivity openSearch() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        home.findViewById(R.id.global_search).performClick();
        return TestHost.follow();
    }

    /** Types the text and waits for the shown results. */
    static void type(GlobalSearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.global_search_main)).setText(text);
        // The third block's layout turning visible is taken as the sign that results have been
        // shown.
        TestHost.waitFor(() -> search.findViewById(R.id.artist_layout_global_search).getVisibility() == View.VISIBLE);
    }

    /** A result block's header and the texts of its rows. */
    private static List<String> block(GlobalSearchActivity search, int layoutId, int headerId, int listId) {
        ListView list = search.findViewById(listId);
        // Rows are waited for separately, since a visible layout can still have an empty list.
        TestHost.waitFor(() -> list.getChildCount() > 0);
        List<String> texts = new java.util.ArrayList<>();
        texts.add(((TextView) search.findViewById(headerId)).getText().toString());
        texts.addAll(TestHost.texts(list));
        // The block's layout is checked after its rows are read, so an empty list fails in the
        // wait, not here.
        assertEquals(View.VISIBLE, search.findViewById(layoutId).getVisibility());
        return texts;
    }

    @Test
    public void typingShowsAlbumsArtistesAndSongsInTheResponsesOrderAndOpensThem() {
        GlobalSearchActivity search = openSearch();
        type(search, "mit");

        // The first block's ids carry "songs" in their names, yet the header it shows is "Albums",
        // and the artist-named ids hold "Songs".
        assertEquals(List.of("Albums", "Mitti Ke Geet"), block(search, R.id.songs_layout_global_search,
                R.id.header_text_first_global, R.id.songs_list__layout_global_search));
        assertEquals(List.of("Artistes", "Sourav Mitra"), block(search, R.id.album_layout_global_search,
                R.id.header_text_second_global, R.id.album_list__layout_global_search));
        // Rows follow the response's order, not alphabetical order, and a title can repeat, as
        // "Kolkatar Golpo" does three times.
        assertEquals(List.of("Songs", "Gangar Dhare", "Kolkatar Golpo", "Trammer Gaan", "Kolkatar Golpo", "Borshar Chithi", "Kolkatar Golpo",
                "Shohorer Alo", "Shohorer Gaan", "Kuan Kinare", "Mitti Ke Geet"), block(search, R.id.artist_layout_global_search,
                R.id.header_text_third_global, R.id.artist_list__layout_global_search));
        // The first row of the songs list must pass add-to-cart to the host.
        LanguageListActivityTest.addToCartReachesTheHost(((ListView) search.findViewById(R.id.artist_list__layout_global_search)).getChildAt(0));

        ((ListView) search.findViewById(R.id.album_list__layout_global_search)).getChildAt(0)
                .findViewById(R.id.slider_transparent_artist).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        // Tapping the first artiste opens the detail with id "214", and the artiste's name is the
        // header.
        assertEquals("214", artiste.getStringExtra("artist_id"));
        assertEquals("Sourav Mitra", artiste.getStringExtra("header"));

        GlobalSearchAlbumDetail[] opened = new GlobalSearchAlbumDetail[1];
        // The click, the follow and the wait all run inside whileArtworkHangs, so the tracks must
        // appear while artwork is still pending.
        assertTrue("the album shows while its artwork is still loading", TestHost.whileArtworkHangs(() -> {
            ((ListView) search.findViewById(R.id.songs_list__layout_global_search)).getChildAt(0)
                    .findViewById(R.id.slider_transparent_album).performClick();
            opened[0] = TestHost.follow();
            RecyclerView shown = opened[0].findViewById(R.id.mp3hindi_albumdetails_recycler);
            TestHost.waitFor(() -> shown.getChildCount() > 0);
        }));
        GlobalSearchAlbumDetail album = opened[0];
        assertEquals("Mitti Ke Geet", ((TextView) album.findViewById(R.id.header)).getText().toString());
        RecyclerView tracks = album.findViewById(R.id.mp3hindi_albumdetails_recycler);
        // Each track gives three texts, title, artist and a price line, so two tracks make six
        // entries.
        assertEquals(List.of("Kuan Kinare", "Chhaya Rathod", "MP3 ₹ 15  HD ₹ 25", "Sawan Jhoola", "Chhaya Rathod", "MP3 ₹ 15  HD ₹ 25"),
                TestHost.texts(tracks));
    }

    @Test
    public void twoLettersFetchNothingAndAQueryWithoutMatchSaysSo() {
        GlobalSearchActivity search = openSearch();
        ((EditText) search.findViewById(R.id.global_search_main)).setText("mi");
        // After 1.5 s with two letters, all three blocks are still GONE.
        TestHost.settle(1500);
        assertEquals(View.GONE, search.findViewById(R.id.songs_layout_global_search).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.album_layout_global_search).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.artist_layout_global_search).getVisibility());

        ((EditText) search.findViewById(R.id.global_search_main)).setText("zzq");
        // The wait checks for text_exit as well, since getLatestDialog may return a dialog whose
        // content is not set yet.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        Dialog empty = ShadowDialog.getLatestDialog();
        assertEquals("Search", ((TextView) empty.findViewById(R.id.dialog_header)).getText().toString());
        assertEquals("No results found for 'zzq' Please check if you have entered the correct spelling or try a different keyword.",
                ((TextView) empty.findViewById(R.id.text_exit)).getText().toString());
        // With no match, the third block stays hidden behind the dialog.
        assertEquals(View.GONE, search.findViewById(R.id.artist_layout_global_search).getVisibility());
    }
}
