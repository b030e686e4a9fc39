/*
 * Robolectric test that opens the Ghazals & Sufi genre screen against the stub backend and taps
 * letters on its song list: "P" must narrow the rows to one song, and "#" must raise a "No data
 * found" toast.
 */
package com.quavidor.musicstore.fragments;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.GajalSufiActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GajalSufiSongFragmentTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void aLetterFiltersTheSongsAndAnEmptyOneSaysNoData() {
        GajalSufiActivity ghazals = genre(0, "Ghazals & Sufi");
        RecyclerView songs = list(ghazals, GajalSufiSongFragment.class);
        // The letter filter puts a new adapter on the list rather than changing this one. Holding
        // the old adapter lets the wait below tell when the filtered rows are in place.
        RecyclerView.Adapter<?> all = songs.getAdapter();
        letter(songs, "P");
        TestHost.waitFor(() -> songs.getAdapter() != all);
        assertEquals(Arrays.asList("Purani Gali"), names(songs, R.id.mp3hindi_songlist_songname));

        letter(songs, "#");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
