/*
 * Hosts the four-tab Hindi films pager and handles clicks from its tab headers and from the song
 * and album rows its fragments show. A song tap goes to playMP3Song, which flips the playing flag
 * within the songs tab's list and passes the song to the inherited playPauseButtonClickListener.
 * An album tap opens the album detail screen, carrying the row's source tag. Intent extras choose
 * which tab opens first, and setStyle keeps the tab headers in step with the pager.
 */
package com.quavidor.musicstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.Mp3HindiPagerAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Hindi films landing: four tabs (Songs, Albums, Artistes, Geetmala) from Mp3HindiPagerAdapter.
 * The song list and its adapter live here for Mp3HindiSongFragment, and the song and album rows
 * send their clicks (play, add to cart, open album) to onClick.
 */
public class Mp3HindiLandingActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * Song list of the Songs tab. It is the only list in which playMP3Song clears the playing
     * flag, and mp3SongAdapter is the only adapter notifyAdapter redraws.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata_mp3songs;
    public Mp3HindiSongAdapter mp3SongAdapter;
    private Mp3HindiLandingActivity ctx = this;
    private ViewPager viewPager;
    private Mp3HindiPagerAdapter pagerAdapter;
    private TextView[] tab_texts;
    private LinearLayout[] tab_selectors;
    /**
     * Content type read from the c_type extra, defaulting to 1; it is passed to the search, the
     * album screen, cart quick actions and playback.
     */
    private int c_type;

    //Playback
    private ImageView imageView, previous_view;
    private CircularSeekBar seekbar;
    /**
     * data_playing is the song of the latest play tap. previous_view holds that tap's button and
     * is reset to the play icon at the start of the next tap.
     */
    private MP3HindiSongListPojo data_playing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_hindi_landing);
        setDrawerAndToolbarWithDropDown("Hindi Films");
        QuavidorConstants.ACTIVITIES.add(ctx);
        c_type = getIntent().getIntExtra("c_type", 1);
        // The albums tab clears this list on a letter pick, so it must exist before the songs tab
        // is created.
        if (arrdata_mp3songs == null)
            arrdata_mp3songs = new ArrayList<>();
        seekbar = findViewById(R.id.seek_bar);

        // The toolbar search of this screen searches within Hindi films.
        findViewById(R.id.global_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only c_type is passed to the Hindi films search; the other extras of this screen
                // are not.
                Intent intent = new Intent(ctx, HindiFilmsSearchActivity.class);
                intent.putExtra("c_type", c_type);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        pagerAdapter = new Mp3HindiPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.mp3_hindi_pager);
        tab_texts = new TextView[]{findViewById(R.id.tab1_text), findViewById(R.id.tab2_text),
                findViewById(R.id.tab3_text), findViewById(R.id.tab4_text)};
        tab_selectors = new LinearLayout[]{findViewById(R.id.tab1_selector), findViewById(R.id.tab2_selector),
                findViewById(R.id.tab3_selector), findViewById(R.id.tab4_selector)};
        tab_texts[0].setText("Songs");
        tab_texts[1].setText("Albums");
        tab_texts[2].setText("Artistes");
        tab_texts[3].setText("Geetmala");
        findViewById(R.id.tab1_layout).setOnClickListener(this);
        findViewById(R.id.tab2_layout).setOnClickListener(this);
        findViewById(R.id.tab3_layout).setOnClickListener(this);
        findViewById(R.id.tab4_layout).setOnClickListener(this);
        // A limit of three with four pages keeps every page alive once created, so switching tabs
        // never destroys a fragment.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes, not just taps.
                setStyle(position);
            }
        });

        // A geetmala_* push opens the Geetmala tab, which reads the year from notification_url. A
        // search "view all" opens the songs or the albums tab.
        String notification_key = getIntent().getStringExtra("notification_key");
        if (notification_key != null && notification_key.startsWith("geetmala")) {
            viewPager.setCurrentItem(3);
        } else if ("album".equals(getIntent().getStringExtra("fragment_pos"))) {
            viewPager.setCurrentItem(1);
        }
        // When no extra matches, setCurrentItem is never called, so this call is what styles the
        // Songs tab on first show.
        setStyle(viewPager.getCurrentItem());
    }

    /**
     * Example: for pos 1 the Albums text takes the selected color and only its selector is
     * visible, while Songs, Artistes and Geetmala get the plain color and GONE.
     */
    private void setStyle(int pos) {
        for (int i = 0; i < tab_texts.length; i++) {
            if (i == pos) {
                tab_texts[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_selected_text_color));
                tab_selectors[i].setVisibility(View.VISIBLE);
            } else {
                tab_texts[i].setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_text_color));
                tab_selectors[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab1_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3_layout:
                viewPager.setCurrentItem(2);
                break;
            case R.id.tab4_layout:
                viewPager.setCurrentItem(3);
                break;

            // The transparent slider and the song name carry the row's play ImageView in their
            // seekbar_id tag; the play icon tap below uses the clicked view itself.
            case R.id.slider_transparent:
                imageView = (ImageView) view.getTag(R.string.seekbar_id);
                playMP3Song(imageView, view);
                break;
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) view.getTag(R.string.seekbar_id);
                playMP3Song(imageView, view);
                break;
            case R.id.playIcon:
                imageView = (ImageView) view;
                playMP3Song(imageView, view);
                break;
            // The cart quick action is built for the tagged song and anchored on the row's
            // checkbox, which comes from the addtocart_id tag.
            case R.id.addtocart:
                MP3HindiSongListPojo data = (MP3HindiSongListPojo) view.getTag(R.string.data);
                CheckBox cb = (CheckBox) view.getTag(R.string.addtocart_id);
                setupQuickAction(data.getSong_id(), c_type).show(cb);
                break;

            // Album rows of the Albums ("hindi") and Geetmala ("geetmala") tabs. The detail screen
            // hides its album/song switch for "geetmala".
            case R.id.albumLL:
                // The soft keyboard is hidden before leaving. album_id comes from the album tagged
                // on the row, and from is copied from the row's from tag.
                hideSoftKeyboard();
                Intent intent = new Intent(ctx, Mp3HindiAlbumDetail.class);
                intent.putExtra("album_id", ((MP3HindiAlbumListPojo) view.getTag(R.string.data)).getAlbum_id());
                intent.putExtra("c_type", c_type);
                intent.putExtra("from", (String) view.getTag(R.string.from));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            default:
                break;
        }
    }

    /**
     * Only the songs tab's adapter is redrawn. This class never assigns it, so it stays null until
     * set elsewhere, hence the check.
     */
    @Override
    public void notifyAdapter() {
        if (mp3SongAdapter != null)
            mp3SongAdapter.notifyDataSetChanged();
    }

    /**
     * Rows must tag their views with position (key) and song (data). Example: tap A while idle,
     * and A is flagged and shows pause. Tap A again, and its button resets, then its flag turns
     * off and it shows play. Tap B, and every flag in arrdata_mp3songs is cleared before B's is
     * set. playing_song_type is reset either way before the handoff to
     * playPauseButtonClickListener.
     */
    private void playMP3Song(ImageView imageButton, final View v) {
        int position = ((Integer) v.getTag(R.string.key)).intValue();
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageButton.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            notifyAdapter();
        } else {
            for (int i = 0; i < arrdata_mp3songs.size(); i++) {
                arrdata_mp3songs.get(i).setIs_playing(false);
            }
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            imageButton.setImageResource(R.mipmap.pause_icon);
            notifyAdapter();
        }
        previous_view = imageButton;
        // The mini-player seekbar is shown after every tap, whether the tap started the song or
        // stopped it.
        seekbar.setVisibility(View.VISIBLE);
        playPauseButtonClickListener(c_type, imageButton, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
    }
}
