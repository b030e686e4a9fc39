/*
 * Robolectric tests for the notification list. The stub backend's catalogue supplies the
 * notifications. The splash screen fetches their count into preferences, home shows it as a badge,
 * and tapping the badge opens NotificationsActivity. Opening the list resets the count and logs an
 * analytics call. Tapping a row routes like a push message, and a row without a key opens nothing.
 * The second test edits the shared catalogue and restores it in a finally block.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Catalogue;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    @Test
    public void signedInUserReadsNotificationsAndATapOpensItsScreen() {
        TestHost.signIn("501");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-notif-1");
        TestHost.start(SplashActivity.class);
        // Splash stores the number of notifications in preferences; the backend has four for this
        // user.
        TestHost.waitFor(() -> prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, 0) == 4);
        HomeActivity home = TestHost.follow();
        TextView badge = home.findViewById(R.id.notification_quantity);
        assertEquals("4", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        home.findViewById(R.id.notification_layout).performClick();
        NotificationsActivity list = TestHost.follow();
        RecyclerView recycler = list.findViewById(R.id.notification_recycler);
        TestHost.waitFor(() -> recycler.getAdapter() != null);
        // The list is measured and laid out by hand at 1080 by 4000 pixels, so all four rows get
        // child views without a real window.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        assertEquals(4, recycler.getChildCount());
        List<String> texts = TestHost.texts(recycler);
        assertTrue(texts.contains("Welcome back, Asha"));
        assertTrue(texts.contains("Fresh club mixes in Remix."));
        assertEquals(View.GONE, list.findViewById(R.id.no_notification_layout).getVisibility());
        // Opening the list resets the stored count to 0.
        assertEquals(0, prefs().getInt(QuavidorConstants.NOTIFICATION_SIZE, -1));

        // The first row routes like an album_details push: album 101, content type 4, and its URL.
        recycler.getChildAt(0).performClick();
        Intent album = TestHost.awaitStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), album.getComponent().getClassName());
        assertEquals("101", album.getStringExtra("album_id"));
        assertEquals(4, album.getIntExtra("c_type", 0));
        assertEquals(backend.url() + "album?album_id=101", album.getStringExtra("notification_url"));

        synchronized (backend) {
            // Looks for the analytics entry the list sent when marking notifications read: method
            // /notificationlist, update_status=1, and this device. It fails with an AssertionError
            // if no such entry exists.
            Map<String, String> logged = backend.state.analytics.stream()
                    .filter(e -> "/notificationlist".equals(e.get("method")) && e.get("url").contains("update_status=1")
                            && "device-notif-1".equals(e.get("deviceId")))
                    .findFirst().orElseThrow(AssertionError::new);
            assertEquals("analytics", logged.get("path"));
            assertEquals("501", logged.get("listenerId"));
        }
    }

    @Test
    public void emptyListShowsTheEmptyViewAndAKeylessNotificationOpensNothing() {
        // Copies and empties the catalogue's notifications; the finally block puts them back
        // whatever the outcome.
        List<Catalogue.Notification> saved;
        synchronized (backend) {
            saved = new ArrayList<>(backend.catalogue.notifications);
            backend.catalogue.notifications.clear();
        }
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-notif-2");
            TestHost.start(SplashActivity.class);
            HomeActivity home = TestHost.follow();
            home.findViewById(R.id.notification_layout).performClick();
            NotificationsActivity empty = TestHost.follow();
            View emptyView = empty.findViewById(R.id.no_notification_layout);
            // Waits until the empty view is visible and laid out with a height, so its text can be
            // read from the window.
            TestHost.waitFor(() -> emptyView.getVisibility() == View.VISIBLE && emptyView.getHeight() > 0);
            assertTrue(TestHost.texts(empty.getWindow().getDecorView()).contains("You have no notifications."));

            // The announcement has an id, title and message but no notification key.
            Catalogue.Notification announcement = new Catalogue.Notification();
            announcement.id = "90";
            announcement.title = "Store update";
            announcement.message = "We are open all night.";
            synchronized (backend) {
                backend.catalogue.notifications.add(announcement);
            }
            // A fresh NotificationsActivity fetches the list again, now holding just the
            // announcement.
            home.findViewById(R.id.notification_layout).performClick();
            NotificationsActivity list = TestHost.follow();
            RecyclerView recycler = list.findViewById(R.id.notification_recycler);
            TestHost.waitFor(() -> recycler.getChildCount() == 1);
            assertEquals(View.GONE, list.findViewById(R.id.no_notification_layout).getVisibility());
            recycler.getChildAt(0).performClick();
            // Half a second passes after the tap, and nothing has been started, because the row
            // has no key to route on.
            TestHost.settle(500);
            assertNull(TestHost.nextStarted());
        } finally {
            synchronized (backend) {
                backend.catalogue.notifications.clear();
                backend.catalogue.notifications.addAll(saved);
            }
        }
    }
}
