/*
 * Runs a foreground music service that clients drive with Messenger messages, whose what codes
 * choose an action: start streaming a song, play, pause, seek, stop or report state. Results go
 * back as local broadcasts under the is_playing and seek_position actions. A CountDownTimer caps
 * each playback at a preset budget and broadcasts progress every 100 ms. remaining_time holds the
 * budget the next timer counts from, and millis_remaining_time tracks the live countdown. START
 * has to come first, because play() refuses to run until a prepared track has set remaining_time.
 */
package com.quavidor.musicstore.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.io.IOException;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Message what codes dispatched by msgHandler; duplicate case labels do not compile, so each
     * value must stay distinct.
     */
    public static final int IS_PLAYING = 0x00000001;
    public static final int PLAY = 0x00000002;
    public static final int PAUSE = 0x00000003;
    public static final int SEEK_POSITION = 0x00000004;
    public static final int SEEK_TO = 0x00000005;
    public static final int START = 0x00000006;
    public static final int STOP = 0x00000007;

    /**
     * Local broadcast actions: is_playing carries playback state and seek_position carries
     * progress.
     */
    public static final String ACTION_IS_PLAYING = "is_playing";
    public static final String ACTION_SEEK_POSITION = "seek_position";

    /**
     * millis_remaining_time is copied into remaining_time on pause, so a resume continues from
     * there. Example: with a 30000 ms budget, pausing at a tick of 18000 and then playing starts a
     * new 18000 ms timer.
     */
    public long remaining_time = 0;
    public long millis_remaining_time = 0;

    public CountDownTimer timer = null;
    private AudioManager mAudioManager = null;
    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, so commands run
     * one at a time, in arrival order.
     */
    Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IS_PLAYING:
                    is_playing();
                    break;
                case PLAY:
                    play();
                    break;
                case PAUSE:
                    pause();
                    break;
                case SEEK_POSITION:
                    seek_position();
                    break;
                case SEEK_TO:
                    // A missing seek_to key in the bundle seeks to 0.
                    seek_to(msg.getData().getInt("seek_to", 0));
                    break;
                case START:
                    start_player(msg);
                    break;
                case STOP:
                    stop();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * onBind hands this messenger's binder to clients so they can post commands to msgHandler.
     */
    Messenger messenger = new Messenger(msgHandler);


    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 the notification channel must exist before the notification is built, and
        // startForeground marks the service as foreground.
        if (Build.VERSION.SDK_INT >= 26) {
            String CHANNEL_ID = "music_store_example";
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "music store test",
                    NotificationManager.IMPORTANCE_LOW);

            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("").build();

            startForeground(1, notification);
        }
    }

    private void play() {
        // Returns early when no budget is left (never started, stopped or timed out) or when
        // already playing, so a repeated focus gain does not restart the timer.
        if (remaining_time <= 0 || mediaPlayer.isPlaying()) {
            return;
        }

        Intent broadcast = new Intent(ACTION_IS_PLAYING);
        mediaPlayer.start();

        mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

        // Focus changes come back through onAudioFocusChange.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        // Starts a new countdown from remaining_time, which pause() set to the time that was left.
        callSeekPosition();
    }


    private void pause() {

        Intent broadcast = new Intent(ACTION_IS_PLAYING);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
        // Cancelling freezes millis_remaining_time at its last tick, and that value becomes the
        // resume budget.
        if (timer != null) {
            timer.cancel();
        }
        remaining_time = millis_remaining_time;
        mediaPlayer.pause();

    }

    private void stop() {
        // Zeroing both counters makes a later play() return early until START prepares a new song.
        mediaPlayer.reset();
        remaining_time = 0;
        millis_remaining_time = 0;
        if (timer != null) {
            timer.cancel();
        }
        Intent broadcast = new Intent(ACTION_IS_PLAYING);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);

    }

    private void is_playing() {
        Intent broadcast = new Intent(ACTION_IS_PLAYING);
        if (mediaPlayer.isPlaying()) {
            broadcast.putExtra("is_playing", true);
        } else {
            // A paused player with time left sends no is_playing extra; only an exhausted budget
            // reports false.
            if (millis_remaining_time <= 0) {
                broadcast.putExtra("is_playing", false);
            }
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    private void seek_position() {

        Intent broadcast = new Intent(ACTION_SEEK_POSITION);
        broadcast.putExtra("current_position", mediaPlayer.getCurrentPosition());
        broadcast.putExtra("duration", mediaPlayer.getDuration());
        broadcast.putExtra("millis_remaining_time", millis_remaining_time);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcast);
    }

    /**
     * Ticks every 100 ms. Each call cancels the previous timer and replaces the timer field.
     */
    public void callSeekPosition() {
        if (timer != null) {
            timer.cancel();
        }
        // onTick stores the time left and broadcasts progress; onFinish stops playback when the
        // budget runs out, whatever the track length.
        timer = new CountDownTimer(remaining_time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                millis_remaining_time = millisUntilFinished;
                seek_position();
            }

            @Override
            public void onFinish() {
                millis_remaining_time = 0;
                stop();
            }
        }.start();
    }

    private void seek_to(int position) {
        mediaPlayer.seekTo(position);
    }

    public void start_player(Message message) {
        try {
            // Drops the previous song's countdown before the player is reset.
            millis_remaining_time = 0;

            if (timer != null) {
                timer.cancel();
            }

            // MediaPlayer accepts setDataSource only in the idle state, which reset restores.
            mediaPlayer.reset();

            // Appends the isrc and song_id from the bundle to the saved stream address; a missing
            // isrc becomes empty and a missing song_id becomes the text null. Example: base s?k=1,
            // isrc AB1, id 7 gives s?k=1&isrc=AB1&id=7.
            String url = getAppConfigJson().getStream_url();
            url = url + "&isrc=" + message.getData().getString("isrc", "");
            url = url + "&id=" + message.getData().getString("song_id");

            mediaPlayer.setDataSource(url);
            // Preparation runs in the background; playback begins in the prepared listener below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {

                    PlayerService.this.mediaPlayer.start();


                    Intent broadcast = new Intent(ACTION_IS_PLAYING);
                    broadcast.putExtra("is_playing", true);
                    broadcast.putExtra("is_stopped", false);
                    LocalBroadcastManager.getInstance(PlayerService.this.getApplicationContext()).sendBroadcast(broadcast);

                    // Each new song gets the full budget, set before callSeekPosition reads it for
                    // the new timer.
                    PlayerService.this.remaining_time = QuavidorConstants.PLAYING_TIME;
                    callSeekPosition();
                }
            });
            // A finished track only broadcasts; the countdown keeps running until its own onFinish
            // calls stop().
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Intent broadcast = new Intent(ACTION_IS_PLAYING);
                    broadcast.putExtra("is_playing", false);
                    broadcast.putExtra("is_stopped", true);
                    LocalBroadcastManager.getInstance(PlayerService.this.getApplicationContext()).sendBroadcast(broadcast);

                }
            });

            mAudioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

            mAudioManager.requestAudioFocus(this,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

        } catch (IOException e) {
            // A failed data source is only logged; no broadcast tells clients that the start
            // failed.
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a tick from reaching the player after release.
        if (timer != null) {
            timer.cancel();
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(this);
        }
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    public AppConfigDataPojo getAppConfigJson() {
        // Reads the config saved as JSON under AppConfigObject; a missing or empty string makes
        // Gson return null, and the caller gets that null.
        SharedPreferences pref = getSharedPreferences("com.quavidor.musicstore.prefs", MODE_PRIVATE);
        AppConfigDataPojo appConfigResponse = new Gson().fromJson(pref.getString("AppConfigObject", ""), AppConfigDataPojo.class);
        if (appConfigResponse == null) {
            return null;
        }
        return appConfigResponse;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Ducking falls through to the gain case, so it calls play() rather than lowering the
            // volume.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

            case AudioManager.AUDIOFOCUS_GAIN:
                // resume playback
                play();
                break;

            // Permanent and transient losses both pause, which keeps the remaining budget for a
            // later gain.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            default:
                break;
        }
    }
}
