/*
 * Checks the add-to-cart popup on the album detail screen against the stub backend. The tests
 * cover the prices it offers, the recommendation screen it opens, the cart the server keeps for a
 * guest device and the CartObject preference the app keeps. launch gives each test its own
 * ANDROID_ID, so each test has a separate guest cart on the server that serverCart reads. The
 * static helpers open album 101 from the home grid, open a popup, read the latest dialog and read
 * a server cart.
 */
package com.quavidor.musicstore.util;

import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.activity.Mp3HindiAlbumDetail;
import com.quavidor.musicstore.activity.RecommendationActivity;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.State;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void addingAnAlbumFillsBothCartsCountsItAndOpensRecommendedAlbums() {
        Mp3HindiAlbumDetail album = openAlbum101(launch("qa-album"));

        PopupWindow popup = popupOf(album.findViewById(R.id.add_album_to_cart));
        assertEquals(Arrays.asList("MP3 ₹ 99", "HD ₹ 149"), TestHost.texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.quick_action_hd).performClick();

        Intent next = TestHost.awaitStarted();
        assertEquals(RecommendationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("album", next.getStringExtra("type"));
        assertEquals("4", next.getStringExtra("cType"));
        List<String> names = new ArrayList<>();
        // The recommended albums travel as a serializable ArrayList extra, so each item is cast
        // back to the album pojo to read its name.
        for (Object item : (ArrayList<?>) next.getSerializableExtra("songs_list")) {
            names.add(((MP3HindiAlbumListPojo) item).getAlbum_name());
        }
        assertEquals(Arrays.asList("Dil Ki Raahein", "Mumbai Monsoon", "Purani Yaadein"), names);
        // Server cart keys read type|id. Picking HD on album 101 stores 5|101, while the MP3 pick
        // in the third test stores 4|101.
        assertEquals(Arrays.asList("5|101"), serverCart("qa-album"));
        // The local copy is kept as JSON, and its entry is marked as added while not logged in.
        assertEquals("[{\"id\":\"101\",\"type\":\"5\",\"loggedIn\":false}]", prefs().getString("CartObject", ""));
        TextView count = album.findViewById(R.id.cart_quantity);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void aSongIsOfferedAtTheConfigPricesAndRecommendsSongsOfItsAlbumFirst() {
        Mp3HindiAlbumDetail album = openAlbum101(launch("qa-song"));
        album.findViewById(R.id.change_album_song_text).performClick();
        RecyclerView songs = album.findViewById(R.id.mp3hindi_albumdetails_recycler);
        // Song rows count as ready only once their add-to-cart button is visible, which covers
        // both the tab switch and the list load.
        TestHost.waitFor(() -> songs.getChildCount() > 0 && songs.getChildAt(0).findViewById(R.id.addtocart).getVisibility() == View.VISIBLE);

        PopupWindow popup = popupOf(songs.getChildAt(0).findViewById(R.id.addtocart));
        assertEquals(Arrays.asList("MP3 ₹ 15", "HD ₹ 25"), TestHost.texts(popup.getContentView()));
        popup.getContentView().findViewById(R.id.quick_action_mp3).performClick();

        Intent next = TestHost.awaitStarted();
        assertEquals("song", next.getStringExtra("type"));
        assertEquals("1", next.getStringExtra("cType"));
        List<?> recommended = (ArrayList<?>) next.getSerializableExtra("songs_list");
        // Bheegi Si Shaam at the head of the list is the expected first pick, since songs of the
        // same album come first.
        assertEquals("Bheegi Si Shaam", ((MP3HindiSongListPojo) recommended.get(0)).getSong_name());
        assertEquals(Arrays.asList("1|1001"), serverCart("qa-song"));
    }

    @Test
    public void anItemAlreadyInTheCartIsRefusedAndNothingIsAddedOffline() {
        Mp3HindiAlbumDetail album = openAlbum101(launch("qa-twice"));
        popupOf(album.findViewById(R.id.add_album_to_cart)).getContentView().findViewById(R.id.quick_action_mp3).performClick();
        TestHost.awaitStarted();

        popupOf(album.findViewById(R.id.add_album_to_cart)).getContentView().findViewById(R.id.quick_action_mp3).performClick();
        // A repeat add shows a dialog instead of starting a screen. The server cart and the count
        // both stay at one entry.
        TestHost.waitFor(() -> dialogTexts().contains("This item is already in your cart."));
        assertNull(TestHost.nextStarted());
        assertEquals(Arrays.asList("4|101"), serverCart("qa-twice"));
        assertEquals("1", ((TextView) album.findViewById(R.id.cart_quantity)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) album.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the HD add stops at the No Internet Connection dialog. Neither
        // the server cart nor the local cart gains a type 5 entry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        popupOf(album.findViewById(R.id.add_album_to_cart)).getContentView().findViewById(R.id.quick_action_hd).performClick();
        assertEquals(Arrays.asList("No Internet Connection", "No internet connection. Please check your network and try again.\n", "OK"),
                dialogTexts());
        assertEquals(Arrays.asList("4|101"), serverCart("qa-twice"));
        assertFalse(prefs().getString("CartObject", "").contains("\"type\":\"5\""));
    }

    public static HomeActivity launch(String device) {
        // ANDROID_ID names the guest device, so it is set before the home screen is built and its
        // requests go out under this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        return DrawerFragmentTest.home();
    }

    /** The home grid's second square (row 2) is the banner of album 101, "Barsaat Ki Dhun" (4 songs). */
    public static Mp3HindiAlbumDetail openAlbum101(HomeActivity home) {
        ((ViewGroup) ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildAt(1)).getChildAt(1).performClick();
        Mp3HindiAlbumDetail album = TestHost.follow();
        // Returns only once the add-album layout is visible, so callers can tap add_album_to_cart
        // straight away.
        TestHost.waitFor(() -> album.findViewById(R.id.add_album_layout).getVisibility() == View.VISIBLE);
        return album;
    }

    public static PopupWindow popupOf(View addButton) {
        addButton.performClick();
        // The popup is taken as the application's latest popup window, so each call must follow
        // its own click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // No dialog, or a dismissed one, yields an empty list, so waitFor can poll for a text
        // without null checks.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : TestHost.texts(dialog.getWindow().getDecorView());
    }

    public static List<String> serverCart(String device) {
        StubBackend server = TestHost.backend();
        List<String> keys = new ArrayList<>();
        // Copies the entries while holding the server's monitor, so the read cannot interleave
        // with code that locks the same object. A device with no cart yields an empty list.
        synchronized (server) {
            for (State.CartEntry entry : server.state.carts.getOrDefault("guest:" + device, new ArrayList<>())) {
                keys.add(entry.key());
            }
        }
        return keys;
    }
}
