/*
 * Robolectric tests of the album listing used for album genres other than Hindi Films and for a
 * single regional language. A listing opened straight from a genre passes no language name to the
 * album detail. A listing opened from the language list carries the chosen language into its
 * header and the detail intent. Filtering by a letter with no match empties the list and shows "No
 * data found".
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.header;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuyAnyAlbumListingTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Albums arrive from the backend after the screen opens, so this waits for an adapter and at
     * least one built row before returning the list.
     */
    private static RecyclerView albums(BuyAnyAlbumListing listing) {
        RecyclerView list = listing.findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void ghazalAlbumsOpenInTheRegionalDetail() {
        BuyAnyAlbumListing listing = genre(1, "Ghazals & Sufi");
        assertEquals("Ghazals & Sufi", header(listing));
        RecyclerView albums = albums(listing);
        // Of the two ghazal albums, the first can be bought whole and the second cannot.
        assertEquals(Arrays.asList("Shaam-e-Ghazal", "Sufi Raaste"), names(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, row(albums, 0).findViewById(R.id.album_addtocart).getVisibility());
        assertEquals(View.GONE, row(albums, 1).findViewById(R.id.album_addtocart).getVisibility());

        // These albums open RegionalMp3AlbumDetail, and with no language chosen the languagename
        // extra is absent.
        row(albums, 0).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(RegionalMp3AlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("131", detail.getStringExtra("album_id"));
        assertEquals("buy_album", detail.getStringExtra("from"));
        assertEquals(4, detail.getIntExtra("c_type", 0));
        assertNull(detail.getStringExtra("languagename"));
    }

    @Test
    public void aLanguagesAlbumsCarryItsNameAndAnEmptyLetterSaysNoData() {
        // In the album section, "Regional Films" leads to the language list rather than straight
        // to a listing.
        LanguageListActivity languages = genre(1, "Regional Films");
        RecyclerView rows = languages.findViewById(R.id.languagelist_recycler_view);
        TestHost.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Bengali", ((TextView) rows.getChildAt(0).findViewById(R.id.category_row_name)).getText().toString());
        rows.getChildAt(0).performClick();
        // follow takes the listing that the Bengali row started; its header is the language name.
        BuyAnyAlbumListing listing = TestHost.follow();
        assertEquals("Bengali", header(listing));
        RecyclerView albums = albums(listing);
        assertEquals(Arrays.asList("Kolkatar Golpo"), names(albums, R.id.mp3hindi_albumlist_albumname));
        row(albums, 0).performClick();
        // The language chosen on the list travels on into the detail intent as languagename.
        assertEquals("Bengali", TestHost.nextStarted().getStringExtra("languagename"));

        letter(albums, "Z");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        // After a letter with no match, the adapter holds zero items instead of keeping the
        // earlier albums.
        assertEquals(0, albums.getAdapter().getItemCount());
    }
}
