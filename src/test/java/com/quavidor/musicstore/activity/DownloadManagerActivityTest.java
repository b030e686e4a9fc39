/*
 * Tests the download manager screen, which opens when SplashActivity receives a view intent for
 * the download URI. buyer signs in a new listener who has bought the given items. onNetwork fakes
 * a connected Wi-Fi or mobile network, and queued reads back every request given to the shadowed
 * DownloadManager. The tests tap a row's download icon and check what gets queued. The cases are
 * the network type, the storage permission, the settings in preferences, the prompts for large or
 * already downloaded files, and a download limit set on the stub.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DownloadedFragment;
import com.quavidor.musicstore.fragments.DownloadedNowFragment;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * DownloadManager of the Robolectric application. Its shadow keeps the queued requests that
     * queued() reads back.
     */
    private final DownloadManager downloads = app.getSystemService(DownloadManager.class);

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** A listener signed in on this device who bought the items ("c_type|id"); returns the order id. */
    private int buyer(String... cartvals) {
        // Each cart value is "c_type|id": "1|1001" is a song and "4|181" is an album, since album
        // rows carry c_type 4.
        String buyer = TestHost.newUser("Meera Iyer");
        TestHost.signIn(buyer);
        return TestHost.buy(buyer, cartvals);
    }

    /**
     * Replaces the active network with a connected NetworkInfo of the given type, such as
     * TYPE_WIFI or TYPE_MOBILE. It is static so other test classes can call it.
     */
    static void onNetwork(int type) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The download mail's launch URI opens the download manager from the splash screen, lists loaded. */
    private DownloadManagerActivity launch() {
        TestHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("musicstore://" + QuavidorConstants.DOWNLOAD_URL))
                .setClass(app, SplashActivity.class));
        DownloadManagerActivity screen = TestHost.follow();
        // The Download Now page is looked up on each poll because its view appears after launch. A
        // non-empty song count text marks the lists as loaded.
        TestHost.waitFor(() -> !TestHost.texts(page(screen, DownloadedNowFragment.class).findViewById(R.id.songs_count_download)).isEmpty());
        return screen;
    }

    /**
     * Returns the view of the first fragment of the given class that has one. If there is none, an
     * AssertionError names the tab, so the test fails there and not with a NullPointerException
     * later.
     */
    private View page(DownloadManagerActivity screen, Class<? extends Fragment> tab) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    private View downloadIcon(View page, int row) {
        RecyclerView songs = page.findViewById(R.id.songs_list_download);
        TestHost.waitFor(() -> songs.findViewHolderForAdapterPosition(row) != null);
        // The row's cart icon is the download button on this screen. The wait makes sure that row
        // has been laid out.
        return songs.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.mp3hindi_songlist_cart);
    }

    private List<DownloadManager.Request> queued() {
        List<DownloadManager.Request> found = new ArrayList<>();
        // The query with no filter returns every download. Each row's id is mapped to the request
        // that the shadow stored, and try-with-resources closes the cursor. An empty cursor gives
        // an empty list.
        try (Cursor cursor = downloads.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                found.add(shadowOf(downloads).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
            }
        }
        return found;
    }

    @Test
    public void downloadNowListsPurchasesAndDownloadsTheTappedSong() {
        buyer("1|1001", "1|1002", "4|181");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadManagerActivity screen = launch();
        View now = page(screen, DownloadedNowFragment.class);
        TestHost.waitFor(() -> ((RecyclerView) now.findViewById(R.id.songs_list_download)).getChildCount() == 2);
        // The texts follow screen order: the "Album(s) " header with its trailing space and count,
        // the album and its song count, then the "Song(s) " header with a count of 2 and the two
        // songs, each with its format.
        assertEquals(List.of("Album(s) ", "1", "Dance Floor Remixes", "3 Songs", ".MP3", "Song(s) ", "2", "Pehli Boond", ".MP3", "Bheegi Si Shaam", ".MP3"),
                TestHost.texts(now));

        // Row 1 is the second song, Bheegi Si Shaam.
        downloadIcon(now, 1).performClick();
        TestHost.waitFor(() -> queued().size() == 1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(queued().get(0));
        // The file key can change between runs, so only the stub's file?key= prefix is checked.
        assertTrue(request.getUri().toString().startsWith(TestHost.backend().url() + "file?key="));
        assertEquals("Bheegi Si Shaam.mp3", request.getTitle());
        assertEquals("Your download has started.", ShadowToast.getTextOfLatestToast());
        // Once queued, the song leaves Download Now and the song count drops from 2 to 1.
        TestHost.waitFor(() -> TestHost.texts(now).contains("1") && !TestHost.texts(now).contains("Bheegi Si Shaam"));
        assertEquals(List.of("Album(s) ", "1", "Dance Floor Remixes", "3 Songs", ".MP3", "Song(s) ", "1", "Pehli Boond", ".MP3"), TestHost.texts(now));
        // DOWNLOAD_SIZE matches the items still waiting: one album plus one song gives 2. With
        // nothing bought, the next test expects 0.
        assertEquals(2, screen.getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE));

        File saved = TestHost.completeDownloads().get(0);
        // The first media scanner broadcast must point at the saved file. If there is no such
        // broadcast, get() throws and the test fails.
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "android.intent.action.MEDIA_SCANNER_SCAN_FILE".equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(saved), scan.getData());
    }

    @Test
    public void guestIsSentToSignIn() {
        // No one signs in, so the splash must send the guest to LoginActivity with from set to
        // sms_download_manager.
        TestHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("musicstore://" + QuavidorConstants.DOWNLOAD_URL))
                .setClass(app, SplashActivity.class));
        TestHost.follow();
        Intent next = TestHost.awaitStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sms_download_manager", next.getStringExtra("from"));
    }

    @Test
    public void nothingBoughtShowsEmptyLists() {
        TestHost.signIn(TestHost.newUser("Kabir Das"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadManagerActivity screen = launch();
        View now = page(screen, DownloadedNowFragment.class);
        assertEquals(View.GONE, now.findViewById(R.id.songs_layout_download).getVisibility());
        assertEquals(View.GONE, now.findViewById(R.id.album_layout_download).getVisibility());
        assertEquals(0, screen.getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE));
    }

    @Test
    public void storageIsAskedForBeforeTheLists() {
        // The storage permission is not granted here, so the screen first shows an explanation
        // dialog. Its allow button must request WRITE_EXTERNAL_STORAGE.
        buyer("1|1003");
        TestHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("musicstore://" + QuavidorConstants.DOWNLOAD_URL))
                .setClass(app, SplashActivity.class));
        DownloadManagerActivity screen = TestHost.follow();
        Dialog allow = ShadowDialog.getLatestDialog();
        allow.findViewById(R.id.dialog_allow).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // The permission reply is given directly with request code 101. A denial must show the
        // exit dialog with a SETTINGS button.
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("permission for access external storage was rejected. Please allow to run the app.", dialogText(R.id.text_exit));
        assertEquals("SETTINGS", dialogText(R.id.btn_yes_exit));

        // The permission is granted on the shadow before the granted reply, so a later check of
        // the permission by the screen also passes, and the lists load.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        TestHost.waitFor(() -> TestHost.texts(page(screen, DownloadedNowFragment.class)).contains("Badal Ki Chitthi"));
    }

    @Test
    public void mobileDataFollowsTheDownloadSettings() {
        buyer("1|1005", "1|1006");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadManagerActivity screen = launch();
        View now = page(screen, DownloadedNowFragment.class);
        downloadIcon(now, 0).performClick();
        // On mobile data, the default settings allow Wi-Fi only, so a tap asks first.
        // btn_no_download opens SettingsActivity and queues nothing, while btn_yes_download
        // downloads anyway.
        assertEquals("Your settings allow downloads on Wi-Fi only. Change the settings?", dialogText(R.id.text_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_download).performClick();
        assertEquals(SettingsActivity.class.getName(), TestHost.nextStarted().getComponent().getClassName());
        assertTrue(queued().isEmpty());

        downloadIcon(now, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_download).performClick();
        TestHost.waitFor(() -> queued().size() == 1);
        assertEquals("Raahein Nayi.mp3", shadowOf(queued().get(0)).getTitle());

        // The "mp3" preference is set to "checked". By then the downloaded song has left the list,
        // so one row remains. Its tap must show the Wi-Fi toast and queue nothing.
        screen.saveIntoPrefs("mp3", "checked");
        TestHost.waitFor(() -> ((RecyclerView) now.findViewById(R.id.songs_list_download)).getChildCount() == 1);
        downloadIcon(now, 0).performClick();
        assertEquals("Please turn on the wi-fi to download", ShadowToast.getTextOfLatestToast());
        // Waits 300 ms so that any asynchronous request would have been queued before the count is
        // checked to still be 1.
        TestHost.settle(300);
        assertEquals(1, queued().size());
    }

    @Test
    public void largeHdSongAsksBeforeDownloading() {
        buyer("2|1007");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadManagerActivity screen = launch();
        View now = page(screen, DownloadedNowFragment.class);
        downloadIcon(now, 0).performClick();
        assertEquals("This file is 38 MB. Download it on mobile data?", dialogText(R.id.text_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_exit).performClick();
        TestHost.settle(300);
        assertTrue(queued().isEmpty());

        downloadIcon(now, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.do_not_show_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        TestHost.waitFor(() -> queued().size() == 1);
        assertEquals("Safar Ka Geet.wav", shadowOf(queued().get(0)).getTitle());
        assertEquals("no", screen.getFromPrefs("download_size_alert"));
    }

    @Test
    public void downloadedSongAsksBeforeDownloadingAgain() {
        buyer("1|1008");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadManagerActivity screen = launch();
        downloadIcon(page(screen, DownloadedNowFragment.class), 0).performClick();
        TestHost.waitFor(() -> queued().size() == 1);
        // Completes the first download so that the song appears on the Downloaded tab, where
        // tapping it again asks first. No keeps one request, and yes adds a second.
        TestHost.completeDownloads();

        screen.findViewById(R.id.tab2_layout).performClick();
        View downloaded = page(screen, DownloadedFragment.class);
        TestHost.waitFor(() -> TestHost.texts(downloaded).contains("7 Baje Ki Local"));
        downloadIcon(downloaded, 0).performClick();
        assertEquals("You have already downloaded this item. Download it again?", dialogText(R.id.text_exit));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no_exit).performClick();
        TestHost.settle(300);
        assertEquals(1, queued().size());

        downloadIcon(downloaded, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_exit).performClick();
        TestHost.waitFor(() -> queued().size() == 2);
    }

    @Test
    public void refusedDownloadShowsTheLimitDialog() {
        int order = buyer("1|1009");
        StubBackend server = TestHost.backend();
        // The backend state is changed while holding its monitor, which keeps out any backend code
        // that synchronizes on the same object. With 9 recorded downloads, the song is still
        // listed on the Downloaded tab.
        synchronized (server) {
            server.state.orders.get(order).items.get(0).downloads.put("1009", 9);
        }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        onNetwork(ConnectivityManager.TYPE_WIFI);
        DownloadManagerActivity screen = launch();
        screen.findViewById(R.id.tab2_layout).performClick();
        View downloaded = page(screen, DownloadedFragment.class);
        TestHost.waitFor(() -> TestHost.texts(downloaded).contains("Marine Drive Nights"));
        // Raising the count to 10 after the list has loaded makes the tap's request hit the limit.
        // The screen must then show the Maximum Limit Exceeded dialog and queue nothing.
        synchronized (server) {
            server.state.orders.get(order).items.get(0).downloads.put("1009", 10);
        }
        downloadIcon(downloaded, 0).performClick();
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header) != null
                && "Maximum Limit Exceeded".equals(dialogText(R.id.dialog_header)));
        assertEquals("You have reached the maximum number of downloads for this item.", dialogText(R.id.text_exit));
        assertTrue(queued().isEmpty());
    }
}
