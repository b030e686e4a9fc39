/*
 * Drives the artist tab of the MP3 Hindi landing screen against the stub backend. The first test
 * opens the music-director dialog and follows its list through four states: the first listing,
 * All, a letter, then typed text. Each step waits on the rendered names, because the list only
 * changes after the backend answers. The second test picks an actor, taps search and expects the
 * "Search Artiste" dialog with the configured text and no new screen.
 */
package com.quavidor.musicstore.fragments;

import static com.quavidor.musicstore.TestHost.dialogText;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivityTest;
import com.quavidor.musicstore.activity.SearchArtistSongListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3HindiArtistFragmentTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void popularAllALetterAndTheSearchBoxListTheRolesArtistes() {
        View tab = SearchArtistSongListActivityTest.artistTab(Mp3HindiLandingActivityTest.landing());
        tab.findViewById(R.id.mp3hindi_artist_musicLL).performClick();
        // The dialog and its recycler appear asynchronously, so both must exist before the test
        // reads from them.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mp3songs_artistdialog_recycler) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Music Directors", ((TextView) dialog.findViewById(R.id.artistdialog_header)).getText().toString());
        RecyclerView artists = dialog.findViewById(R.id.mp3songs_artistdialog_recycler);
        TestHost.waitFor(() -> artists.getChildCount() > 0);
        // The first listing puts Vikram Anand ahead of Tara Bhowmik. After All the two names come
        // in alphabetical order instead.
        assertEquals(Arrays.asList("Vikram Anand", "Tara Bhowmik"), names(artists, R.id.artist_name));

        dialog.findViewById(R.id.artist_dialog_alltext).performClick();
        TestHost.waitFor(() -> names(artists, R.id.artist_name).equals(Arrays.asList("Tara Bhowmik", "Vikram Anand")));
        ListView letters = dialog.findViewById(R.id.mp3_landing_list);
        assertEquals(View.VISIBLE, letters.getVisibility());
        // Passing a null convert view makes the adapter build a fresh row for the click. Position
        // 21 of the letter list is expected to leave only Vikram Anand.
        letters.performItemClick(letters.getAdapter().getView(21, null, letters), 21, 21);
        TestHost.waitFor(() -> names(artists, R.id.artist_name).equals(Arrays.asList("Vikram Anand")));

        ((EditText) dialog.findViewById(R.id.search_artist_song)).setText("tara");
        TestHost.waitFor(() -> names(artists, R.id.artist_name).equals(Arrays.asList("Tara Bhowmik")));
    }

    @Test
    public void searchingWithNoArtistePickedAsksForOne() {
        Mp3HindiLandingActivity landing = Mp3HindiLandingActivityTest.landing();
        View tab = SearchArtistSongListActivityTest.artistTab(landing);
        SearchArtistSongListActivityTest.pick(tab.findViewById(R.id.mp3hindi_artist_ActorLL), "Kabir Rawal", "Kabir Rawal");
        assertEquals(View.GONE, tab.findViewById(R.id.actor_count).getVisibility());
        tab.findViewById(R.id.mp3Hindi_artist_search).performClick();
        assertEquals("Search Artiste", dialogText(R.id.dialog_header));
        assertEquals(landing.getAppConfigJson().getArtist_search(), dialogText(R.id.text_exit));
        assertNull(TestHost.nextStarted());
    }
}
