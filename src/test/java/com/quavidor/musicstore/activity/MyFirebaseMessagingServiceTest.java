/*
 * Robolectric tests for push messages and their routing, run against the stub backend. Data
 * messages are handed to the messaging service, which posts notifications read back through the
 * shadow NotificationManager. Each notification's tap intent goes to SplashActivity, which picks
 * the next screen from the notification key and extras. New push tokens are stored in preferences
 * and sent to the backend keyed by the device's ANDROID_ID. A token is sent at once when online;
 * otherwise it is sent after the next password sign-in.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Kept for its base URL and for reading the push tokens it has recorded.
     */
    private StubBackend backend;

    @Before
    public void setUp() {
        backend = TestHost.backend();
    }

    /**
     * Shadow of the system notification service, used to read the notifications the service
     * posted.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Fixes ANDROID_ID so the device id the app reads is known. The test then expects that value
     * in the "imei" preference and as the key of registered tokens.
     */
    private static void setAndroidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /**
     * Builds the intent a notification tap delivers to SplashActivity; any of the four extras may
     * be null.
     */
    private static Intent push(String key, String contentType, String contentId, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("notification_key", key)
                .putExtra("content_type", contentType).putExtra("content_id", contentId).putExtra("url", url);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensItsScreen() {
        String url = backend.url() + "album?album_id=101";
        // The message carries the routing data: key album_details, content type 4, content id 101
        // and the album URL.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New in Hindi Films").addData("message", "Barsaat Ki Dhun is out now.")
                .addData("notification_key", "album_details").addData("content_type", "4").addData("content_id", "101")
                .addData("url", url).build();
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);

        assertEquals(1, notifications().getAllNotifications().size());
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("New in Hindi Films", shown.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Barsaat Ki Dhun is out now.", shown.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());
        // The tap intent targets SplashActivity, so opening a notification goes through the splash
        // screen's routing rather than straight to the album.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());

        // Splash maps album_details to the Hindi album detail, passing content_id as album_id,
        // content_type as the integer c_type 4, and the URL, then finishes itself.
        SplashActivity splash = TestHost.start(opens);
        Intent album = TestHost.awaitStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), album.getComponent().getClassName());
        assertEquals("101", album.getStringExtra("album_id"));
        assertEquals(4, album.getIntExtra("c_type", 0));
        assertEquals(url, album.getStringExtra("notification_url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlyMessagesWithTitleAndTextAreShownAndAnImageGivesABigPicture() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "").addData("message", "No title").addData("notification_key", "cart").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "No text").addData("notification_key", "cart").build());
        // A message with an empty title and one with no message text both post nothing.
        assertEquals(0, notifications().size());

        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Offers for you").addData("message", "Save on songs.")
                .addData("notification_key", "more_offer").addData("image", backend.url() + "image/home-offers.png").build());
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "New in Hindi Films").addData("message", "Barsaat Ki Dhun is out now.")
                .addData("notification_key", "cart").build());
        // The image is downloaded before its notification is posted, so the test waits until both
        // messages have produced a notification.
        TestHost.waitFor(() -> notifications().size() == 2);
        // The order of the two notifications is not fixed, so the one carrying a picture is
        // chosen.
        Notification shown = notifications().getAllNotifications().get(0);
        if (shown.extras.get(NotificationCompat.EXTRA_PICTURE) == null) {
            shown = notifications().getAllNotifications().get(1);
        }
        assertEquals("Offers for you", shown.extras.getString(NotificationCompat.EXTRA_TITLE));
        // With a picture, the message text appears as the summary text rather than as big text.
        assertEquals("Save on songs.", shown.extras.getCharSequence(NotificationCompat.EXTRA_SUMMARY_TEXT).toString());
        assertTrue(shown.extras.get(NotificationCompat.EXTRA_PICTURE) != null);
    }

    @Test
    public void pushKeysRouteThroughSplash() {
        setAndroidId("device-push-1");
        // The more_offer key opens the offers screen with the push URL, and splash stores the
        // device id as "imei".
        TestHost.start(push("more_offer", "1", "2", backend.url() + "offer"));
        Intent offers = TestHost.awaitStarted();
        assertEquals(AvailOffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(backend.url() + "offer", offers.getStringExtra("notification_url"));
        assertEquals("device-push-1", prefs().getString("imei", ""));

        // Signed out, the download key sends the user to login with the key attached; after
        // signing in as listener 501, the same push opens the download manager.
        TestHost.start(push("download", null, null, null));
        Intent login = TestHost.awaitStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("download", login.getStringExtra("notification_key"));
        TestHost.signIn("501");
        TestHost.start(push("download", null, null, null));
        assertEquals(DownloadManagerActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());

        // An unknown key and a missing key both start nothing, and both splash screens finish; the
        // 1.5 second settle leaves time for any delayed start.
        SplashActivity unknown = TestHost.start(push("no_such_screen", null, "7", null));
        SplashActivity noKey = TestHost.start(push(null, "1", "7", null));
        TestHost.settle(1500);
        assertNull(TestHost.nextStarted());
        assertTrue(unknown.isFinishing() && noKey.isFinishing());
    }

    @Test
    public void newTokenIsRegisteredOnlineAndOtherwiseAtTheNextSignIn() {
        setAndroidId("device-token-1");
        // Passes through the splash screen first so the app is past its first launch before tokens
        // arrive.
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("token-online");
        assertEquals("token-online", prefs().getString("deviceId", ""));
        TestHost.waitFor(() -> {
            // Reads the recorded tokens under the backend's lock, which the other tests here also
            // take around backend data.
            synchronized (backend) {
                return "token-online".equals(backend.state.pushTokens.get("device-token-1"));
            }
        });

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so it can be restored after simulating a disconnect.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A disconnected Wi-Fi network makes the app see no connection, so the next token is
        // stored but not sent.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        service.onNewToken("token-offline");
        // The network is restored right after the call so the sign-in below can reach the backend.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertEquals("token-offline", prefs().getString("deviceId", ""));
        // Half a second later the backend still holds the online token, which shows nothing was
        // sent while offline.
        TestHost.settle(500);
        synchronized (backend) {
            assertEquals("token-online", backend.state.pushTokens.get("device-token-1"));
        }

        // Signing in with email and password sends the token saved while offline.
        PasswordLoginActivity login = TestHost.start(new Intent(RuntimeEnvironment.getApplication(), PasswordLoginActivity.class)
                .putExtra("email", "asha.verma@example.com"));
        ((EditText) login.findViewById(R.id.login_password)).setText("Sargam#2024");
        login.findViewById(R.id.password_login_ok).performClick();
        TestHost.waitFor(() -> {
            synchronized (backend) {
                return "token-offline".equals(backend.state.pushTokens.get("device-token-1"));
            }
        });
    }
}
