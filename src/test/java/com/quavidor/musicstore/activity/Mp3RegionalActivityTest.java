/*
 * Robolectric tests for the regional films screen, reached by choosing the first language under
 * "Regional Films". The bengali helper opens that screen. Each test then switches tabs by clicking
 * their layouts and checks the songs, albums and artistes lists, the intents their rows start, and
 * the letter filter. The shared helpers from LanguageListActivityTest read rows and names.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.addToCartReachesTheHost;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.header;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.RegionalArtistfragment;
import com.quavidor.musicstore.fragments.RegionalMoviesAlbumFragment;
import com.quavidor.musicstore.fragments.RegionalMp3SongFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3RegionalActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Opens the genre list, waits until the languages have arrived from the backend, taps the
     * first language (Bengali), and returns the activity that tap starts.
     */
    private static Mp3RegionalActivity bengali() {
        LanguageListActivity languages = genre(0, "Regional Films");
        RecyclerView rows = languages.findViewById(R.id.languagelist_recycler_view);
        // The adapter stays null until the language list is loaded, so the row cannot be clicked
        // earlier.
        TestHost.waitFor(() -> rows.getAdapter() != null);
        row(rows, 0).performClick();
        return TestHost.follow();
    }

    @Test
    public void aLanguageShowsItsSongsAlbumsAndArtistes() {
        Mp3RegionalActivity regional = bengali();
        assertEquals("Bengali", header(regional));
        RecyclerView songs = list(regional, RegionalMp3SongFragment.class);
        assertEquals(Arrays.asList("Borshar Chithi", "Gangar Dhare", "Trammer Gaan"), names(songs, R.id.mp3hindi_songlist_songname));
        // The add-to-cart control on the first song row must reach the host.
        addToCartReachesTheHost(row(songs, 0));

        regional.findViewById(R.id.tab2_layout).performClick();
        RecyclerView albums = list(regional, RegionalMoviesAlbumFragment.class);
        assertEquals(Arrays.asList("Kolkatar Golpo"), names(albums, R.id.mp3hindi_albumlist_albumname));
        row(albums, 0).performClick();
        Intent detail = TestHost.nextStarted();
        // An album row opens the regional album detail, carrying id 111, the source "regional",
        // the language name and content type 1.
        assertEquals(RegionalMp3AlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("111", detail.getStringExtra("album_id"));
        assertEquals("regional", detail.getStringExtra("from"));
        assertEquals("Bengali", detail.getStringExtra("languagename"));
        assertEquals(1, detail.getIntExtra("c_type", 0));

        regional.findViewById(R.id.tab3_layout).performClick();
        RecyclerView artistes = list(regional, RegionalArtistfragment.class);
        // Artiste rows reuse the classical Hindustani layout ids, and tapping one opens the
        // classical song detail with the artiste id and the language as its header.
        assertEquals(Arrays.asList("Sourav Mitra", "Tara Bhowmik"), names(artistes, R.id.classhindustani_artist_albumname));
        row(artistes, 1).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("222", artiste.getStringExtra("artist_id"));
        assertEquals("Bengali", artiste.getStringExtra("header"));
    }

    /**
     * Moves from the first tab to the third and back, and then to the third again. Each tab must
     * still hold its rows, 3 songs and 2 artistes, after the other tab was shown.
     */
    @Test
    public void aTabStillShowsItsRowsWhenTheUserComesBackFromTwoTabsAway() {
        Mp3RegionalActivity regional = bengali();
        list(regional, RegionalMp3SongFragment.class);
        regional.findViewById(R.id.tab3_layout).performClick();
        list(regional, RegionalArtistfragment.class);
        regional.findViewById(R.id.tab1_layout).performClick();
        assertEquals(3, list(regional, RegionalMp3SongFragment.class).getAdapter().getItemCount());
        regional.findViewById(R.id.tab3_layout).performClick();
        assertEquals(2, list(regional, RegionalArtistfragment.class).getAdapter().getItemCount());
    }

    @Test
    public void aLetterFiltersTheSongsAndAnEmptyOneSaysNoData() {
        Mp3RegionalActivity regional = bengali();
        RecyclerView songs = list(regional, RegionalMp3SongFragment.class);
        // Keeps the unfiltered adapter: the filter installs a new adapter, so a different instance
        // marks that the filtered rows are in place.
        RecyclerView.Adapter<?> all = songs.getAdapter();
        letter(songs, "G");
        TestHost.waitFor(() -> songs.getAdapter() != all);
        assertEquals(Arrays.asList("Gangar Dhare"), names(songs, R.id.mp3hindi_songlist_songname));

        // No Bengali song starts with A, so the filter shows the no-data toast.
        letter(songs, "A");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
