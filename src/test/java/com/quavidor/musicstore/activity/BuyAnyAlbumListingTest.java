package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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

    private static RecyclerView albums(BuyAnyAlbumListing listing) {
        RecyclerView list = listing.findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void ghazalAlbumsOpenInTheRegionalDetail() {
        BuyAnyAlbumListing listing = BuyAnyAlbumHindiLandingTest.albumGenre(2);
        assertEquals("Ghazals & Sufi", ((TextView) listing.findViewById(R.id.header)).getText().toString());
        RecyclerView albums = albums(listing);
        assertEquals(Arrays.asList("Shaam-e-Ghazal", "Sufi Raaste"),
                Mp3HindiLandingActivityTest.texts(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, CategoryListActivityTest.row(albums, 0).findViewById(R.id.album_addtocart).getVisibility());
        assertEquals(View.GONE, CategoryListActivityTest.row(albums, 1).findViewById(R.id.album_addtocart).getVisibility());

        CategoryListActivityTest.row(albums, 0).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(RegionalMp3AlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("131", detail.getStringExtra("album_id"));
        assertEquals("buy_album", detail.getStringExtra("from"));
        assertEquals(4, detail.getIntExtra("c_type", 0));
        assertNull(detail.getStringExtra("languagename"));
    }

    @Test
    public void aLanguagesAlbumsCarryItsNameAndAnEmptyLetterSaysNoData() {
        LanguageListActivity languages = BuyAnyAlbumHindiLandingTest.albumGenre(1);
        RecyclerView rows = languages.findViewById(R.id.languagelist_recycler_view);
        TestHost.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Bengali", ((TextView) rows.getChildAt(0).findViewById(R.id.category_row_name)).getText().toString());
        rows.getChildAt(0).performClick();
        BuyAnyAlbumListing listing = TestHost.follow();
        assertEquals("Bengali", ((TextView) listing.findViewById(R.id.header)).getText().toString());
        RecyclerView albums = albums(listing);
        assertEquals(Arrays.asList("Kolkatar Golpo"), Mp3HindiLandingActivityTest.texts(albums, R.id.mp3hindi_albumlist_albumname));
        CategoryListActivityTest.row(albums, 0).performClick();
        assertEquals("Bengali", TestHost.nextStarted().getStringExtra("languagename"));

        ListView letters = listing.findViewById(R.id.mp3_landing_list);
        letters.performItemClick(letters.getAdapter().getView(27, null, letters), 27, 27);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, albums.getAdapter().getItemCount());
    }
}
