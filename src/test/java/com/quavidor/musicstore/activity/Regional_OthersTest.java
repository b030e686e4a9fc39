/*
 * Follows the Regional Films genre to the Bengali non-film row and checks the Regional_Others
 * screen it opens. The first test checks the song URL and language id in the intent, the header,
 * the songs listed and that adding one reaches the host. The second test taps letters to filter
 * the list. A letter with matches installs a new adapter; one with none shows the "No data found"
 * toast.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.addToCartReachesTheHost;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.header;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Regional_OthersTest {

    /**
     * The stub backend's base URL, needed to build the exact song request URL the screen is
     * expected to carry.
     */
    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    /** From the app's start: Regional Films, then the Bengali non-film row after the film languages. */
    private static Regional_Others bengaliNonFilm() {
        // The language order is asserted before clicking so that position 4 is known to be the
        // Bengali non-film row and not a film language.
        LanguageListActivity languages = LanguageListActivityTest.genre(0, "Regional Films");
        RecyclerView rows = languages.findViewById(R.id.languagelist_recycler_view);
        TestHost.waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("Bengali", "Marathi", "Tamil", "Punjabi", "Bengali Non-Film"), names(rows, R.id.category_row_name));
        row(rows, 4).performClick();
        return TestHost.follow();
    }

    private static RecyclerView songs(Regional_Others others) {
        RecyclerView songs = others.findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> songs.getAdapter() != null);
        return songs;
    }

    @Test
    public void aLanguagesNonFilmRowListsItsSongs() {
        Regional_Others others = bengaliNonFilm();
        // The lang query parameter is 2, the same value passed separately as the languageid extra.
        assertEquals(base + "song?d_type=11&c_type=1&song_type=1&lang=2", others.getIntent().getStringExtra("url"));
        assertEquals(2, others.getIntent().getIntExtra("languageid", 0));
        assertEquals("Others", header(others));
        RecyclerView songs = songs(others);
        assertEquals(Arrays.asList("Ektara Gaan", "Shohorer Alo"), names(songs, R.id.mp3hindi_songlist_songname));
        // Row 1, "Shohorer Alo", is used for the add-to-cart check.
        addToCartReachesTheHost(row(songs, 1));
    }

    @Test
    public void aLetterFiltersTheSongsAndAnEmptyOneSaysNoData() {
        Regional_Others others = bengaliNonFilm();
        RecyclerView songs = songs(others);
        // The adapter from before filtering is kept so the wait can tell when filtering has put a
        // new adapter in place.
        RecyclerView.Adapter<?> all = songs.getAdapter();
        letter(songs, "S");
        TestHost.waitFor(() -> songs.getAdapter() != all);
        assertEquals(Arrays.asList("Shohorer Alo"), names(songs, R.id.mp3hindi_songlist_songname));

        // No song here starts with "A", so the screen answers with a toast instead of a list.
        letter(songs, "A");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
