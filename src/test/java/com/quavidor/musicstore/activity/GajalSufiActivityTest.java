/*
 * Tests the Ghazals & Sufi genre screen across its three tabs, using helpers from
 * LanguageListActivityTest. genre opens the screen, list returns the RecyclerView of a given
 * fragment class, names reads one text id from every row, and row picks a row. The songs tab is
 * checked for its names and add-to-cart. The albums tab opens an album detail, and the artistes
 * tab opens an artiste's song list. Each click's started intent is checked for its target class
 * and extras.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.addToCartReachesTheHost;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.header;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.GajalSufiAlbumFragment;
import com.quavidor.musicstore.fragments.GajalSufiArtisteFragment;
import com.quavidor.musicstore.fragments.GajalSufiSongFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GajalSufiActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void ghazalsShowTheirSongsAlbumsAndArtistes() {
        GajalSufiActivity ghazals = genre(0, "Ghazals & Sufi");
        assertEquals("Ghazals & Sufi", header(ghazals));
        // The song names come back sorted alphabetically, as the tab shows them.
        RecyclerView songs = list(ghazals, GajalSufiSongFragment.class);
        assertEquals(Arrays.asList("Chaand Ki Tanhai", "Dargah Ki Roshni", "Ishq Ki Dhoop", "Khat Jo Likha", "Purani Gali"),
                names(songs, R.id.mp3hindi_songlist_songname));
        // The third song's add-to-cart must reach the host, as the shared helper checks.
        addToCartReachesTheHost(row(songs, 2));

        // Tapping tab2 swaps in the album fragment, and list then finds that fragment's
        // RecyclerView.
        ghazals.findViewById(R.id.tab2_layout).performClick();
        RecyclerView albums = list(ghazals, GajalSufiAlbumFragment.class);
        assertEquals(Arrays.asList("Shaam-e-Ghazal", "Sufi Raaste"), names(albums, R.id.mp3hindi_albumlist_albumname));
        row(albums, 1).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(RegionalMp3AlbumDetail.class.getName(), detail.getComponent().getClassName());
        // The second album carries id "132", and "from" names the genre key "gajal_sufi" rather
        // than the album name.
        assertEquals("132", detail.getStringExtra("album_id"));
        assertEquals("gajal_sufi", detail.getStringExtra("from"));

        ghazals.findViewById(R.id.tab3_layout).performClick();
        RecyclerView artistes = list(ghazals, GajalSufiArtisteFragment.class);
        assertEquals(Arrays.asList("Salim Jafri", "Zoya Mirza"), names(artistes, R.id.classhindustani_artist_albumname));
        // Artiste rows open the same detail class the classical screens use.
        row(artistes, 0).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("241", artiste.getStringExtra("artist_id"));
        // The header passed on is the genre title, not the artiste's name.
        assertEquals("Ghazals & Sufi", artiste.getStringExtra("header"));
    }
}
