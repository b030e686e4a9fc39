/*
 * Robolectric tests of the second cart screen, which groups cart songs in an expandable list.
 * Songs are added with CartActivityTest's helpers, then the screen is started directly by intent.
 * Tapping the group expands it, and removing a song updates the list, the backend cart and the
 * stored cart JSON. An empty cart shows a continue-shopping control that returns home.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartNewActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void listsTheCartSongsAndRemovesTheTappedOne() {
        CartActivityTest.addSongs("cartnew-songs", 0, 1);
        // The screen is started directly by intent rather than from the toolbar, and it reads the
        // cart left by the adds above.
        CartNewActivity cart = TestHost.start(new Intent(RuntimeEnvironment.getApplication(), CartNewActivity.class));
        ExpandableListView songs = cart.findViewById(R.id.songs_expandable);
        TestHost.waitFor(() -> songs.getChildCount() > 0);
        // While collapsed, the list shows only the group row with its count.
        assertEquals(Arrays.asList("2 Song(s)"), TestHost.texts(songs));

        // performItemClick on position 0 expands the group; the three children are the group row
        // and its two songs.
        songs.performItemClick(songs.getChildAt(0), 0, 0);
        TestHost.waitFor(() -> songs.getChildCount() == 3);
        assertEquals(Arrays.asList("2 Song(s)", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15",
                "Bheegi Si Shaam", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(songs));

        // Child 2 is the second song; removing it leaves the group with a count of 1 and only
        // Pehli Boond.
        songs.getChildAt(2).findViewById(R.id.remove_album_fron_cart).performClick();
        TestHost.waitFor(() -> "Song removed from cart".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> songs.getChildCount() == 2);
        assertEquals(Arrays.asList("1 Song(s)", "Pehli Boond", "Barsaat Ki Dhun", ".MP3", "₹ 15"), TestHost.texts(songs));
        assertEquals(Arrays.asList("1|1001"), QuickActionTest.serverCart("cartnew-songs"));
        // Backend cart and stored JSON both keep only song 1001, matching what CartActivity
        // produces for the same removal.
        assertEquals("[{\"id\":\"1001\",\"type\":\"1\",\"loggedIn\":false}]", TestHost.prefs().getString("CartObject", ""));
    }

    @Test
    public void anEmptyCartOffersContinueShopping() {
        // A new device name with nothing added gives an empty cart, so the empty layout is visible
        // at once without waiting.
        QuickActionTest.launch("cartnew-empty");
        CartNewActivity cart = TestHost.start(new Intent(RuntimeEnvironment.getApplication(), CartNewActivity.class));
        assertEquals(View.VISIBLE, cart.findViewById(R.id.empty_cart_layout).getVisibility());

        cart.findViewById(R.id.continue_shop).performClick();
        assertEquals(HomeActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }
}
