/*
 * Exercises the preview player on the remix songs screen. A tap on a row's play icon goes through
 * the bound PlayerService to Robolectric's shadow MediaPlayer. The tests then watch the circular
 * seek bar, the row icons, the playing_song_id preference and the static QuavidorConstants flags.
 * setUp keeps a fixed order (backend, splash to home, bindPlayer, then the remix screen) so the
 * screen binds the fresh service. Each test first calls hostStream for every row it will play, so
 * the shadow player has a length for that stream.
 */
package com.quavidor.musicstore.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.PayNowActivity;
import com.quavidor.musicstore.activity.PayNowActivityTest;
import com.quavidor.musicstore.activity.PaymentActivity;
import com.quavidor.musicstore.activity.RemixSongsActivity;
import com.quavidor.musicstore.activity.SplashActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private RemixSongsActivity remix;
    private RecyclerView list;
    private CircularSeekBar bar;

    /**
     * The device's part of the player: a new process (no local broadcast receivers left from
     * earlier screens, nothing playing) whose PlayerService the screens bind.
     */
    public static void bindPlayer() throws Exception {
        // Clearing the LocalBroadcastManager singleton by reflection drops receivers registered by
        // earlier screens. Only components created after this hear the player's broadcasts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These flags are static and outlive a test, so they are reset here and again in tearDown.
        QuavidorConstants.IS_PLAYING = false;
        QuavidorConstants.IS_PAUSED = false;
        Application app = RuntimeEnvironment.getApplication();
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        // Robolectric then answers bindService for PlayerService with this created service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                service.onBind(new Intent(app, PlayerService.class)));
    }

    @Before
    public void setUp() throws Exception {
        TestHost.backend();
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        bindPlayer();
        Application app = RuntimeEnvironment.getApplication();
        remix = TestHost.start(new Intent(app, RemixSongsActivity.class)
                .putExtra("url", TestHost.backend().url() + "song?d_type=14&c_type=1&song_type=1").putExtra("c_type", 1));
        list = remix.findViewById(R.id.remix_song_recycler_view);
        bar = remix.findViewById(R.id.seek_bar);
        // Waits for at least two laid-out rows. Tests play rows 0 and 1 through
        // findViewHolderForAdapterPosition, which gives null for a row that is not laid out.
        TestHost.waitFor(() -> list.getChildCount() > 1);
    }

    @After
    public void tearDown() {
        QuavidorConstants.IS_PLAYING = false;
        QuavidorConstants.IS_PAUSED = false;
    }

    private MP3HindiSongListPojo hostStream(int row) throws Exception {
        // The row's play icon carries its song as a tag under R.string.data, which supplies the
        // isrc and id for the stream URL.
        MP3HindiSongListPojo song = (MP3HindiSongListPojo) playIcon(row).getTag(R.string.data);
        hostStream(remix, song.getIsrc(), song.getSong_id());
        return song;
    }

    /** The platform player's part: it reads the stream the service asks for (a WAV) and knows its length. */
    public static void hostStream(BaseActivity screen, String isrc, String songId) throws Exception {
        // The shadow player looks media info up by data source, so this URL must match the one the
        // service plays.
        String url = screen.getAppConfigJson().getStream_url() + "&isrc=" + isrc + "&id=" + songId;
        byte[] wav;
        try (InputStream in = new URL(url).openStream()) {
            wav = in.readAllBytes();
        }
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // Divides the data size by the byte rate of a canonical WAV header and scales to
        // milliseconds: 1,764,000 bytes at 176,400 per second give 10,000 ms. The 1000L keeps the
        // product from overflowing an int.
        int millis = (int) (header.getInt(40) * 1000L / header.getInt(28));
        // The 200 is the shadow player's preparation delay in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(millis, 200));
    }

    private ImageView playIcon(int row) {
        return playIcon(list, row);
    }

    private int icon(int row) {
        return icon(list, row);
    }

    /** The play icon of a song row of the list. */
    public static ImageView playIcon(RecyclerView list, int row) {
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.playIcon);
    }

    /** The image that play icon shows. */
    public static int icon(RecyclerView list, int row) {
        // Robolectric records which resource a drawable was created from, so callers compare the
        // result with R.mipmap ids.
        return shadowOf(playIcon(list, row).getDrawable()).getCreatedFromResId();
    }

    private static String prefs(String key) {
        // A missing key reads as "", so asserting "" covers both a cleared value and one never
        // set.
        return TestHost.prefs().getString(key, "");
    }

    @Test
    public void playIconPlaysThePreviewAndPausesAndResumesIt() throws Exception {
        MP3HindiSongListPojo song = hostStream(0);
        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > 500);
        assertEquals(song.getSong_id(), prefs("playing_song_id"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.mipmap.pause_icon, icon(0));

        playIcon(0).performClick();
        // Settling first lets the pause take effect. The bar must then stay exactly still through
        // another 500 ms.
        TestHost.settle(300);
        float paused = bar.getProgress();
        TestHost.settle(500);
        assertEquals(paused, bar.getProgress(), 0);
        assertEquals(R.mipmap.play_icon, icon(0));

        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > paused + 300);
        assertEquals(R.mipmap.pause_icon, icon(0));
    }

    @Test
    public void previewStopsAfterThePlayingTime() throws Exception {
        hostStream(0);
        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > 0);
        // Idles the main looper to one second short of PLAYING_TIME, when the preview must still
        // be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuavidorConstants.PLAYING_TIME - 1000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(R.mipmap.pause_icon, icon(0));
        // Another 1500 ms takes playback 500 ms past PLAYING_TIME. By then the bar hides, the
        // playing id is cleared and the icon is back to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestHost.settle(200);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", prefs("playing_song_id"));
        assertEquals(R.mipmap.play_icon, icon(0));
    }

    @Test
    public void anotherSongReplacesThePlayingOne() throws Exception {
        hostStream(0);
        MP3HindiSongListPojo second = hostStream(1);
        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > 500);
        playIcon(1).performClick();
        // Progress between 0 and 500 means the second song starts from its own beginning rather
        // than keeping the first song's position.
        TestHost.waitFor(() -> second.getSong_id().equals(prefs("playing_song_id")) && bar.getProgress() > 0 && bar.getProgress() < 500);
        assertEquals(R.mipmap.play_icon, icon(0));
        assertEquals(R.mipmap.pause_icon, icon(1));
        assertTrue(QuavidorConstants.IS_PLAYING);
    }

    @Test
    public void draggingTheSeekBarMovesThePreview() throws Exception {
        hostStream(0);
        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > 0 && bar.getWidth() > 0);
        RectF circle = bar.getPathCircle();
        // Finds the point half a turn from the bar's start angle on its path circle, measured from
        // the view's middle plus the circle's centre, so the touch lands on the track. The
        // assertion expects that drop point to give a progress between 14000 and 16000.
        double angle = Math.toRadians(bar.getStartAngle() + 180);
        float x = (float) (bar.getWidth() / 2f + circle.centerX() + circle.width() / 2 * Math.cos(angle));
        float y = (float) (bar.getHeight() / 2f + circle.centerY() + circle.height() / 2 * Math.sin(angle));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        TestHost.settle(300);
        assertTrue(bar.getProgress() > 14000 && bar.getProgress() < 16000);
    }

    @Test
    public void payingStopsThePreview() throws Exception {
        hostStream(0);
        playIcon(0).performClick();
        TestHost.waitFor(() -> bar.getProgress() > 0);
        // Pausing the remix screen stands for leaving it for checkout. The counter receiver
        // registered next shows whether the service keeps sending seek positions.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(remix);
        // A one-element array lets the anonymous receiver change the count, since captured locals
        // must be effectively final.
        int[] ticks = new int[1];
        LocalBroadcastManager.getInstance(remix).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ticks[0]++;
            }
        }, new IntentFilter(PlayerService.ACTION_SEEK_POSITION));

        PayNowActivity payNow = PayNowActivityTest.checkout("player-pay", TestHost.newUser("Player Pay"));
        // Ticks during checkout show the preview carries on after the song list is left.
        assertTrue(ticks[0] > 0);
        payNow.findViewById(R.id.locationSelectLL).performClick();
        payNow.findViewById(R.id.pay_now).performClick();
        assertEquals(PaymentActivity.class.getName(), TestHost.awaitStarted().getComponent().getClassName());
        TestHost.settle(200);
        // Once the payment screen has started and settled, the count must stay fixed for 500 ms
        // and IS_PLAYING must be false, which shows paying stopped the service's updates.
        int stoppedAt = ticks[0];
        TestHost.settle(500);
        assertEquals(stoppedAt, ticks[0]);
        assertFalse(QuavidorConstants.IS_PLAYING);
    }
}
