/*
 * Drives the Hindi film search screen from the Hindi landing page against the stub backend. It
 * checks what each query shows and where each result leads. Every test opens search through
 * search(), types into the search box and waits for the result sections to change, since results
 * arrive asynchronously. Result rows and "view all" links are then tapped and the started intents
 * are checked for target screen and extras. Some of those intents are then opened with
 * TestHost.start or follow, to check the screen they lead to.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.Mp3HindiAlbumFragment;
import com.quavidor.musicstore.fragments.Mp3HindiSongFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HindiFilmsSearchActivityTest {

    @Before
    public void setUp() {
        // Each test needs the stub backend running before any screen loads; the returned handle is
        // not kept because no test here reads its state.
        TestHost.backend();
    }

    /**
     * Reaches search the way a user does, by tapping the global search control on the landing
     * screen, then takes the screen that tap opened.
     */
    private static HindiFilmsSearchActivity search() {
        Mp3HindiLandingActivity landing = Mp3HindiLandingActivityTest.landing();
        landing.findViewById(R.id.global_search).performClick();
        return TestHost.follow();
    }

    @Test
    public void findsSongsAndAlbumsAndViewAllShowsThemInTheLanding() {
        HindiFilmsSearchActivity search = search();
        ((EditText) search.findViewById(R.id.hindi_search_text)).setText("dil");
        // The sections stay hidden until results come back, so the test waits for the songs
        // section instead of asserting right after setText.
        TestHost.waitFor(() -> search.findViewById(R.id.hindi_search_songs_layout).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Ek Adhoori Kahani", "Raahein Nayi", "Safar Ka Geet"),
                names((ListView) search.findViewById(R.id.hindi_search_songs_list), R.id.mp3hindi_songlist_songname));
        ListView albums = search.findViewById(R.id.hindi_search_album_list);
        assertEquals(Arrays.asList("Dil Ki Raahein"), names(albums, R.id.mp3hindi_albumlist_albumname));
        // "dil" matches three songs and one album but no artiste, so the artiste section stays
        // gone.
        assertEquals(View.GONE, search.findViewById(R.id.hindi_search_artist_layout).getVisibility());

        search.findViewById(R.id.hindi_search_songs_view_all).performClick();
        // nextStarted reads the intent without opening it, so its extras can be checked before
        // start opens it.
        Intent viewAll = TestHost.nextStarted();
        assertEquals(Mp3HindiLandingActivity.class.getName(), viewAll.getComponent().getClassName());
        // The landing screen is told it comes from search and is given the query, and it then
        // lists exactly the three matching songs.
        assertEquals("search", viewAll.getStringExtra("coming_from"));
        assertEquals("dil", viewAll.getStringExtra("search_text"));
        Mp3HindiLandingActivity songs = TestHost.start(viewAll);
        RecyclerView songList = list(songs, Mp3HindiSongFragment.class);
        TestHost.waitFor(() -> songList.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Ek Adhoori Kahani", "Raahein Nayi", "Safar Ka Geet"), names(songList, R.id.mp3hindi_songlist_songname));
        // In this search mode the A-Z strip beside the song list is hidden.
        assertEquals(View.GONE, ((View) songList.getParent()).findViewById(R.id.mp3_landing_list).getVisibility());

        search.findViewById(R.id.hindi_search_album_view_all).performClick();
        // Album "view all" opens the landing on its album tab, as the visible tab2 selector shows.
        Mp3HindiLandingActivity albumTab = TestHost.follow();
        RecyclerView albumList = list(albumTab, Mp3HindiAlbumFragment.class);
        TestHost.waitFor(() -> albumList.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dil Ki Raahein"), names(albumList, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, albumTab.findViewById(R.id.tab2_selector).getVisibility());

        // The row is built by the search list's adapter with no recycled view and clicked
        // directly, so the row itself must carry the click handler.
        albums.getAdapter().getView(0, null, albums).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        // Tapping "Dil Ki Raahein" opens its detail screen with album id 102.
        assertEquals("102", detail.getStringExtra("album_id"));
    }

    @Test
    public void anArtisteFoundOpensTheirSongs() {
        HindiFilmsSearchActivity search = search();
        ((EditText) search.findViewById(R.id.hindi_search_text)).setText("kabir");
        // "kabir" matches an artiste only, so this waits on the artiste section and then checks
        // that the album section is gone.
        TestHost.waitFor(() -> search.findViewById(R.id.hindi_search_artist_layout).getVisibility() == View.VISIBLE);
        ListView artists = search.findViewById(R.id.hindi_search_artist_list);
        View kabir = artists.getAdapter().getView(0, null, artists);
        assertEquals(Arrays.asList("Kabir Rawal"), TestHost.texts(kabir));
        assertEquals(View.GONE, search.findViewById(R.id.hindi_search_album_layout).getVisibility());
        kabir.performClick();
        Intent artist = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artist.getComponent().getClassName());
        assertEquals("201", artist.getStringExtra("artist_id"));
        // The artiste's own name is passed as the detail screen's header.
        assertEquals("Kabir Rawal", artist.getStringExtra("header"));
    }

    @Test
    public void shortOrUnmatchedTextFindsNothing() {
        HindiFilmsSearchActivity search = search();
        EditText box = search.findViewById(R.id.hindi_search_text);
        box.setText("dil");
        TestHost.waitFor(() -> search.findViewById(R.id.hindi_search_songs_layout).getVisibility() == View.VISIBLE);
        // Two letters are too short to search: both sections are checked as hidden right after
        // setText with no wait, so the hiding happens during the text change.
        box.setText("di");
        assertEquals(View.GONE, search.findViewById(R.id.hindi_search_songs_layout).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.hindi_search_album_layout).getVisibility());

        // A word with no matches brings up a dialog headed "Search" while the sections stay
        // hidden; the wait also needs the header view so dialogText has something to read.
        box.setText("qawwali");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header) != null);
        assertEquals("Search", TestHost.dialogText(R.id.dialog_header));
        assertEquals(View.GONE, search.findViewById(R.id.hindi_search_songs_layout).getVisibility());
    }
}
