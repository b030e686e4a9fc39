/*
 * Hosts a two-tab Pop and Folk pager for one language and handles clicks from its tab headers and
 * song rows. A song tap goes to playMP3Song, which keeps a single playing flag across both lists
 * and passes the song to the inherited playPauseButtonClickListener. A cart tap opens a quick
 * action anchored on the row's checkbox. The toolbar search opens the shared devotional search
 * screen, carrying this screen's extras.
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
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.adapter.OtherLandingPagerAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Arrays;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Pop and folk songs of one language (from OtherLandingListActivity) in the two tabs of
 * OtherLandingPagerAdapter. The two song lists and their adapters live here, where PopFragment and
 * FolkFragment read and replace them. Song rows send their clicks here.
 */
public class OtherHindiSongLanding extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * Lists and adapters of the Pop (index 0) and Folk (index 1) tabs; playMP3Song clears the
     * playing flag in both lists.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata_pop, arrdata_folk;
    public Mp3HindiSongAdapter pop_adapter, folk_adapter;

    private Activity ctx = this;
    private ViewPager viewPager;
    private LinearLayout[] tab_layouts, tab_selectors;
    private TextView[] tab_texts;
    /**
     * Content type read from the c_type extra, defaulting to 1; it goes to cart quick actions and
     * playback.
     */
    private int c_type;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view holds the play button of the last tap and is reset to the play icon at the
     * start of the next one, before any flag changes.
     */
    private ImageView imageView, previous_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_hindi_song_landing);
        setDrawerAndToolbar(getIntent().getStringExtra("languagename"));
        QuavidorConstants.ACTIVITIES.add(ctx);

        c_type = getIntent().getIntExtra("c_type", 1);
        // FolkFragment clears and size-checks its list before the first load, so both lists must
        // exist before the pager creates any page.
        arrdata_pop = new ArrayList<>();
        arrdata_folk = new ArrayList<>();
        seekbar = findViewById(R.id.seek_bar);

        // The toolbar search of this screen searches within pop and folk songs.
        findViewById(R.id.global_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search reuses the devotional search screen with every extra of this screen,
                // such as languagename and c_type, and search_from set to others.
                Intent intent = new Intent(ctx, DevotionalSearchActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("search_from", "others");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        tab_layouts = new LinearLayout[]{findViewById(R.id.tab1_layout), findViewById(R.id.tab2_layout)};
        tab_selectors = new LinearLayout[]{findViewById(R.id.tab1_selector), findViewById(R.id.tab2_selector)};
        tab_texts = new TextView[]{findViewById(R.id.tab1_text), findViewById(R.id.tab2_text)};
        String[] titles = {"Pop", "Folk"};
        for (int i = 0; i < tab_layouts.length; i++) {
            tab_texts[i].setText(titles[i]);
            tab_layouts[i].setOnClickListener(this);
        }

        viewPager = findViewById(R.id.other_landing_pager);
        // No offscreen limit is set; with only two pages, both stay within ViewPager's default
        // limit of one, so neither is destroyed on a tab switch.
        viewPager.setAdapter(new OtherLandingPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes, not just taps.
                setStyle(position);
            }
        });
        // No extra picks a starting tab here, so the Pop tab is styled directly.
        setStyle(0);
    }

    /**
     * Example: for pos 1 the Folk text takes the selected color and shows its selector, while Pop
     * gets the plain color and GONE.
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
            default:
                break;
        }
    }

    /**
     * Redraws whichever tab adapters exist. This class never assigns them, so each stays null
     * until its fragment sets it, and playback can run before the other tab has loaded.
     */
    @Override
    public void notifyAdapter() {
        if (pop_adapter != null)
            pop_adapter.notifyDataSetChanged();
        if (folk_adapter != null)
            folk_adapter.notifyDataSetChanged();
    }

    /**
     * Rows must tag their views with position (key) and song (data). Example: tap a Pop song while
     * idle, and it is flagged and shows pause. Tap a Folk song next, and the Pop button resets to
     * play, then every flag in both lists is cleared before the Folk song's flag is set.
     */
    private void playMP3Song(ImageView imageButton, View v) {
        int position = (Integer) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }
        // Tapping the playing song stops it. Any other tap clears the flag on every row of both
        // tabs first, so at most one song is marked as playing.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageButton.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            notifyAdapter();
        } else {
            for (ArrayList<MP3HindiSongListPojo> songs : Arrays.asList(arrdata_pop, arrdata_folk)) {
                for (int i = 0; i < songs.size(); i++) {
                    songs.get(i).setIs_playing(false);
                }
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
