package com.quavidor.musicstore.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivityTest;
import com.quavidor.musicstore.activity.SearchArtistSongListActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3HindiArtistFragmentTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static List<String> names(RecyclerView artists) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < artists.getAdapter().getItemCount(); i++) {
            names.add(((TextView) Mp3HindiLandingActivityTest.row(artists, i).findViewById(R.id.artist_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void popularAllALetterAndTheSearchBoxListTheRolesArtistes() {
        View tab = SearchArtistSongListActivityTest.artistTab(Mp3HindiLandingActivityTest.landing());
        tab.findViewById(R.id.mp3hindi_artist_musicLL).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mp3songs_artistdialog_recycler) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Music Directors", ((TextView) dialog.findViewById(R.id.artistdialog_header)).getText().toString());
        RecyclerView artists = dialog.findViewById(R.id.mp3songs_artistdialog_recycler);
        TestHost.waitFor(() -> artists.getChildCount() > 0);
        assertEquals(Arrays.asList("Vikram Anand", "Tara Bhowmik"), names(artists));

        dialog.findViewById(R.id.artist_dialog_alltext).performClick();
        TestHost.waitFor(() -> names(artists).equals(Arrays.asList("Tara Bhowmik", "Vikram Anand")));
        ListView letters = dialog.findViewById(R.id.mp3_landing_list);
        assertEquals(View.VISIBLE, letters.getVisibility());
        letters.performItemClick(letters.getAdapter().getView(21, null, letters), 21, 21);
        TestHost.waitFor(() -> names(artists).equals(Arrays.asList("Vikram Anand")));

        ((EditText) dialog.findViewById(R.id.search_artist_song)).setText("tara");
        TestHost.waitFor(() -> names(artists).equals(Arrays.asList("Tara Bhowmik")));
        Mp3HindiLandingActivityTest.row(artists, 0).performClick();
        dialog.findViewById(R.id.dialog_done).performClick();
        assertEquals("1", ((TextView) tab.findViewById(R.id.composer_count)).getText().toString());
        tab.findViewById(R.id.mp3Hindi_artist_search).performClick();
        assertEquals("222~2", TestHost.nextStarted().getStringExtra("search_string"));
    }
}
