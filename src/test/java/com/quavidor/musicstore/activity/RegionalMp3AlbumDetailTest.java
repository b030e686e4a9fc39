/*
 * Checks the regional album detail screen reached from the Ghazals & Sufi genre listing. open()
 * walks from the listing to the album at a given row and returns once its tracks have bound. The
 * first test checks the header, album name, artist line and combined price. It also checks that
 * tracks carry no per-track cart button while the album can be bought whole. The second test
 * covers an album sold only song by song, where the album-level buttons are gone.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.text;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RegionalMp3AlbumDetailTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Waits until the adapter holds more than row items before clicking, since the listing fills
     * in after the screen opens. It returns only after the track list has at least one child, so
     * callers can read rows straight away.
     */
    private static RegionalMp3AlbumDetail open(int row) {
        BuyAnyAlbumListing listing = genre(1, "Ghazals & Sufi");
        RecyclerView albums = listing.findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > row);
        row(albums, row).performClick();
        RegionalMp3AlbumDetail detail = TestHost.follow();
        RecyclerView tracks = detail.findViewById(R.id.mp3hindi_albumdetails_recycler);
        TestHost.waitFor(() -> tracks.getAdapter() != null && tracks.getChildCount() > 0);
        return detail;
    }

    @Test
    public void ghazalAlbumShowsItsHeaderAndTracksSoldWhole() {
        // A one-element array lets the lambda hand the opened screen back out, because a lambda
        // may only capture effectively final locals.
        RegionalMp3AlbumDetail[] opened = new RegionalMp3AlbumDetail[1];
        // The whole of open(), tracks included, must finish while artwork is held back, so loading
        // images must not block showing the album.
        assertTrue("the album shows while its artwork is still loading", TestHost.whileArtworkHangs(() -> opened[0] = open(0)));
        RegionalMp3AlbumDetail detail = opened[0];
        // The currency symbol is taken from the app's own R.string.Rs resource, so the expected
        // price text matches whatever that resource holds.
        String rupee = detail.getString(R.string.Rs);
        assertEquals("Ghazals & Sufi", text(detail, R.id.header));
        assertEquals("Shaam-e-Ghazal", text(detail, R.id.mp3hindi_albumdetails_albumName));
        assertEquals("Album by Salim Jafri", text(detail, R.id.mp3hindi_albumdetails_dirName));
        // The price line joins both formats with two spaces either side of the bar, for example
        // MP3 79 and HD 119 for this album.
        assertEquals("MP3 " + rupee + " 79  |  HD " + rupee + " 119", text(detail, R.id.album_price));
        RecyclerView tracks = detail.findViewById(R.id.mp3hindi_albumdetails_recycler);
        assertEquals(Arrays.asList("Chaand Ki Tanhai", "Khat Jo Likha", "Purani Gali"), names(tracks, R.id.mp3hindi_songlist_songname));
        // In a whole-album listing the per-track addtocart button is GONE, while the add-album and
        // change-to-song controls show.
        assertEquals(View.GONE, row(tracks, 0).findViewById(R.id.addtocart).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_album_layout).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_change_album_to_song).getVisibility());
    }

    @Test
    public void anAlbumOfSongLimitTracksIsSoldOnlyBySong() {
        // Row 1 of the same listing is the album whose tracks are sold only one by one.
        RegionalMp3AlbumDetail detail = open(1);
        RecyclerView tracks = detail.findViewById(R.id.mp3hindi_albumdetails_recycler);
        assertEquals("Sufi Raaste", text(detail, R.id.mp3hindi_albumdetails_albumName));
        assertEquals(View.VISIBLE, row(tracks, 0).findViewById(R.id.addtocart).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.add_album_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_change_album_to_song).getVisibility());
    }
}
