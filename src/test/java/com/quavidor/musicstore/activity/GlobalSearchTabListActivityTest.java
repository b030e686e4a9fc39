/*
 * Tests the "view all" lists opened from global search. viewAll taps the view-all of the block
 * whose header text matches, and list waits until a RecyclerView has rows. The songs list shows
 * QuavidorConstants.LIMIT items first, grows when scrolled to its end, and stops at 21 with a
 * NO_DATA toast. In the player test, the shared seek bar and play icons follow play, switching
 * songs, pause and resume. The static IS_PLAYING and IS_PAUSED flags are reset afterwards for
 * later tests. Album and artiste rows open their detail screens.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.services.PlayerServiceTest.icon;
import static com.quavidor.musicstore.services.PlayerServiceTest.playIcon;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.services.PlayerServiceTest;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTabListActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** Taps the "view all" of the result block with this header. */
    private static GlobalSearchTabListActivity viewAll(GlobalSearchActivity search, String header) {
        // Each pair maps a block's header id to its view-all id; the headers are matched by text
        // because the block ids do not say which content a block holds.
        int[][] blocks = {{R.id.header_text_first_global, R.id.songs_view_all},
                {R.id.header_text_second_global, R.id.album_view_all}, {R.id.header_text_third_global, R.id.artistes_view_all}};
        for (int[] block : blocks) {
            // If no header matches, nothing is clicked.
            if (((TextView) search.findViewById(block[0])).getText().toString().equals(header)) {
                search.findViewById(block[1]).performClick();
            }
        }
        return TestHost.follow();
    }

    private static RecyclerView list(GlobalSearchTabListActivity tab, int id) {
        // The id is checked for null first, since the list may not be inflated when the wait
        // starts.
        TestHost.waitFor(() -> tab.findViewById(id) != null && ((RecyclerView) tab.findViewById(id)).getChildCount() > 0);
        return tab.findViewById(id);
    }

    @Test
    public void songsViewAllListsEverySongPageByPage() {
        GlobalSearchActivity search = GlobalSearchActivityTest.openSearch();
        GlobalSearchActivityTest.type(search, "and");
        GlobalSearchTabListActivity tab = viewAll(search, "Songs");

        assertEquals("Songs", ((TextView) tab.findViewById(R.id.header)).getText().toString());
        RecyclerView songs = list(tab, R.id.global_songs_recycler_view);
        assertEquals(List.of("7 Baje Ki Local", "Mumbai Monsoon"), TestHost.texts(songs.getChildAt(0)));
        // The first page holds exactly LIMIT songs, before any scrolling.
        assertEquals(QuavidorConstants.LIMIT, songs.getAdapter().getItemCount());
        LanguageListActivityTest.addToCartReachesTheHost(songs.getChildAt(0));

        // Scrolling repeats until adapter position 20, the 21st song, has a view holder, which
        // needs a second page to have loaded.
        TestHost.waitFor(() -> {
            scrollDown(songs);
            return songs.findViewHolderForAdapterPosition(20) != null;
        });
        assertEquals(List.of("Yaman Sandhya", "Raag Rang"), TestHost.texts(songs.findViewHolderForAdapterPosition(20).itemView));
        // Further scrolls ask for another page, and the NO_DATA toast shows that the request came
        // back empty.
        TestHost.waitFor(() -> {
            scrollDown(songs);
            return QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast());
        });
        // The empty reply adds nothing, so the count stays at 21.
        assertEquals(21, songs.getAdapter().getItemCount());
    }

    @Test
    public void aSecondSongStartsWhileTheFirstPlaysThenPausesAndResumes() throws Exception {
        GlobalSearchActivity search = GlobalSearchActivityTest.openSearch();
        GlobalSearchActivityTest.type(search, "and");
        GlobalSearchTabListActivity tab = viewAll(search, "Songs");
        RecyclerView songs = list(tab, R.id.global_songs_recycler_view);
        CircularSeekBar bar = tab.findViewById(R.id.seek_bar);
        PlayerServiceTest.bindPlayer();
        for (int row = 0; row < 2; row++) {
            // Each play icon holds its song in a tag under R.string.data; that song's isrc and id
            // tell hostStream what to serve.
            MP3HindiSongListPojo song = (MP3HindiSongListPojo) playIcon(songs, row).getTag(R.string.data);
            PlayerServiceTest.hostStream(tab, song.getIsrc(), song.getId());
        }
        try {
            playIcon(songs, 0).performClick();
            // Progress above 500 shows the first song playing; after the switch, progress between
            // 0 and 500 shows the bar restarted for the second song.
            TestHost.waitFor(() -> bar.getProgress() > 500);
            playIcon(songs, 1).performClick();
            TestHost.waitFor(() -> bar.getProgress() > 0 && bar.getProgress() < 500);
            // Only the playing row shows the pause icon.
            assertEquals(List.of(R.mipmap.play_icon, R.mipmap.pause_icon), List.of(icon(songs, 0), icon(songs, 1)));

            playIcon(songs, 1).performClick();
            // The first settle lets the pause take effect; progress that does not change over a
            // further 500 ms, with delta 0, shows playback stopped.
            TestHost.settle(300);
            float paused = bar.getProgress();
            TestHost.settle(500);
            assertEquals(paused, bar.getProgress(), 0);
            assertEquals(List.of(R.mipmap.play_icon, R.mipmap.play_icon), List.of(icon(songs, 0), icon(songs, 1)));

            playIcon(songs, 1).performClick();
            // Resuming continues from the paused point, so progress must pass paused + 300 rather
            // than restart from 0.
            TestHost.waitFor(() -> bar.getProgress() > paused + 300);
            assertEquals(List.of(R.mipmap.play_icon, R.mipmap.pause_icon), List.of(icon(songs, 0), icon(songs, 1)));
        } finally {
            // The flags are static, so they are cleared in finally so that a failed assertion does
            // not leave later tests seeing a song playing.
            QuavidorConstants.IS_PLAYING = false;
            QuavidorConstants.IS_PAUSED = false;
        }
    }

    /** A downward scroll to the end, as a finger makes it (from a little above, so it always moves). */
    private static void scrollDown(RecyclerView list) {
        // The upward 300 first makes sure the 3000 downward scroll always moves, even when the
        // list already sits at its end, so each call produces a scroll.
        list.scrollBy(0, -300);
        list.scrollBy(0, 3000);
    }

    @Test
    public void albumsAndArtistesViewAllOpenTheTappedOne() {
        GlobalSearchActivity search = GlobalSearchActivityTest.openSearch();
        GlobalSearchActivityTest.type(search, "mit");

        GlobalSearchTabListActivity albums = viewAll(search, "Albums");
        assertEquals("Albums", ((TextView) albums.findViewById(R.id.header)).getText().toString());
        RecyclerView albumList = list(albums, R.id.global_albums_recycler_view);
        // The album row gives its name, then its track count in brackets.
        assertEquals(List.of("Mitti Ke Geet", "(2 Tracks)"), TestHost.texts(albumList));
        albumList.getChildAt(0).performClick();
        Intent album = TestHost.nextStarted();
        assertEquals(GlobalSearchAlbumDetail.class.getName(), album.getComponent().getClassName());
        assertEquals("171", album.getStringExtra("album_id"));
        // For search albums, "from" carries the album's name, unlike the genre screens' keys.
        assertEquals("Mitti Ke Geet", album.getStringExtra("from"));

        // The same search screen serves both view-alls, since starting the album detail did not
        // replace it.
        GlobalSearchTabListActivity artistes = viewAll(search, "Artistes");
        RecyclerView artisteList = list(artistes, R.id.global_artistes_recycler_view);
        // The artiste row gives the name, then a song count.
        assertEquals(List.of("Sourav Mitra", "5 Songs"), TestHost.texts(artisteList));
        artisteList.getChildAt(0).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("214", artiste.getStringExtra("artist_id"));
        assertEquals("Sourav Mitra", artiste.getStringExtra("header"));
    }
}
