/*
 * Hosts one search result list (songs, albums or artistes), chosen by the "fragment_pos" extra,
 * and answers clicks from the rows of that list. Clicks on rows either play or pause a song, open
 * a cart menu for a song or an album, or open the album or artist detail screen. The public fields
 * arrdata and globalSearchSongsAdapter are never assigned in this class, so notifyAdapter and
 * playMP3Song use whatever has been stored in them from outside.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.fragments.GlobalAlbumsFragment;
import com.quavidor.musicstore.fragments.GlobalArtistesFragment;
import com.quavidor.musicstore.fragments.GlobalSongsFragment;
import com.quavidor.musicstore.pojo.GlobalAlbumListPojo;
import com.quavidor.musicstore.pojo.GlobalArtistSearchListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.NotifyAdapterInterface;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class GlobalSearchTabListActivity extends BaseActivity implements View.OnClickListener,NotifyAdapterInterface {

    private Activity ctx = this;
    private FragmentManager fragmentManager;


    //Playback
    private ImageView imageView,previous_view;
    /**
     * This is public and not set here; notifyAdapter skips the refresh while it is null.
     */
    public RecyclerView.Adapter globalSearchSongsAdapter;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;

    /**
     * This is the song list that playMP3Song walks to clear the playing flags; it is public and
     * filled outside this class.
     */
    public ArrayList<MP3HindiSongListPojo> arrdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search_tab_list);

        String fragment_pos = getIntent().getStringExtra("fragment_pos");
        // The value is matched without regard to case. A value other than the three listed adds no
        // fragment, and the title is not set.
        if(fragment_pos.equalsIgnoreCase("songs")){
            setDrawerAndToolbar("Songs");
            GlobalSongsFragment globalSongsFragment = new GlobalSongsFragment();
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.global_search_songs,globalSongsFragment,"GlobalSongsFragment").commit();
        }else if(fragment_pos.equalsIgnoreCase("album")){
            setDrawerAndToolbar("Albums");
            GlobalAlbumsFragment globalAlbumsFragment = new GlobalAlbumsFragment();
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.global_search_songs,globalAlbumsFragment,"GlobalAlbumsFragment").commit();
        }else if(fragment_pos.equalsIgnoreCase("artistes")){
            setDrawerAndToolbar("Artistes");
            GlobalArtistesFragment globalArtistesFragment = new GlobalArtistesFragment();
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().add(R.id.global_search_songs,globalArtistesFragment,"GlobalArtistesFragment").commit();
        }

        // The mini-player seekbar is looked up after the fragment transaction is committed and is
        // shared by all rows.
        seekbar = (CircularSeekBar)findViewById(R.id.seek_bar);
        
    }

    @Override
    public void onClick(View view) {
        // Rows identify themselves by view id, and their data travels in view tags: the song in
        // the data tag, albums in global_data and artists in global_artist.
        switch (view.getId()) {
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
            case R.id.addtocart:
                MP3HindiSongListPojo data_value_song = (MP3HindiSongListPojo) view.getTag(R.string.data);

                CheckBox im = (CheckBox) view.getTag(R.string.addtocart_id);
                // Search results always use song mode for songs, and the cart menu is given the
                // song's id field.
                setupQuickAction(data_value_song.getId(), getAppConfigJson().getC_type().getSONG()).show(im);
                break;
            case R.id.addtocart_global_album:
                GlobalAlbumListPojo data_value_album = (GlobalAlbumListPojo) view.getTag(R.string.global_data);

                CheckBox im_album = (CheckBox) view.getTag(R.string.addtocart_id);
                // Album results open the album cart menu (the "Left" variant) with the album's own
                // currency and both prices, in album mode.
                setupQuickActionAlbumLeft(data_value_album.getId(), getAppConfigJson().getC_type().getALBUM(),data_value_album.getCurrency(),
                        data_value_album.getPrice(),data_value_album.getPrice_hd()).show(im_album);
                break;
            case R.id.albumLL:
                hideSoftKeyboard();
                // The album name travels as "from", which the detail screen uses to set up its
                // toolbar.
                Intent intent = new Intent(GlobalSearchTabListActivity.this, GlobalSearchAlbumDetail.class);
                GlobalAlbumListPojo data_album = (GlobalAlbumListPojo) view.getTag(R.string.global_data);
                intent.putExtra("album_id", data_album.getId());
                intent.putExtra("from",data_album.getName());
                startActivity(intent);
                break;
            case R.id.classhindustani_artist_albumLL:
                hideSoftKeyboard();
                // The artist screen is told the request came from the global search and that it
                // should open in song mode.
                Intent intent1 = new Intent(this, ClassicalHindustaniSOngDetail.class);
                GlobalArtistSearchListPojo data_artist = (GlobalArtistSearchListPojo) view.getTag(R.string.global_artist);
                intent1.putExtra("artist_id", data_artist.getId());
                intent1.putExtra("from", "global");
                intent1.putExtra("c_type",getAppConfigJson().getC_type().getSONG());
                intent1.putExtra("header", data_artist.getName());
                startActivity((intent1));
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        if(globalSearchSongsAdapter!=null){
            globalSearchSongsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Works like the album detail player, but it does not write shared album and price fields, and
     * it always plays in song mode.
     */
    private void playMP3Song(ImageView imageView, View v){
        hideSoftKeyboard();
        int position = (int) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        // The previous row is reset to the play icon first, so only the new target can show pause.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }
        // Tapping the playing song pauses it. Otherwise every flag in arrdata is cleared, and this
        // song is marked as playing and saved as playing_song_id.
        if (data_playing.is_playing()) {
            imageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        } else {
            for (int i = 0; i < arrdata.size(); i++) {
                arrdata.get(i).setIs_playing(false);
            }
            saveIntoPrefs("playing_song_id", data_playing.getId());
            data_playing.setIs_playing(true);
            imageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        }
        seekbar.setVisibility(View.VISIBLE);
        previous_view = imageView;
        // Playback uses the song's id field and the row position taken from the key tag.
        playPauseButtonClickListener(getAppConfigJson().getC_type().getSONG(), imageView, seekbar, data_playing.getIsrc(), data_playing.getId(), data_playing, position);
    }
}
