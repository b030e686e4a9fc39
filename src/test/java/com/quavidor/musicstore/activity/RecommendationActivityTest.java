/*
 * Drives the recommendation screen end to end against the stub backend. Each test opens album 101
 * through the QuickActionTest helpers and adds something to the cart, which starts
 * RecommendationActivity. It then checks the recommended row, its price popup and what a tap does.
 * The song test follows the added recommendation into the server cart, the recom_flag and the
 * saved CartObject preference. The album test checks that tapping a recommended album starts its
 * detail screen with the album's id and content type.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class RecommendationActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void aRecommendedSongIsAddedWithTheRecommendationFlagAndOpensNoFurtherRecommendations() {
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(QuickActionTest.launch("rec-song"));
        // This click is what later gives each track row its own addtocart button. The wait below
        // holds until the first row's button is visible, because the popup can only be opened once
        // it is.
        album.findViewById(R.id.change_album_song_text).performClick();
        RecyclerView songs = album.findViewById(R.id.mp3hindi_albumdetails_recycler);
        TestHost.waitFor(() -> songs.getChildCount() > 0 && songs.getChildAt(0).findViewById(R.id.addtocart).getVisibility() == View.VISIBLE);
        // Choosing MP3 from the first track's quick-action popup adds that song to the cart, and
        // the activity this starts is taken up as the recommendation screen.
        QuickActionTest.popupOf(songs.getChildAt(0).findViewById(R.id.addtocart)).getContentView().findViewById(R.id.quick_action_mp3).performClick();
        RecommendationActivity recommendations = TestHost.follow();

        RecyclerView list = recommendations.findViewById(R.id.recommend_recycler_view);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        // The first recommended row's texts are its song name followed by its album name.
        assertEquals(Arrays.asList("Bheegi Si Shaam", "Barsaat Ki Dhun"), TestHost.texts(list.getChildAt(0)));
        PopupWindow popup = QuickActionTest.popupOf(list.getChildAt(0).findViewById(R.id.addtocart_song));
        assertEquals(Arrays.asList("MP3 ₹ 15", "HD ₹ 25"), TestHost.texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.quick_action_hd).performClick();

        // Cart entries read as type|id strings: the song added from the album first, then the
        // recommended song bought as HD, type 2 with id 1002. The same pair appears in the
        // CartObject preference checked below.
        TestHost.waitFor(() -> QuickActionTest.serverCart("rec-song").size() == 2);
        assertEquals(Arrays.asList("1|1001", "2|1002"), QuickActionTest.serverCart("rec-song"));
        StubBackend server = TestHost.backend();
        synchronized (server) {
            // Index 1 is the second cart entry, the one added from the recommendation. Its
            // recom_flag of "1" is what marks it as coming from recommendations.
            State.CartEntry added = server.state.carts.get("guest:rec-song").get(1);
            assertEquals("1", added.recom_flag);
        }
        // After settling, no further activity has been started, so adding from the recommendation
        // list does not open another recommendation screen.
        TestHost.settle(500);
        assertNull(TestHost.nextStarted());
        assertTrue(TestHost.prefs().getString("CartObject", "").contains("{\"id\":\"1002\",\"type\":\"2\""));

        // The continue button closes the recommendation screen rather than starting anything.
        recommendations.findViewById(R.id.recommend_continueLL).performClick();
        assertTrue(recommendations.isFinishing());
    }

    @Test
    public void aRecommendedAlbumOpensItsDetailAndOffersItsOwnPrices() {
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(QuickActionTest.launch("rec-album"));
        // Buying the whole album as MP3 through add_album_to_cart leads to recommendations just as
        // a single song does.
        QuickActionTest.popupOf(album.findViewById(R.id.add_album_to_cart)).getContentView().findViewById(R.id.quick_action_mp3).performClick();
        RecommendationActivity recommendations = TestHost.follow();
        RecyclerView list = recommendations.findViewById(R.id.recommend_recycler_view);
        TestHost.waitFor(() -> list.getChildCount() > 0);

        // An album row shows its name and its track count in place of an album name.
        assertEquals(Arrays.asList("Dil Ki Raahein", "(3 Tracks)"), TestHost.texts(list.getChildAt(0)));
        PopupWindow popup = QuickActionTest.popupOf(list.getChildAt(0).findViewById(R.id.addtocart_album));
        // A recommended album offers its own album prices, 89 and 139, not the song prices seen in
        // the other test.
        assertEquals(Arrays.asList("MP3 ₹ 89", "HD ₹ 139"), TestHost.texts(popup.getContentView()));
        popup.dismiss();

        list.getChildAt(0).performClick();
        Intent detail = TestHost.awaitStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("album_id"));
        // The detail intent carries the recommended album's id as a string and c_type 4 as an int.
        assertEquals(4, detail.getIntExtra("c_type", 0));
    }
}
