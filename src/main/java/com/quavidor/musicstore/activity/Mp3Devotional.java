/*
 * Hosts a four-tab devotional pager and handles clicks from its tab headers and from the rows its
 * tab fragments show. A song tap goes to playMP3Song, which keeps a single playing flag across the
 * three song lists and passes the song to the inherited playPauseButtonClickListener. A cart tap
 * opens a quick action for the song, and an artiste tap opens the artiste detail screen. Fragments
 * fill the public lists and set the adapters, and notifyAdapter redraws those adapters after each
 * flag change.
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
import com.quavidor.musicstore.adapter.DevotionalPagerAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Arrays;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Devotional music in the four tabs of DevotionalPagerAdapter: Devi-Devta (with its language
 * filter), Mantras, Aartis and Artistes. The three song lists and their adapters live here, where
 * the tab fragments read and replace them. Song rows and artiste rows send their clicks here.
 */
public class Mp3Devotional extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * Song lists for the Devi-Devta, Mantras and Aartis tabs, in that order, with the adapters
     * that show them; playMP3Song clears the playing flag across all three lists.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata_bhajans, arrdata_mantras, arrdata_artis;
    public Mp3HindiSongAdapter adapter_bhajans, adapter_mantras, adapter_artis;

    private Activity ctx = this;
    private ViewPager viewPager;
    private LinearLayout[] tab_layouts, tab_selectors;
    private TextView[] tab_texts;
    /**
     * Content type read from the c_type extra, defaulting to 1; it is passed on to every cart
     * quick action, detail screen and playback call.
     */
    private int c_type;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view is the play button of the last tap; the next tap first resets it to the play
     * icon, so a row left behind never keeps a pause icon.
     */
    private ImageView imageView, previous_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mp3_devotional);
        setDrawerAndToolbarWithDropDown("Devotional");
        QuavidorConstants.ACTIVITIES.add(ctx);

        c_type = getIntent().getIntExtra("c_type", 1);
        // The fragments clear and size-check these lists before their first load, so they must
        // exist before the pager creates any page.
        arrdata_bhajans = new ArrayList<>();
        arrdata_mantras = new ArrayList<>();
        arrdata_artis = new ArrayList<>();
        seekbar = findViewById(R.id.seek_bar);

        // The toolbar search of this screen searches within devotional music.
        findViewById(R.id.global_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putExtras copies every extra this screen was opened with, such as c_type and any
                // notification keys, into the search intent before search_from is added.
                Intent intent = new Intent(ctx, DevotionalSearchActivity.class);
                intent.putExtras(getIntent());
                intent.putExtra("search_from", "devotional");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        tab_layouts = new LinearLayout[]{findViewById(R.id.tab1_layout), findViewById(R.id.tab2_layout), findViewById(R.id.tab3_layout), findViewById(R.id.tab4_layout)};
        tab_selectors = new LinearLayout[]{findViewById(R.id.tab1_selector), findViewById(R.id.tab2_selector), findViewById(R.id.tab3_selector), findViewById(R.id.tab4_selector)};
        tab_texts = new TextView[]{findViewById(R.id.tab1_text), findViewById(R.id.tab2_text), findViewById(R.id.tab3_text), findViewById(R.id.tab4_text)};
        String[] titles = {"Devi-Devta", "Mantras", "Aartis", "Artistes"};
        for (int i = 0; i < tab_layouts.length; i++) {
            tab_texts[i].setText(titles[i]);
            tab_layouts[i].setOnClickListener(this);
        }

        viewPager = findViewById(R.id.devotional_pager);
        // With four pages and a limit of three, every page stays created once built, so no page is
        // destroyed when the user swipes across tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new DevotionalPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab styling in step with swipes, not just taps.
                setStyle(position);
            }
        });
        // The devotional_artist push and the artistes "view all" of the search open on the
        // Artistes tab.
        if ((getIntent().getStringExtra("notification_key") != null && getIntent().getStringExtra("notification_key").equals("devotional_artist"))
                || (getIntent().getStringExtra("fragment_pos") != null && getIntent().getStringExtra("fragment_pos").equals("artistes"))) {
            viewPager.setCurrentItem(3);
        }
        // When neither extra matches, setCurrentItem is never called, so this call is what styles
        // the Devi-Devta tab on first show.
        setStyle(viewPager.getCurrentItem());
    }

    /**
     * Marks tab pos as selected. For pos 3 the Artistes text takes the selected color and only its
     * selector bar is visible; the other three tabs get the plain color and GONE.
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
            case R.id.tab4_layout:
                viewPager.setCurrentItem(3);
                break;
            // The song name and the transparent slider carry the row's play ImageView in their
            // seekbar_id tag, while the play icon is that ImageView itself; all three reach
            // playMP3Song with the row's own tags.
            case R.id.slider_transparent:
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;
            // The cart quick action is built for the tagged song and anchored on the row's
            // checkbox, which comes from the addtocart_id tag.
            case R.id.addtocart:
                MP3HindiSongListPojo pojo = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox cb = (CheckBox) v.getTag(R.string.addtocart_id);
                setupQuickAction(pojo.getSong_id(), c_type).show(cb);
                break;
            // An artiste row of the Artistes tab ("devotionl_mp3") opens that artiste's songs.
            case R.id.classhindustani_artist_albumLL:
                Intent artistIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artistIntent.putExtra("artist_id", ((ClassHindArtistListPojo) v.getTag(R.string.data)).getId());
                artistIntent.putExtra("header", "Devotional");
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
     * Redraws whichever of the three song adapters exist. This class never assigns them, so each
     * stays null until its tab sets it, and the checks let playback run before every tab has
     * loaded.
     */
    @Override
    public void notifyAdapter() {
        if (adapter_bhajans != null)
            adapter_bhajans.notifyDataSetChanged();
        if (adapter_mantras != null)
            adapter_mantras.notifyDataSetChanged();
        if (adapter_artis != null)
            adapter_artis.notifyDataSetChanged();
    }

    /**
     * Each song row must tag its views with its position (key) and its song (data). Example: tap A
     * while nothing plays, and A's flag turns on and its button shows pause. Tap A again, and the
     * first block resets the button before A's flag turns off. Tap B instead, and every flag is
     * cleared before B's is set. Both branches reset playing_song_type, and
     * playPauseButtonClickListener then gets the button, seekbar, isrc, song id, song and
     * position.
     */
    private void playMP3Song(ImageView imageButton, View v) {
        int position = (Integer) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }
        // Tapping the playing song stops it. Any other tap clears the flag on every row of the
        // three song tabs first, so at most one song is marked as playing.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageButton.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            notifyAdapter();
        } else {
            for (ArrayList<MP3HindiSongListPojo> songs : Arrays.asList(arrdata_bhajans, arrdata_mantras, arrdata_artis)) {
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
        // The mini-player seekbar is shown on every tap, whether the tap started the song or
        // stopped it.
        seekbar.setVisibility(View.VISIBLE);
        playPauseButtonClickListener(c_type, imageButton, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
    }
}
