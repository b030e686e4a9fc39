/*
 * Robolectric tests for the Hindi films landing screen, run against the stub backend. Each test
 * reaches the screen through the genre list, opens a tab by clicking its layout, and waits for
 * that tab's fragment list. It reads row names with the shared helpers from
 * LanguageListActivityTest, then taps letters, rows and popups. It checks the lists, toasts and
 * started intents that result. Lists reload after a filter without blocking the test thread, so
 * each letter tap is followed by a wait on the item count or on the "No data found" toast.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.letter;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.Mp3HindiAlbumFragment;
import com.quavidor.musicstore.fragments.Mp3HindiGeetmalaFragment;
import com.quavidor.musicstore.fragments.Mp3HindiSongFragment;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Mp3HindiLandingActivityTest {

    @Before
    public void setUp() {
        // The stub backend is obtained before every test because the screens opened below load
        // their lists from it.
        TestHost.backend();
    }

    /**
     * Shared with other test classes: genre 0, titled "Hindi Films", leads to this landing screen,
     * and the helper returns it once started.
     */
    public static Mp3HindiLandingActivity landing() {
        return LanguageListActivityTest.genre(0, "Hindi Films");
    }

    @Test
    public void songsAreListedAToZAndALetterFiltersThem() {
        Mp3HindiLandingActivity landing = landing();
        RecyclerView songs = list(landing, Mp3HindiSongFragment.class);
        // The full list has 11 titles sorted A to Z, with the title starting with a digit ahead of
        // every letter.
        assertEquals(Arrays.asList("7 Baje Ki Local", "Badal Ki Chitthi", "Bheegi Si Shaam", "Chhat Pe Baarish",
                "Ek Adhoori Kahani", "Marine Drive Nights", "Pehli Boond", "Raahein Nayi", "Safar Ka Geet",
                "Woh Pehli Mulaqat", "Yaadon Ka Jharokha"), names(songs, R.id.mp3hindi_songlist_songname));
        assertEquals("Hindi Films", LanguageListActivityTest.header(landing));

        letter(songs, "B");
        // The filtered list arrives later, so the test waits for the count to drop to the two B
        // titles before reading names.
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Badal Ki Chitthi", "Bheegi Si Shaam"), names(songs, R.id.mp3hindi_songlist_songname));
        // "#" keeps titles that start with something other than a letter; here that is only "7
        // Baje Ki Local".
        letter(songs, "#");
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("7 Baje Ki Local"), names(songs, R.id.mp3hindi_songlist_songname));

        // Tapping add-to-cart on the first row of the filtered list opens the quick action popup,
        // whose MP3 entry shows the rupee string followed by the price 15.
        PopupWindow popup = QuickActionTest.popupOf(row(songs, 0).findViewById(R.id.addtocart));
        assertTrue(popup.isShowing());
        assertEquals("MP3 " + landing.getString(R.string.Rs) + " 15",
                ((TextView) popup.getContentView().findViewById(R.id.quick_action_mp3)).getText().toString());
    }

    @Test
    public void aLetterWithoutSongsAndTheEndOfTheListSayNoData() {
        RecyclerView songs = list(landing(), Mp3HindiSongFragment.class);
        // Waits for all 11 rows first, so the scroll below starts from the complete first load.
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 11);
        // Scrolling 5000 pixels passes the end of the list, which asks for more rows; the backend
        // has none, so a toast appears and the count stays at 11.
        songs.scrollBy(0, 5000);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, songs.getAdapter().getItemCount());

        // Clears the earlier toast so the next wait can only be met by the toast from the Z
        // filter.
        ShadowToast.reset();
        // No title starts with Z (the last one starts with Y), so the list empties and the toast
        // appears again.
        letter(songs, "Z");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, songs.getAdapter().getItemCount());
    }

    @Test
    public void albumsTabListsHindiAlbumsAndOpensTheirDetail() {
        Mp3HindiLandingActivity landing = landing();
        landing.findViewById(R.id.tab2_layout).performClick();
        RecyclerView albums = list(landing, Mp3HindiAlbumFragment.class);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Mumbai Monsoon", "Purani Yaadein"),
                names(albums, R.id.mp3hindi_albumlist_albumname));
        // The track count is shown in brackets, e.g. "(4 Tracks)" for the first album.
        assertEquals("(4 Tracks)", ((TextView) row(albums, 0).findViewById(R.id.mp3hindi_albumlist_trackcount)).getText().toString());

        // Row 2 is "Mumbai Monsoon", which opens the album detail with id 103, source "hindi" and
        // content type 1.
        row(albums, 2).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("album_id"));
        assertEquals("hindi", detail.getStringExtra("from"));
        assertEquals(1, detail.getIntExtra("c_type", 0));

        letter(albums, "D");
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dil Ki Raahein"), names(albums, R.id.mp3hindi_albumlist_albumname));
        letter(albums, "Z");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void geetmalaListsItsAlbumsByDecade() {
        Mp3HindiLandingActivity landing = landing();
        // The fourth tab holds Geetmala albums, a subset of three of the four Hindi albums.
        landing.findViewById(R.id.tab4_layout).performClick();
        RecyclerView albums = list(landing, Mp3HindiGeetmalaFragment.class);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Purani Yaadein"),
                names(albums, R.id.mp3hindi_albumlist_albumname));

        // The decade filter label lives in the list's parent layout, not in the list itself.
        TextView decades = ((View) albums.getParent()).findViewById(R.id.filterby_decades_text);
        decades.performClick();
        // The decade choices appear in a popup window, which Robolectric exposes as the latest
        // popup.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = popup.getContentView().findViewById(R.id.language_list_filter);
        // The popup list is never laid out in the test, so row 1 is built straight from its
        // adapter to reach the "1980s" entry.
        View eighties = years.getAdapter().getView(1, null, years);
        assertEquals("1980s", ((TextView) eighties.findViewById(R.id.language_name)).getText().toString());
        // The click listener sits on the row's background layout, so that view is clicked rather
        // than the row.
        eighties.findViewById(R.id.layout_filter_bg).performClick();
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dil Ki Raahein"), names(albums, R.id.mp3hindi_albumlist_albumname));
        // After the filter applies, the label shows the chosen decade in place of its default
        // text.
        assertEquals("1980s", decades.getText().toString());

        row(albums, 0).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals("102", detail.getStringExtra("album_id"));
        assertEquals("geetmala", detail.getStringExtra("from"));
    }

    @Test
    public void geetmalaPushOpensTheGeetmalaTabForItsYear() {
        // A push for a year with no Geetmala albums opens the screen but ends in the no-data
        // toast.
        ClassicalHindustaniActivityTest.push("geetmala_1950", "album?d_type=24&year=1950");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));

        // A push for 1990 opens the landing screen on the Geetmala tab, so only that tab's
        // selector is visible and only the 1990 album is listed.
        Mp3HindiLandingActivity landing = ClassicalHindustaniActivityTest.push("geetmala_1990", "album?d_type=24&year=1990");
        RecyclerView albums = list(landing, Mp3HindiGeetmalaFragment.class);
        assertEquals(Arrays.asList("Purani Yaadein"), names(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.tab4_selector).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.tab1_selector).getVisibility());
    }
}
