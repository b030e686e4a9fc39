/*
 * Tests the Hindi album detail screen as opened from the home banner, from the landing album tabs
 * and from a direct intent. tracks() waits until the track list has an adapter and laid-out rows.
 * openFromLandingTab taps a landing tab, waits for enough album rows and opens one. The tests
 * check the album header, the price line, the track rows, and the switch between buying the whole
 * album and buying by song, which some albums hide. The last test checks the server's error for an
 * album that is not sold.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.text;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.fragments.Mp3HindiAlbumFragment;
import com.quavidor.musicstore.fragments.Mp3HindiGeetmalaFragment;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3HindiAlbumDetailTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Returns the detail screen's track list once it has rows on screen, since the tracks load
     * asynchronously.
     */
    private static RecyclerView tracks(BaseActivity detail) {
        RecyclerView list = detail.findViewById(R.id.mp3hindi_albumdetails_recycler);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    /**
     * The row must exist in the tab's list; the wait for getItemCount() > row covers a list that
     * already has rows but not yet that many.
     */
    private static Mp3HindiAlbumDetail openFromLandingTab(int tab, Class<? extends Fragment> fragment, int row) {
        Mp3HindiLandingActivity landing = Mp3HindiLandingActivityTest.landing();
        landing.findViewById(tab).performClick();
        RecyclerView albums = list(landing, fragment);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() > row);
        row(albums, row).performClick();
        return TestHost.follow();
    }

    @Test
    public void homeAlbumBannerShowsTheAlbumSoldWholeOrBySong() {
        // Album 101, opened through the home banner's quick action, is sold as a whole album by
        // default.
        Mp3HindiAlbumDetail detail = QuickActionTest.openAlbum101(DrawerFragmentTest.home());
        RecyclerView tracks = tracks(detail);
        // The currency text comes from a string resource, so the expected prices are built with
        // it.
        String rupee = detail.getString(R.string.Rs);
        assertEquals("Barsaat Ki Dhun", text(detail, R.id.mp3hindi_albumdetails_albumName));
        assertEquals("Album by Vikram Anand", text(detail, R.id.mp3hindi_albumdetails_dirName));
        // Album prices are 99 for MP3 and 149 for HD.
        assertEquals("MP3 " + rupee + " 99  |  HD " + rupee + " 149", text(detail, R.id.album_price));
        TestHost.waitFor(() -> ((ImageView) detail.findViewById(R.id.mp3hindi_albumdetails_banner)).getDrawable() != null);
        assertEquals(Arrays.asList("Pehli Boond", "Bheegi Si Shaam", "Badal Ki Chitthi", "Chhat Pe Baarish"),
                names(tracks, R.id.mp3hindi_songlist_songname));
        // The subtitle line of a track lists its artistes, separated by commas.
        View first = row(tracks, 0);
        assertEquals("Kabir Rawal, Aditi Varmani, Vikram Anand",
                ((TextView) first.findViewById(R.id.mp3hindi_songlist_moviename)).getText().toString());
        // In whole-album mode the rows have no add-to-cart; the album's buy layout is shown and
        // the label offers buying songs instead.
        assertEquals(View.GONE, first.findViewById(R.id.addtocart).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_album_layout).getVisibility());
        assertEquals(detail.getString(R.string.buy_songs), text(detail, R.id.to_buy_text));

        // Switching to by-song mode rebinds the rows, so the track list is read again.
        detail.findViewById(R.id.change_album_song_text).performClick();
        View song = row(tracks(detail), 0);
        assertEquals(View.VISIBLE, song.findViewById(R.id.addtocart).getVisibility());
        // Per-song prices are 15 for MP3 and 25 for HD.
        assertEquals("MP3 " + rupee + " 15  HD " + rupee + " 25", ((TextView) song.findViewById(R.id.song_price)).getText().toString());
        // INVISIBLE, not GONE, so the album layout keeps its space while hidden.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.add_album_layout).getVisibility());
        assertEquals(detail.getString(R.string.buy_album), text(detail, R.id.to_buy_text));
    }

    @Test
    public void anAlbumOfSongLimitTracksIsSoldOnlyBySong() {
        Mp3HindiAlbumDetail[] opened = new Mp3HindiAlbumDetail[1];
        // whileArtworkHangs runs the block while artwork loads never finish, so a true result
        // means the tracks appear without the artwork. The one-element array carries the opened
        // screen out of the lambda; row 2 of the albums tab is opened.
        assertTrue("the album shows while its artwork is still loading", TestHost.whileArtworkHangs(() -> tracks(opened[0] = openFromLandingTab(R.id.tab2_layout, Mp3HindiAlbumFragment.class, 2))));
        Mp3HindiAlbumDetail detail = opened[0];
        RecyclerView tracks = tracks(detail);
        assertEquals("Mumbai Monsoon", text(detail, R.id.mp3hindi_albumdetails_albumName));
        assertEquals(Arrays.asList("7 Baje Ki Local", "Marine Drive Nights"), names(tracks, R.id.mp3hindi_songlist_songname));
        // This album has no album/song switch and no album buy layout, so it can only be bought by
        // song.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_change_album_to_song).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.add_album_layout).getVisibility());
        // The add-to-cart pop-up for a track offers only the MP3 price, 15.
        assertEquals("MP3 " + detail.getString(R.string.Rs) + " 15", ((TextView) QuickActionTest.popupOf(row(tracks, 1)
                .findViewById(R.id.addtocart)).getContentView().findViewById(R.id.quick_action_mp3)).getText().toString());
    }

    @Test
    public void aGeetmalaAlbumHidesTheAlbumOrSongSwitch() {
        // Opens row 1 of the Geetmala tab.
        Mp3HindiAlbumDetail detail = openFromLandingTab(R.id.tab4_layout, Mp3HindiGeetmalaFragment.class, 1);
        tracks(detail);
        assertEquals("Dil Ki Raahein", text(detail, R.id.mp3hindi_albumdetails_albumName));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_change_album_to_song).getVisibility());
    }

    @Test
    public void anAlbumNoLongerSoldShowsTheServersError() {
        // The splash screen is started and followed first, so the app is set up as after launch
        // before the detail screen is opened directly.
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Mp3HindiAlbumDetail.class);
        // The backend refuses album id 199; it is requested with content type 4.
        intent.putExtra("album_id", "199");
        intent.putExtra("c_type", 4);
        Mp3HindiAlbumDetail detail = TestHost.start(intent);
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        assertEquals("This album is not available.", TestHost.dialogText(R.id.text_exit));
        // The album name stays empty when the album is refused.
        assertEquals("", text(detail, R.id.mp3hindi_albumdetails_albumName));
    }
}
