/*
 * Shows recommended songs or albums passed in the intent and handles clicks on views that carry
 * row data in their tags. onCreate picks a song or album adapter from the "type" extra and parses
 * "cType" into an int used later. Add-to-cart clicks open quick-action dialogs, song-name or
 * play-icon clicks toggle the playing state, and album rows open Mp3HindiAlbumDetail. playMP3Song
 * keeps the last clicked icon in previous_view, flips the clicked item's playing flag, refreshes
 * the song adapter through notifyAdapter and hands the item to playPauseButtonClickListener.
 */
package com.quavidor.musicstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.RecommendadedAlbumAdapter;
import com.quavidor.musicstore.adapter.RecommendadedSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class RecommendationActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {
    private RecommendationActivity ctx = this;
    /**
     * Parsed from cType in onCreate. It is passed to Mp3HindiAlbumDetail and to
     * playPauseButtonClickListener.
     */
    private int int_c_type;
    private String c_type;
    /**
     * Only one of the two lists is filled, depending on the "type" extra. Both come from the same
     * "songs_list" key.
     */
    private ArrayList<MP3HindiSongListPojo> listRecommendationSong;
    private ArrayList<MP3HindiAlbumListPojo> listRecommendationAlbum;

    /**
     * Only the song adapter is kept in a field. The album adapter is local, so notifyAdapter
     * leaves album lists untouched.
     */
    private RecommendadedSongAdapter recommendationAdapter;

    LinearLayout recommend_close,recommend_continueLL;
    /**
     * Every entry in this list has its playing flag cleared before a new song is marked as
     * playing. onCreate creates it empty.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata_mp3songs;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;

    private CircularSeekBar seekbar;

    private ImageView imageView;
    /**
     * The icon from the previous play click. It is reset to the play image at the start of the
     * next click.
     */
    private ImageView previous_view;
    private MP3HindiSongListPojo data_playing;
    public DrawerLayout mDrawerLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommendation);
        // Stretches the window to the full screen width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        recommend_close = (LinearLayout)findViewById(R.id.recommend_close);
        recommend_continueLL = (LinearLayout)findViewById(R.id.recommend_continueLL);

        mRecyclerView = (RecyclerView) findViewById(R.id.recommend_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);
        arrdata_mp3songs = new ArrayList<MP3HindiSongListPojo>();


        // The "type" extra must be present. A value other than "song" or "album" leaves the
        // RecyclerView without an adapter.
        if(getIntent().getStringExtra("type").equals("song")) {
            c_type = (getIntent().getStringExtra("cType"));
            // cType must be an integer string: "2" becomes 2, and a non-numeric value makes
            // parseInt throw.
            int_c_type = Integer.parseInt(c_type);
            this.listRecommendationSong = (ArrayList<MP3HindiSongListPojo>) getIntent().getSerializableExtra("songs_list");
            recommendationAdapter = new RecommendadedSongAdapter(ctx, listRecommendationSong, c_type);
            mRecyclerView.setAdapter(recommendationAdapter);
            recommendationAdapter.notifyDataSetChanged();
        }
        else if(getIntent().getStringExtra("type").equals("album"))
        {
            c_type = (getIntent().getStringExtra("cType"));
            int_c_type = Integer.parseInt(c_type);
            this.listRecommendationAlbum = (ArrayList<MP3HindiAlbumListPojo>) getIntent().getSerializableExtra("songs_list");
            RecommendadedAlbumAdapter recommendationAlbumAdapter = new RecommendadedAlbumAdapter(ctx, listRecommendationAlbum, c_type);
            mRecyclerView.setAdapter(recommendationAlbumAdapter);
            recommendationAlbumAdapter.notifyDataSetChanged();
        }

        // The close and continue buttons behave the same way: both finish with a slide-out
        // animation.
        recommend_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        recommend_continueLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });

        // Looked up after the adapters are created, but onClick only uses it once a play click
        // happens.
        seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addtocart_song: {
                // Each add-to-cart view holds its row object under R.string.data and its CheckBox
                // under R.string.addtocart_id. Both are read back here.
                MP3HindiSongListPojo data = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox check = (CheckBox) v.getTag(R.string.addtocart_id);
                setupQuickActionRecommendation(data.getSong_id()).showRecommendDialog(check);
                break;
            }

            case R.id.addtocart_album: {
                MP3HindiAlbumListPojo data = (MP3HindiAlbumListPojo) v.getTag(R.string.data);
                String type = (String) v.getTag(R.string.c_type);
                CheckBox check = (CheckBox) v.getTag(R.string.addtocart_id);

                // Passes the album id, the configured currency, the standard price and the HD
                // price, then shows the album dialog with the row's CheckBox.
                setupQuickActionAlbumLeftRecommendation(data.getAlbum_id(), getAppConfigJson().getCurrency(), data.getPrice(), data.getPrice_hd()).showRecommendDialogAlbum(check);
                break;
            }

            case R.id.mp3hindi_songlist_songname:
                // A song-name view holds its play icon in the R.string.seekbar_id tag. A play-icon
                // click uses the clicked view itself as the icon.
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView,v);
                break;

            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView,v);
                break;

            case R.id.albumLL: {
                hideSoftKeyboard();
                // Opens the album detail screen with the row's album id, the parsed type and the
                // "from" tag, sliding in from the right.
                Intent intent = new Intent(ctx, Mp3HindiAlbumDetail.class);
                MP3HindiAlbumListPojo data = (MP3HindiAlbumListPojo) v.getTag(R.string.data);
                String from = (String) v.getTag(R.string.from);
                intent.putExtra("album_id", data.getAlbum_id());
                intent.putExtra("c_type", int_c_type);
                intent.putExtra("from", from);
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        if (recommendationAdapter != null) {
            recommendationAdapter.notifyDataSetChanged();
        }
    }

    private void playMP3Song(ImageView imageView,View v)
    {
        hideSoftKeyboard();
        // The R.string.key tag must hold an Integer, because it is unboxed here into the row
        // position.
        int position = (int) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        // Resets the previously clicked icon before the toggle. Clicking the same row twice
        // therefore resets its icon first, and the toggle then sets it again.
        if (previous_view != null) {
            previous_view .setImageResource(R.mipmap.play_icon);
            ctx.notifyAdapter();
        }
        // A playing item goes back to play icons and is marked stopped. Otherwise every entry in
        // arrdata_mp3songs is cleared, the pause icons are shown and this item is marked playing.
        if(data_playing.is_playing()){
            imageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            ctx.notifyAdapter();
        }else{
            for (int i = 0; i < arrdata_mp3songs.size(); i++){
                arrdata_mp3songs.get(i).setIs_playing(false);
            }
            imageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);

            data_playing.setIs_playing(true);
            ctx.notifyAdapter();
        }

        // The seekbar becomes visible in both branches, whether the item was paused or started.
        seekbar.setVisibility(View.VISIBLE);

        previous_view = imageView;
        // Passes the type, icon, seekbar, ISRC, song id, item and position to
        // playPauseButtonClickListener after the local flags and icons are updated.
        playPauseButtonClickListener(int_c_type, imageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);

    }

}
