/*
 * Robolectric tests of the Hindi album landing screen reached from the album section's genre
 * choice. They read the album fragment's list with helpers shared from LanguageListActivityTest.
 * They check which albums can be bought whole and at what MP3 and HD price, and that tapping a row
 * opens the album detail with buy-album extras. They also check that a letter filter narrows the
 * list or reports that nothing matched.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.BuyAnyAlbum_AlbumFragment;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuyAnyAlbumHindiLandingTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void listsHindiAlbumsToBuyWholeAndOpensOne() {
        // The first argument, 1, selects the album section used throughout these listing tests,
        // with "Hindi Films" as its genre.
        BuyAnyAlbumHindiLanding landing = genre(1, "Hindi Films");
        assertEquals("Hindi Films", LanguageListActivityTest.header(landing));
        RecyclerView albums = list(landing, BuyAnyAlbum_AlbumFragment.class);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Mumbai Monsoon", "Purani Yaadein"),
                names(albums, R.id.mp3hindi_albumlist_albumname));
        // Row 1 offers a whole-album add control; row 2 does not, so its control is GONE.
        assertEquals(View.VISIBLE, row(albums, 1).findViewById(R.id.album_addtocart).getVisibility());
        assertEquals(View.GONE, row(albums, 2).findViewById(R.id.album_addtocart).getVisibility());

        // The row's add control opens a quick-action popup with one price per quality; the rupee
        // sign is read from the app's string resource so the expected text matches it exactly.
        PopupWindow popup = QuickActionTest.popupOf(row(albums, 0).findViewById(R.id.album_addtocart));
        String rupee = landing.getString(R.string.Rs);
        assertEquals("MP3 " + rupee + " 99", ((TextView) popup.getContentView().findViewById(R.id.quick_action_mp3)).getText().toString());
        assertEquals("HD " + rupee + " 149", ((TextView) popup.getContentView().findViewById(R.id.quick_action_hd)).getText().toString());
        // The popup is closed before the row tap that follows.
        popup.dismiss();

        row(albums, 1).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        // The second album has id 102; c_type 4 and from "buy_album" are the extras this section
        // passes to the detail screen.
        assertEquals("102", detail.getStringExtra("album_id"));
        assertEquals(4, detail.getIntExtra("c_type", 0));
        assertEquals("buy_album", detail.getStringExtra("from"));
    }

    @Test
    public void aLetterNarrowsTheAlbumsOrFindsNone() {
        RecyclerView albums = list(genre(1, "Hindi Films"), BuyAnyAlbum_AlbumFragment.class);
        // Filtering by "P" leaves only Purani Yaadein; the wait is on the adapter count because
        // the filtered list arrives after a backend reply.
        letter(albums, "P");
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Purani Yaadein"), names(albums, R.id.mp3hindi_albumlist_albumname));
        letter(albums, "Z");
        // "Z" matches no album, and the screen reports that with a "No data found" toast.
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
