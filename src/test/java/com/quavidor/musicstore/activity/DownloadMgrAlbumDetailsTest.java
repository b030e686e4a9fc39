/*
 * Tests the download manager's album detail screen. setUp signs in a new buyer who owns one
 * purchase and grants storage write permission. openAlbum enters through the app's download launch
 * URI, finds the downloaded-now list and taps its first row to reach the album's song list. Each
 * test sets the network type before opening, clicks a song's download icon, and checks the toasts
 * and dialogs that follow. It also checks what queued() reads back from Robolectric's
 * DownloadManager.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DownloadedNowFragment;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrAlbumDetailsTest {

    /**
     * Both fields belong to the test instance; downloads is the same system service the app
     * enqueues into, so queued() sees exactly what the screen asked to download.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = app.getSystemService(DownloadManager.class);

    @Before
    public void setUp() {
        TestHost.backend();
        String buyer = TestHost.newUser("Nandini Rao");
        TestHost.signIn(buyer);
        // This purchase is what gives the downloaded-now list a row for openAlbum to tap.
        TestHost.buy(buyer, "4|181");
        // Granted before any activity starts, so the screens find the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Download manager (from its launch URI) → the bought album's row. */
    private RecyclerView openAlbum() {
        // The explicit class sends the view intent to SplashActivity, so the test takes the same
        // route a musicstore link would.
        TestHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("musicstore://" + QuavidorConstants.DOWNLOAD_URL))
                .setClass(app, SplashActivity.class));
        DownloadManagerActivity manager = TestHost.follow();
        // A one-element array lets the lambda store the found view, since a lambda may only
        // capture effectively final locals.
        View[] now = new View[1];
        TestHost.waitFor(() -> {
            for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DownloadedNowFragment && fragment.getView() != null) {
                    now[0] = fragment.getView();
                }
            }
            // The wait ends only once the fragment has a view and its list has at least one row,
            // so getChildAt(0) below is never null.
            return now[0] != null && ((RecyclerView) now[0].findViewById(R.id.album_list_download)).getChildCount() > 0;
        });
        ((RecyclerView) now[0].findViewById(R.id.album_list_download)).getChildAt(0).findViewById(R.id.downlaod_albumlist_LL).performClick();
        DownloadMgrAlbumDetails album = TestHost.follow();
        RecyclerView songs = album.findViewById(R.id.mp3hindi_albumdetails_recycler);
        // Three rows match the three songs the first test lists.
        TestHost.waitFor(() -> songs.getChildCount() == 3);
        return songs;
    }

    private View downloadIcon(RecyclerView songs, int row) {
        // findViewHolderForAdapterPosition returns null for a row not laid out; openAlbum waited
        // for all three rows, so rows 0 to 2 are safe.
        return songs.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mp3hindi_songlist_cart);
    }

    /** The titles of the downloads the app queued. */
    private List<String> queued() {
        List<String> titles = new ArrayList<>();
        // An empty Query matches every download, and try-with-resources closes the cursor even if
        // an assertion throws inside.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                titles.add(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            }
        }
        return titles;
    }

    @Test
    public void albumRowListsItsSongsAndDownloadsOne() {
        DownloadManagerActivityTest.onNetwork(ConnectivityManager.TYPE_WIFI);
        RecyclerView[] opened = new RecyclerView[1];
        // The opened list escapes the lambda through the array, while whileArtworkHangs' own
        // result must be true.
        assertTrue("the album shows while its artwork is still loading", TestHost.whileArtworkHangs(() -> opened[0] = openAlbum()));
        RecyclerView songs = opened[0];
        assertEquals("Dance Floor Remixes", ((TextView) songs.getRootView().findViewById(R.id.mp3hindi_albumdetails_albumName)).getText().toString());
        // Each song row gives two texts, the song title and then the album name, so three songs
        // make six entries.
        assertEquals(List.of("Pehli Boond (Club Mix)", "Dance Floor Remixes", "Safar Ka Geet (Remix)", "Dance Floor Remixes",
                "Neon Dil (Bass Mix)", "Dance Floor Remixes"), TestHost.texts(songs));

        // Row 1 is the second song; its queued title is the song name with .mp3 appended.
        downloadIcon(songs, 1).performClick();
        TestHost.waitFor(() -> queued().size() == 1);
        assertEquals("Your download has started.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Safar Ka Geet (Remix).mp3"), queued());
        // Completing the download is what turns the next click on the same icon into the
        // already-downloaded question.
        TestHost.completeDownloads();

        downloadIcon(songs, 1).performClick();
        assertEquals("You have already downloaded this item. Download it again?", TestHost.dialogText(R.id.text_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        // Confirming queues a second entry, so the count rises from 1 to 2 rather than staying at
        // 1.
        TestHost.waitFor(() -> queued().size() == 2);
    }

    @Test
    public void mobileDataFollowsTheDownloadSettings() {
        // On mobile data, the settings that are in force offer only a question at first.
        DownloadManagerActivityTest.onNetwork(ConnectivityManager.TYPE_MOBILE);
        RecyclerView songs = openAlbum();
        downloadIcon(songs, 0).performClick();
        assertEquals("Your settings allow downloads on Wi-Fi only. Change the settings?", TestHost.dialogText(R.id.text_exit));
        // Accepting with btn_yes_download still queues the song, giving one entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_download).performClick();
        TestHost.waitFor(() -> queued().size() == 1);

        ((DownloadMgrAlbumDetails) songs.getContext()).saveIntoPrefs("mp3", "checked");
        // After "checked" is stored under "mp3", a click on another song on mobile data gives only
        // a toast.
        downloadIcon(songs, 1).performClick();
        assertEquals("Please turn on the wi-fi to download", ShadowToast.getTextOfLatestToast());
        // The pause gives any late enqueue time to show up, so the count of 1 proves the second
        // click queued nothing.
        TestHost.settle(300);
        assertEquals(1, queued().size());
    }
}
