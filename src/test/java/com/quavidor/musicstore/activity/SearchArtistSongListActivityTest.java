/*
 * Tests artiste search from the Hindi MP3 landing screen. artistTab() opens the artist tab. pick()
 * opens a role's artiste dialog, ticks names and confirms, and the search button starts
 * SearchArtistSongListActivity with the chosen ids and names. On the results screen the tests read
 * the song total, the song list and a grid of artiste chips whose last cell is "Add Artiste". With
 * two artistes, tapping the second chip drops it and reloads the songs. With one left, tapping it
 * asks for confirmation. Tapping "Add Artiste" opens a role dialog that narrows the search
 * further.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.Mp3HindiArtistFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchArtistSongListActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Clicks the third tab and waits until an Mp3HindiArtistFragment has a view. The array carries
     * that view out of the lambda, and if several such fragments have views the last one found is
     * used.
     */
    public static View artistTab(Mp3HindiLandingActivity landing) {
        landing.findViewById(R.id.tab3_layout).performClick();
        final View[] tab = new View[1];
        TestHost.waitFor(() -> {
            for (Fragment each : landing.getSupportFragmentManager().getFragments()) {
                if (each instanceof Mp3HindiArtistFragment && each.getView() != null) {
                    tab[0] = each.getView();
                }
            }
            return tab[0] != null;
        });
        return tab[0];
    }

    /** Opens the role's artiste list, ticks the named artistes and confirms with Done. */
    public static void pick(View roleTile, String... names) {
        // The dialog already on record is noted so that the wait needs a new one. This matters in
        // the second test, where the role dialog is still the latest when pick() is called.
        Dialog previous = ShadowDialog.getLatestDialog();
        roleTile.performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.mp3songs_artistdialog_recycler) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView artists = dialog.findViewById(R.id.mp3songs_artistdialog_recycler);
        TestHost.waitFor(() -> artists.getChildCount() > 0);
        // Each name is matched exactly against the artist_name text across all adapter items, and
        // the first match is clicked. A name with no match is passed over without failing.
        for (String name : names) {
            for (int i = 0; i < artists.getAdapter().getItemCount(); i++) {
                View row = LanguageListActivityTest.row(artists, i);
                if (((TextView) row.findViewById(R.id.artist_name)).getText().toString().equals(name)) {
                    row.performClick();
                    break;
                }
            }
        }
        // Done is pressed even if no name matched, so the dialog always closes.
        dialog.findViewById(R.id.dialog_done).performClick();
    }

    private static List<String> songs(SearchArtistSongListActivity results) {
        return LanguageListActivityTest.names((RecyclerView) results.findViewById(R.id.songs_list_artist), R.id.mp3hindi_songlist_songname);
    }

    private static List<String> chips(SearchArtistSongListActivity results) {
        return LanguageListActivityTest.names((GridView) results.findViewById(R.id.artist_name_grid), R.id.row_grid_artistName);
    }

    private static void tapChip(SearchArtistSongListActivity results, int position) {
        GridView grid = results.findViewById(R.id.artist_name_grid);
        // performItemClick needs a view, so the adapter builds a fresh one for the position, and
        // the position also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String total(SearchArtistSongListActivity results) {
        return TestHost.text(results, R.id.total_songs);
    }

    @Test
    public void anActorAndASingerGiveTheirSongsAndAChipRemovesOne() {
        View tab = artistTab(Mp3HindiLandingActivityTest.landing());
        pick(tab.findViewById(R.id.mp3hindi_artist_ActorLL), "Kabir Rawal");
        // After each pick the role's count label shows how many artistes were ticked for it.
        assertEquals("1", ((TextView) tab.findViewById(R.id.actor_count)).getText().toString());
        pick(tab.findViewById(R.id.mp3hindi_artist_SingerLL), "Aditi Varmani");
        assertEquals("1", ((TextView) tab.findViewById(R.id.singer_count)).getText().toString());
        tab.findViewById(R.id.mp3Hindi_artist_search).performClick();

        Intent opened = TestHost.nextStarted();
        assertEquals(SearchArtistSongListActivity.class.getName(), opened.getComponent().getClassName());
        // The search string holds one entry per picked artiste joined by "|" in pick order, and
        // the names extra joins the same artistes with commas.
        assertEquals("201~1|211~8", opened.getStringExtra("search_string"));
        assertEquals("Kabir Rawal,Aditi Varmani", opened.getStringExtra("search_artist_name"));
        SearchArtistSongListActivity results = TestHost.start(opened);
        TestHost.waitFor(() -> total(results).equals("3 Songs"));
        assertEquals(Arrays.asList("Badal Ki Chitthi", "Pehli Boond", "Yaadon Ka Jharokha"), songs(results));
        assertEquals(Arrays.asList("Kabir Rawal", "Aditi Varmani", "Add Artiste"), chips(results));
        EditText filter = results.findViewById(R.id.search_song);
        // The filter applies as the text changes, without a request, and matches regardless of
        // case: "PEHLI" keeps only "Pehli Boond". Clearing it brings back all 3.
        filter.setText("PEHLI");
        assertEquals("1 Songs", total(results));
        assertEquals(Arrays.asList("Pehli Boond"), songs(results));
        filter.setText("");
        assertEquals("3 Songs", total(results));

        // Chip 1 is the singer, and dropping it leaves the actor alone, which widens the results
        // from 3 to 4 songs.
        tapChip(results, 1);
        TestHost.waitFor(() -> total(results).equals("4 Songs"));
        assertEquals(Arrays.asList("Badal Ki Chitthi", "Pehli Boond", "Safar Ka Geet", "Yaadon Ka Jharokha"), songs(results));
        assertEquals(Arrays.asList("Kabir Rawal", "Add Artiste"), chips(results));

        // With one artiste left, its chip opens a "Remove Artiste" confirmation, and nothing
        // changes until it is answered, so the total stays at 4.
        tapChip(results, 0);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header) != null);
        assertEquals("Remove Artiste", TestHost.dialogText(R.id.dialog_header));
        assertEquals("Remove this artiste from the search?", TestHost.dialogText(R.id.text_exit));
        assertEquals("4 Songs", total(results));
    }

    @Test
    public void addingAComposerOnTheResultsNarrowsThem() {
        View tab = artistTab(Mp3HindiLandingActivityTest.landing());
        pick(tab.findViewById(R.id.mp3hindi_artist_ActorLL), "Kabir Rawal");
        tab.findViewById(R.id.mp3Hindi_artist_search).performClick();
        SearchArtistSongListActivity results = TestHost.follow();
        TestHost.waitFor(() -> total(results).equals("4 Songs"));

        // Here chip 1 is "Add Artiste". Its role dialog already counts the actor chosen on the
        // landing screen.
        tapChip(results, 1);
        Dialog roles = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) roles.findViewById(R.id.actor_count)).getText().toString());
        pick(roles.findViewById(R.id.artist_list_dialog_musicLL), "Tara Bhowmik");
        assertEquals("1", ((TextView) roles.findViewById(R.id.composer_count)).getText().toString());
        roles.findViewById(R.id.artist_list_dialog_search).performClick();
        // Adding a composer narrows the actor's 4 songs to the 2 that match both.
        TestHost.waitFor(() -> total(results).equals("2 Songs"));
        assertEquals(Arrays.asList("Safar Ka Geet", "Yaadon Ka Jharokha"), songs(results));
        assertEquals(Arrays.asList("Kabir Rawal", "Tara Bhowmik", "Add Artiste"), chips(results));
    }
}
