/*
 * Binds the song rows of an album detail screen: song name, joined artist names, a price line and
 * the album image, plus a play or pause state. The state comes from the saved "playing_song_id"
 * preference together with the IS_PLAYING and IS_PAUSED flags in QuavidorConstants. App settings
 * such as c_type, currency and prices are parsed again from the "AppConfigObject" preference with
 * Gson each time getAppConfigJson is called. Clicks go to the host activity, which must be
 * Mp3HindiAlbumDetail when from is "mp3_album" and RegionalMp3AlbumDetail when it is
 * "mp3_regional". Tags on the play icon, name and slider let that activity find the song and the
 * play icon.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.Mp3HindiAlbumDetail;
import com.quavidor.musicstore.activity.RegionalMp3AlbumDetail;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

public class Mp3HindiAlbumDetailAdapter extends RecyclerView.Adapter<Mp3HindiAlbumDetailAdapter.ViewHolder> {
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    private Activity context;
    private String from;
    private String album_image;
    /**
     * Compared with the config's ALBUM type to decide whether songs can be bought one at a time.
     */
    private int c_type;
    private int lastPosition = -1;

    public Mp3HindiAlbumDetailAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayCategoryList, String from,int c_type,String album_image) {
        this.context = context;
        this.arrayCategoryList=arrayCategoryList;
        this.from=from;
        this.c_type=c_type;
        this.album_image=album_image;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        MP3HindiSongListPojo obj = arrayCategoryList.get(position);
        holder.songname.setText(obj.getSong_name());

        String artistName = "";
        // Joins artist names with ", " and then drops the trailing separator, e.g. ["A", "B"]
        // gives "A, B, " and then "A, B"; with no artists the string stays empty and is not
        // trimmed.
        for (int i = 0 ; i < obj.getArtist().size() ; i++){
            artistName = artistName + obj.getArtist().get(i).getName() + ", ";
        }

        if (artistName != null & artistName.length() > 0){
            artistName = artistName.substring(0, artistName.length() - 2);
        }

        // When the screen's c_type equals the config's ALBUM value, the per-song checkbox and
        // price line are hidden; otherwise both are shown again, which matters for recycled rows.
        if(c_type == getAppConfigJson().getC_type().getALBUM()){
            holder.addtocart.setVisibility(View.GONE);
            holder.song_price.setVisibility(View.GONE);
        }else{
            holder.addtocart.setVisibility(View.VISIBLE);
            holder.song_price.setVisibility(View.VISIBLE);
        }


        // Currency "Rs." is shown with the R.string.Rs resource instead; otherwise the raw value
        // is used, e.g. currency "USD", MP3 price 10 and HD price 20 give "MP3 USD 10  HD USD 20".
        if(getAppConfigJson().getCurrency().equals("Rs.")){
            holder.song_price.setText("MP3 "+context.getResources().getString(R.string.Rs)+" " +getAppConfigJson().getMp3_price()+"  HD "+context.getResources().getString(R.string.Rs)+" " +getAppConfigJson().getHp_price());

        }else{
            holder.song_price.setText("MP3 "+getAppConfigJson().getCurrency()+" " +getAppConfigJson().getMp3_price()+"  HD "+getAppConfigJson().getCurrency()+" " +getAppConfigJson().getHp_price());

        }

        holder.addtocart.setTag(R.string.data,obj);
        holder.addtocart.setTag(R.string.addtocart_id,holder.addtocart);


        holder.artistName.setText(artistName);


        // The album image is loaded only when one was supplied, and through the activity type that
        // matches from; other from values leave the image view as it is.
        if(album_image!=null && from.equals("mp3_album")){
            ((Mp3HindiAlbumDetail) context).setImageInLayout(context,
                    (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    album_image, holder.song_album_image);
        }else if(album_image!=null && from.equals("mp3_regional")){
            ((RegionalMp3AlbumDetail) context).setImageInLayout(context,(int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    album_image,holder.song_album_image);
        }


        // The song object's own playing flag is refreshed from the preference on every bind, so
        // the model follows whichever song was last saved as playing.
        if (getFromPrefs("playing_song_id").equals(obj.getSong_id())) {
            obj.setIs_playing(true);
        } else {
            obj.setIs_playing(false);
        }

        // The dim level for the playing row's image is read from a string resource and must parse
        // as a float.
        final float _alpha = Float.valueOf(context.getResources().getString(R.string.alpha_value));

        // For the current song with playback stopped, only add-to-cart stays active and the play
        // icon, name and slider lose their listeners, so tapping them does nothing.
        if (obj.is_playing()) {
            if (QuavidorConstants.IS_PLAYING) {
                setClick(holder);
            } else if(from.equals("mp3_album")){
                holder.addtocart.setOnClickListener((Mp3HindiAlbumDetail) context);
                holder.seekbar.setOnClickListener(null);
                holder.songname.setOnClickListener(null);
                holder.slider_transparent.setOnClickListener(null);
            }else if(from.equals("mp3_regional")){
                holder.addtocart.setOnClickListener((RegionalMp3AlbumDetail) context);
                holder.seekbar.setOnClickListener(null);
                holder.songname.setOnClickListener(null);
                holder.slider_transparent.setOnClickListener(null);
            }
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(_alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else {
            // Rows that are not current always get full click handling and a hidden play icon with
            // the image at full opacity.
            setClick(holder);
            holder.seekbar.setVisibility(View.GONE);
            if (QuavidorConstants.IS_PLAYING) {
                holder.song_album_image.setAlpha(1f);
                holder.opacityFilter.setVisibility(View.GONE);
                holder.seekbar.setImageResource(R.mipmap.play_icon);
            } else {
                holder.song_album_image.setAlpha(1f);
                holder.opacityFilter.setVisibility(View.GONE);
                holder.seekbar.setImageResource(R.mipmap.play_icon);
            }

        }


        // This second check overrides the icon and dimming chosen above: playing and not paused
        // shows pause, playing but paused shows play (still dimmed), and a non-current row while
        // nothing plays or pauses is reset; any other combination keeps the earlier result.
        if (getFromPrefs("playing_song_id").equals(obj.getSong_id())
                && QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(_alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else if (getFromPrefs("playing_song_id").equals(obj.getSong_id())
                && QuavidorConstants.IS_PLAYING && QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(_alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        } else if (!getFromPrefs("playing_song_id").equals(obj.getSong_id())
                && !QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED){
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        holder.seekbar.setTag(R.string.key, position);
        holder.seekbar.setTag(R.string.data, obj);
        // The from slot of the play icon holds its own view id, which the activity can use to tell
        // a play-icon tap from a tap on the name or slider.
        holder.seekbar.setTag(R.string.from, R.id.playIcon);

        holder.songname.setTag(R.string.key, position);
        holder.songname.setTag(R.string.data, obj);
        // The name and slider carry the play icon view so the activity can change its image after
        // a tap.
        holder.songname.setTag(R.string.seekbar_id, holder.seekbar);

        holder.slider_transparent.setTag(R.string.key, position);
        holder.slider_transparent.setTag(R.string.data, obj);
        holder.slider_transparent.setTag(R.string.seekbar_id, holder.seekbar);

        // Tapping the album image acts as a tap on the play icon, so it has an effect only while
        // the play icon has a listener.
        holder.song_album_image.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        }));
        setAnimation(holder.itemView, position);
    }

    /**
     * Same first-appearance animation as in the album list: only a position beyond the highest
     * animated so far is animated.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)?R.anim.up_from_bottom:R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }


    @Override
    public int getItemCount() {

        // A null list is treated as empty.
        return arrayCategoryList != null ? arrayCategoryList.size() : 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songname,artistName,song_price;
        private CheckBox addtocart;
        private ImageView seekbar,song_album_image;
        private LinearLayout opacityFilter,slider_transparent;

        public ViewHolder(View view) {
            super(view);
            songname = (TextView) view.findViewById(R.id.mp3hindi_songlist_songname);
            artistName = (TextView) view.findViewById(R.id.mp3hindi_songlist_moviename);
            song_price = (TextView) view.findViewById(R.id.song_price);
            addtocart = (CheckBox) view.findViewById(R.id.addtocart);
            seekbar = (ImageView) view.findViewById(R.id.playIcon);
            opacityFilter = (LinearLayout) view.findViewById(R.id.opacityFilter);
            song_album_image = (ImageView) view.findViewById(R.id.song_album_image);
            slider_transparent = (LinearLayout) view.findViewById(R.id.slider_transparent);
        }
    }

    /**
     * Returns the stored string, or "" when the key has never been saved.
     */
    private String getFromPrefs(String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Gson returns null when no config has been saved, and callers dereference the result
     * directly, so the config must be stored before any row is bound.
     */
    private AppConfigDataPojo getAppConfigJson(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        String appconfigObjstr = sharedPreferences.getString("AppConfigObject","");
        Gson gson = new Gson();
        AppConfigDataPojo appConfigDataPojo = gson.fromJson(appconfigObjstr,AppConfigDataPojo.class);
        if (appConfigDataPojo != null) {
            return appConfigDataPojo;
        }
        return null;
    }

    /**
     * Wires the checkbox, play icon, name and slider to the matching activity; for any other from
     * value it sets nothing.
     */
    private void setClick(ViewHolder holder){
        if(from.equals("mp3_album")){
            holder.addtocart.setOnClickListener((Mp3HindiAlbumDetail) context);
            holder.seekbar.setOnClickListener((Mp3HindiAlbumDetail) context);
            holder.songname.setOnClickListener((Mp3HindiAlbumDetail) context);
            holder.slider_transparent.setOnClickListener((Mp3HindiAlbumDetail) context);
        }else if(from.equals("mp3_regional")){
            holder.addtocart.setOnClickListener((RegionalMp3AlbumDetail) context);
            holder.seekbar.setOnClickListener((RegionalMp3AlbumDetail) context);
            holder.songname.setOnClickListener((RegionalMp3AlbumDetail) context);
            holder.slider_transparent.setOnClickListener((RegionalMp3AlbumDetail) context);
        }
    }


}
