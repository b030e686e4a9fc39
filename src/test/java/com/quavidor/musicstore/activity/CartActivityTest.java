/*
 * Robolectric tests of the cart screen, filled with songs and albums added through album 101's
 * quick-action popups. The cart list shows a songs group and an albums group, each headed by a
 * count. Removing an entry must update the list, the backend's cart and the stored cart JSON
 * together. Place Order must start PayNowActivity with the songs, albums and grand totals. Other
 * tests cover an already-bought song that needs an explicit buy-again, and a cart emptied on the
 * backend, which clears the local cart too. The static helpers are also used by
 * CartNewActivityTest.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void removingTheSecondSongDropsThatSongAndPlaceOrderCarriesTheNewTotal() {
        // The device name "cart-songs" also keys the backend cart read back below through
        // serverCart.
        Mp3HindiAlbumDetail album = addSongs("cart-songs", 0, 1);
        CartActivity cart = openCart(album);
        RecyclerView list = cart.findViewById(R.id.recyclerview_cart);
        // The group header row gives label and count, then each song row gives title, album,
        // format and price.
        assertEquals(Arrays.asList("Song(s)", "2", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15",
                "Bheegi Si Shaam", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(list));

        // Child 2 is the second song row, Bheegi Si Shaam.
        list.getChildAt(2).findViewById(R.id.remove_album_fron_cart).performClick();
        TestHost.waitFor(() -> "Song removed from cart".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Song(s)", "1", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(list));
        // Backend cart entries read as type|id, here type 1 and song 1001; the stored JSON keeps
        // the same entry with loggedIn false for a guest.
        assertEquals(Arrays.asList("1|1001"), QuickActionTest.serverCart("cart-songs"));
        assertEquals("[{\"id\":\"1001\",\"type\":\"1\",\"loggedIn\":false}]", TestHost.prefs().getString("CartObject", ""));

        cart.findViewById(R.id.place_order).performClick();
        Intent payNow = TestHost.awaitStarted();
        assertEquals(PayNowActivity.class.getName(), payNow.getComponent().getClassName());
        // One MP3 song at 15 gives songs total 15, albums total 0 and grand total 15; the default
        // of -1 makes a missing extra fail the check.
        assertEquals(15f, payNow.getFloatExtra("songs_total", -1), 0);
        assertEquals(0f, payNow.getFloatExtra("albums_total", -1), 0);
        assertEquals(15f, payNow.getFloatExtra("grand_total", -1), 0);
        assertEquals("Rs.", payNow.getStringExtra("currency"));
    }

    @Test
    public void anAlbumRowOpensTheAlbumAndRemovingItLeavesTheSongs() {
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(QuickActionTest.launch("cart-album"));
        // The album-level control adds the whole album as MP3; per-song mode is then switched on
        // to add song 0 as well.
        QuickActionTest.popupOf(album.findViewById(R.id.add_album_to_cart)).getContentView().findViewById(R.id.quick_action_mp3).performClick();
        TestHost.awaitStarted();
        album.findViewById(R.id.change_album_song_text).performClick();
        addSongRow(album, 0, R.id.quick_action_mp3);
        CartActivity cart = openCart(album);
        RecyclerView list = cart.findViewById(R.id.recyclerview_cart);
        // Four rows: songs header, one song, albums header and one album.
        TestHost.waitFor(() -> list.getChildCount() == 4);
        assertEquals(Arrays.asList("Song(s)", "1", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15",
                "Album(s)", "1", "Barsaat Ki Dhun", "(4 Tracks)", ".MP3", "₹ 99"), TestHost.texts(list));

        // Child 3 is the album row; tapping it opens album 101's detail with the cart_album
        // marker, its name and c_type 4.
        list.getChildAt(3).performClick();
        Intent detail = TestHost.awaitStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("album_id"));
        assertEquals("cart_album", detail.getStringExtra("cart_album"));
        assertEquals("Barsaat Ki Dhun", detail.getStringExtra("album_name"));
        assertEquals(4, detail.getIntExtra("c_type", 0));

        // Removing the album leaves the song group as it was, so list and backend cart return to
        // the single song, and the totals become 15 with albums at 0.
        list.getChildAt(3).findViewById(R.id.remove_album_fron_cart).performClick();
        TestHost.waitFor(() -> "Album removed from cart".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> list.getChildCount() == 2);
        assertEquals(Arrays.asList("Song(s)", "1", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(list));
        assertEquals(Arrays.asList("1|1001"), QuickActionTest.serverCart("cart-album"));
        cart.findViewById(R.id.place_order).performClick();
        Intent payNow = TestHost.awaitStarted();
        assertEquals(15f, payNow.getFloatExtra("grand_total", -1), 0);
        assertEquals(0f, payNow.getFloatExtra("albums_total", -1), 0);
    }

    @Test
    public void anAlreadyBoughtSongIsBoughtAgainOnlyWhenAsked() {
        // A signed-in user who already owns song 1002 is needed, so the cart has a purchased entry
        // to flag.
        String listener = TestHost.newUser("Cart Buyer");
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(QuickActionTest.launch("cart-again"));
        TestHost.signIn(listener);
        TestHost.buy(listener, "1|1002");
        album.findViewById(R.id.change_album_song_text).performClick();
        addSongRow(album, 1, R.id.quick_action_mp3);
        CartActivity cart = openCart(album);
        RecyclerView list = cart.findViewById(R.id.recyclerview_cart);
        // An owned song shows "Already purchased" and "Buy again" instead of a price, and the
        // order layout is hidden.
        assertEquals(Arrays.asList("Song(s)", "1", "Bheegi Si Shaam", "Barsaat Ki Dhun", ".MP3", "Already purchased", "Buy again"),
                TestHost.texts(list));
        assertEquals(View.GONE, cart.findViewById(R.id.place_order_layout).getVisibility());

        // Buy again turns the entry into a priced line, shows the order layout and sets buy_again
        // on the backend entry; listener carts are keyed "listener:" plus the user.
        list.getChildAt(1).findViewById(R.id.buy_again).performClick();
        TestHost.waitFor(() -> TestHost.texts(list).contains("₹ 15"));
        assertEquals(Arrays.asList("Song(s)", "1", "Bheegi Si Shaam", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(list));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.place_order_layout).getVisibility());
        StubBackend server = TestHost.backend();
        synchronized (server) {
            assertTrue(server.state.carts.get("listener:" + listener).get(0).buy_again);
        }
    }

    @Test
    public void aCartEmptiedOnTheServerShowsContinueShoppingAndClearsTheLocalCart() {
        Mp3HindiAlbumDetail album = addSongs("cart-gone", 0);
        StubBackend server = TestHost.backend();
        synchronized (server) {
            // Guest carts are keyed "guest:" plus the device name; clearing it under the lock
            // leaves the stored local cart still holding the song.
            server.state.carts.get("guest:cart-gone").clear();
        }
        album.findViewById(R.id.cart_layout).performClick();
        CartActivity cart = TestHost.follow();
        TestHost.waitFor(() -> cart.findViewById(R.id.empty_cart_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cart.findViewById(R.id.place_order_layout).getVisibility());
        // Opening the cart brings the stored cart in line with the empty backend cart, leaving an
        // empty JSON array.
        assertEquals("[]", TestHost.prefs().getString("CartObject", ""));

        // Continue shopping must start home and finish the cart screen.
        cart.findViewById(R.id.continue_shop).performClick();
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    /** Launches on this device, opens album 101 in per-song mode and adds the songs of these rows as MP3. */
    static Mp3HindiAlbumDetail addSongs(String device, int... rows) {
        Mp3HindiAlbumDetail album = QuickActionTest.openAlbum101(QuickActionTest.launch(device));
        album.findViewById(R.id.change_album_song_text).performClick();
        for (int row : rows) {
            addSongRow(album, row, R.id.quick_action_mp3);
        }
        return album;
    }

    /**
     * Waits until the row exists and its add control is visible, since the song rows load after
     * per-song mode is chosen, then taps the given quality in that row's popup.
     */
    static void addSongRow(Mp3HindiAlbumDetail album, int row, int quality) {
        RecyclerView songs = album.findViewById(R.id.mp3hindi_albumdetails_recycler);
        TestHost.waitFor(() -> songs.getChildCount() > row && songs.getChildAt(row).findViewById(R.id.addtocart).getVisibility() == View.VISIBLE);
        QuickActionTest.popupOf(songs.getChildAt(row).findViewById(R.id.addtocart)).getContentView().findViewById(quality).performClick();
        // Takes the intent the add started, so it is not left for the caller's next check.
        TestHost.awaitStarted();
    }

    /**
     * More than one child means the group header plus at least one entry, so callers can read the
     * list right away.
     */
    static CartActivity openCart(BaseActivity from) {
        from.findViewById(R.id.cart_layout).performClick();
        CartActivity cart = TestHost.follow();
        RecyclerView list = cart.findViewById(R.id.recyclerview_cart);
        TestHost.waitFor(() -> list.getChildCount() > 1);
        return cart;
    }
}
