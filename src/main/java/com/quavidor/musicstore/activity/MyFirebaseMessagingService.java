/*
 * Handles push-messaging callbacks. When the token changes, it is stored in shared preferences,
 * sent to the app server with the stored session id and imei, and passed to the AppsFlyer SDK.
 * Each incoming data message becomes a system notification. onMessageReceived copies the payload
 * keys into instance fields, and sendNotification, both style builders and the pending intent read
 * those fields, so one message's notification is built from whatever the fields hold when the
 * builders run. Tapping the notification opens SplashActivity with content_type, content_id,
 * notification_key and url as extras.
 */
package com.quavidor.musicstore.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.BasePojo;
import com.quavidor.musicstore.util.ConnectionDetector;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Per-message payload values, set in onMessageReceived and overwritten by every message; each
     * is null when the payload lacks that key.
     */
    private String content_type;
    private String content_id;
    private String notification_key;
    private String url;
    /**
     * Tap intent built in sendNotification and attached by both builders, so it has to be assigned
     * before either builder runs.
     */
    private PendingIntent pi;
    private String message;
    private String image;
    private String title;
    /**
     * Image for the big-picture style, taken from getBitmapFromURL, which returns null on an
     * IOException; BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    private Bitmap bitmap;
    /**
     * Application context captured in onMessageReceived; the style methods read it instead of
     * calling getApplicationContext, so they depend on a message having been received first.
     */
    private Context ctx;

    /**
     * The token is saved and registered with the app server before it is handed to the SDK's
     * uninstall tracking.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        sendRegistrationToServer(token);
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), token);
    }

    /**
     * Saves the token under deviceId and reads it back, so the server gets the stored value; imei
     * is never written in this class, and a key that was never saved arrives as an empty string.
     */
    private void sendRegistrationToServer(final String token) {
        saveIntoPrefs("deviceId", token);
        sendRegistrationId(getFromPrefs("deviceId"), getFromPrefs("imei"));
    }

    /**
     * Sends only when ConnectionDetector reports connectivity; offline, nothing is sent and
     * nothing is queued for later. Both callbacks are empty, so neither the reply nor an error
     * changes any state here.
     */
    private void sendRegistrationId(String registrtationId, String imei) {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        if (cd.isConnectingToInternet()) {
            RestClient.get().sendRegistrationId(getFromPrefs("session_id"), imei, "android", registrtationId, new Callback<BasePojo>() {
                @Override
                public void success(BasePojo basePojo, Response response) {

                }

                @Override
                public void failure(RetrofitError error) {

                }
            });

        }
    }

    /**
     * Writes one string to the app's private preference file; commit writes synchronously before
     * it returns.
     */
    public void saveIntoPrefs(String key, String value) {
        SharedPreferences prefs = getSharedPreferences("com.quavidor.musicstore.prefs",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Reads from the same file that saveIntoPrefs writes; a missing key yields an empty string
     * rather than null, so callers can test its length.
     */
    public String getFromPrefs(String key) {
        SharedPreferences prefs = getSharedPreferences("com.quavidor.musicstore.prefs",
                MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Every key below is read from the data map even when it is empty; an absent key becomes
        // null.
        ctx = getApplicationContext();
        message = remoteMessage.getData().get("message");
        title = remoteMessage.getData().get("title");
        content_type = remoteMessage.getData().get("content_type");
        content_id = remoteMessage.getData().get("content_id");
        notification_key = remoteMessage.getData().get("notification_key");
        url = remoteMessage.getData().get("url");
        image = remoteMessage.getData().get("image");
        // Posts only when title and message are both non-null and non-empty; for example, title
        // "New album" with message "" posts nothing.
        if (title != null && message != null) {
            if (title.length() > 0 && message.length() > 0)
                sendNotification(message);
        }
    }

    /**
     * Builds the tap intent from the fields and then picks the style. Together, CLEAR_TOP and
     * SINGLE_TOP reuse a SplashActivity already at the top of its task instead of stacking a new
     * one.
     */
    private void sendNotification(String msg) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra("content_type", content_type);
        intent.putExtra("content_id", content_id);
        intent.putExtra("notification_key", notification_key);
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // A random request code keeps separate notifications from normally sharing one
        // PendingIntent and its extras, and FLAG_ONE_SHOT lets the intent fire a single time.
        pi = PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);

        // With an image URL, the bitmap is downloaded here (onMessageReceived runs off the main
        // thread) and a big-picture notification is posted before the next message can replace
        // the fields. Without one, a big-text notification is posted at once.
        if (image != null && image.length() > 0) {
            bitmap = getBitmapFromURL(image);
            sendBigPictureStyleNotification();
        } else {
            sendBigTextStyleNotification();
        }
    }

    /**
     * On API 26 and above, the "Music Store" channel is created before posting; calling
     * createNotificationChannel again with an existing id does not create a second channel. The
     * message appears both as the collapsed text and as the expanded big text.
     */
    public void sendBigTextStyleNotification() {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Music Store";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Music Store", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Notification notification = new NotificationCompat.Builder(ctx, "Music Store")
                .setSmallIcon(R.mipmap.notificationicon)
                .setTicker(title)
                .setWhen(0)
                .setColor(ContextCompat.getColor(ctx, R.color.icon_color))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pi)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_logo))
                .setContentText(message)
                .build();
        // On API 21 and above, the system layout id right_icon is looked up by name in the android
        // package. An id of 0 means the name does not exist, so nothing changes. Otherwise that
        // view is hidden in each RemoteViews the notification carries, skipping any that are null.
        if (Build.VERSION.SDK_INT >= 21) {
            int iconId = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());

            if (iconId != 0) {
                if (notification.contentView != null) notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(iconId, View.INVISIBLE);
            }
        }
        // A random id posts each notification separately instead of replacing an earlier one.
        mNotificationManager.notify(new Random().nextInt(), notification);
    }

    /**
     * Uses the same channel, icons, sound and tap intent as the big-text form, but the expanded
     * view shows the bitmap with the message as its summary text.
     */
    public void sendBigPictureStyleNotification() {
        NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Music Store";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Music Store", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        // The builder is kept in a variable because the BigPictureStyle constructor takes it.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ctx, "Music Store");
        Notification notification = notificationBuilder
                .setSmallIcon(R.mipmap.notificationicon)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setColor(ContextCompat.getColor(ctx, R.color.icon_color))
                .setStyle(new NotificationCompat.BigPictureStyle(notificationBuilder).bigPicture(bitmap).setSummaryText(message))
                .setContentIntent(pi)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.ic_logo))
                .build();
        if (Build.VERSION.SDK_INT >= 21) {
            int iconId = getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (iconId != 0) {
                if (notification.contentView != null) notification.contentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.headsUpContentView != null)
                    notification.headsUpContentView.setViewVisibility(iconId, View.INVISIBLE);
                if (notification.bigContentView != null)
                    notification.bigContentView.setViewVisibility(iconId, View.INVISIBLE);
            }
        }
        mNotificationManager.notify(new Random().nextInt(), notification);
    }

    /**
     * Downloads and decodes the image on the calling thread, with a 7000 ms connect timeout. The
     * inner finally closes the stream and the outer one disconnects, even when decoding throws.
     * Any IOException, including a MalformedURLException from a bad string, is printed and yields
     * null.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.setConnectTimeout(7000);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    return myBitmap;
                } finally {
                    input.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
