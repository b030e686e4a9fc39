/*
 * Hosts a three-tab pager of one language's regional film music and handles clicks from its tab
 * headers and from the song, album and artiste rows. A song tap goes to playMP3Song, which flips
 * the playing flag within the songs list and passes the song to the inherited
 * playPauseButtonClickListener. An album or artiste tap opens its detail screen, with the language
 * name passed along. The pager always opens on the first tab, and setStyle keeps the tab headers
 * in step with it.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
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
import com.quavidor.musicstore.adapter.RegionalMp3songPagerAdapter;
import com.quavidor.musicstore.adapter.RegionalMp3SongsListingAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Regional film music of one language (languagename, the title, and languageid) in the three tabs
 * of RegionalMp3songPagerAdapter: songs, albums and artistes. The song list and its adapter live
 * here, where RegionalMp3SongFragment reads and replaces them. Song, album and artiste rows send
 * their clicks here.
 */
public class Mp3RegionalActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * Song list of the Songs tab, the only list in which playMP3Song clears the playing flag.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata;
    public RegionalMp3SongsListingAdapter regionalSongsFragmentAdapter;

    private Activity ctx = this;
    private ViewPager viewPager;
    private LinearLayout[] tab_layouts, tab_selectors;
    private TextView[] tab_texts;
    /**
     * Content type read from the c_type extra, defaulting to 1; it goes to every detail screen,
     * cart quick action and playback call.
     */
    private int c_type;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view holds the play button of the last tap and is reset to the play icon at the
     * start of the next one.
     */
    private ImageView imageView, previous_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_regional);
        // The toolbar title is the languagename extra, which is also passed to the album and
        // artiste screens.
        setDrawerAndToolbar(getIntent().getStringExtra("languagename"));
        QuavidorConstants.ACTIVITIES.add(ctx);

        c_type = getIntent().getIntExtra("c_type", 1);
        // The song, album and artiste fragments all clear or size-check this list before their
        // first load, so it must exist before the pager creates any page.
        arrdata = new ArrayList<>();
        seekbar = findViewById(R.id.seek_bar);

        tab_layouts = new LinearLayout[]{findViewById(R.id.tab1_layout), findViewById(R.id.tab2_layout), findViewById(R.id.tab3_layout)};
        tab_selectors = new LinearLayout[]{findViewById(R.id.tab1_selector), findViewById(R.id.tab2_selector), findViewById(R.id.tab3_selector)};
        tab_texts = new TextView[]{findViewById(R.id.tab1_text), findViewById(R.id.tab2_text), findViewById(R.id.tab3_text)};
        String[] titles = {"Songs", "Albums", "Artistes"};
        for (int i = 0; i < tab_layouts.length; i++) {
            tab_texts[i].setText(titles[i]);
            tab_layouts[i].setOnClickListener(this);
        }

        viewPager = findViewById(R.id.mp3_regional_pager);
        // A limit of two with three pages keeps all three alive once created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new RegionalMp3songPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes, not just taps.
                setStyle(position);
            }
        });
        // No extra picks a starting tab here, so the Songs tab is styled directly.
        setStyle(0);
    }

    /**
     * Example: for pos 1 the Albums text takes the selected color and only its selector is
     * visible; Songs and Artistes get the plain color and GONE.
     */
    private void setStyle(int pos) {
        for (int i = 0; i < tab_texts.length; i++) {
            tab_texts[i].setTextColor(ContextCompat.getColor(getApplicationContext(), i == pos ? R.color.header_selected_text_color : R.color.header_text_color));
            tab_selectors[i].setVisibility(i == pos ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab1_layout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tab2_layout:
                viewPager.setCurrentItem(1);
                break;
            case R.id.tab3_layout:
                viewPager.setCurrentItem(2);
                break;
            // The transparent slider and the song name carry the row's play ImageView in their
            // seekbar_id tag, while the play icon is that ImageView itself.
            case R.id.slider_transparent:
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;
            // The cart quick action is built for the tagged song and anchored on the checkbox from
            // the addtocart_id tag.
            case R.id.addtocart:
                MP3HindiSongListPojo pojo = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox cb = (CheckBox) v.getTag(R.string.addtocart_id);
                setupQuickAction(pojo.getSong_id(), c_type).show(cb);
                break;
            // An album row of the Albums tab opens the album with its tracks.
            case R.id.albumLL:
                // The album screen gets the tagged album's id, this screen's c_type and language
                // name, and the fixed source regional.
                Intent albumIntent = new Intent(ctx, RegionalMp3AlbumDetail.class);
                albumIntent.putExtra("album_id", ((MP3HindiAlbumListPojo) v.getTag(R.string.data)).getAlbum_id());
                albumIntent.putExtra("c_type", c_type);
                albumIntent.putExtra("languagename", getIntent().getStringExtra("languagename"));
                albumIntent.putExtra("from", "regional");
                startActivity(albumIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            // An artiste row of the Artistes tab ("regional_mp3") opens that artiste's songs.
            case R.id.classhindustani_artist_albumLL:
                Intent artistIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artistIntent.putExtra("artist_id", ((ClassHindArtistListPojo) v.getTag(R.string.data)).getId());
                // The artiste screen's header is the language name rather than a fixed title.
                artistIntent.putExtra("header", getIntent().getStringExtra("languagename"));
                artistIntent.putExtra("from", "Artist");
                artistIntent.putExtra("c_type", c_type);
                startActivity(artistIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            default:
                break;
        }
    }

    /**
     * Redraws the songs adapter. This class never assigns it, so it stays null until the songs tab
     * sets it, hence the check.
     */
    @Override
    public void notifyAdapter() {
        if (regionalSongsFragmentAdapter != null)
            regionalSongsFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Rows must tag their views with position (key) and song (data). Example: tap A while idle,
     * and A is flagged and shows pause. Tap A again, and its button resets, then its flag turns
     * off. Tap B, and every flag in arrdata is cleared before B's is set. playing_song_type is
     * reset in both branches before the handoff to playPauseButtonClickListener.
     */
    private void playMP3Song(ImageView imageButton, View v) {
        int position = (Integer) v.getTag(R.string.key);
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
            for (int i = 0; i < arrdata.size(); i++) {
                arrdata.get(i).setIs_playing(false);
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
