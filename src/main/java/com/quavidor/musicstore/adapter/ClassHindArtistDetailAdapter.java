/*
 * Binds a RecyclerView of songs and highlights the row of the current song. A row's pojo is
 * flagged as playing when its id matches playing_song_id. That flag, with the IS_PLAYING and
 * IS_PAUSED flags, picks the listeners, the play or pause icon and the dimming. Clicks reach
 * ClassicalHindustaniSOngDetail only when from is "regional_art", and the clickable views carry
 * tags naming the song, position and play icon. Rows further down than any shown so far slide in.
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

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.ClassicalHindustaniSOngDetail;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

/**
 * Song list whose rows show the current player state. That state is read from shared preferences
 * and QuavidorConstants on every bind.
 */
public class ClassHindArtistDetailAdapter extends RecyclerView.Adapter<ClassHindArtistDetailAdapter.ViewHolder> {

    /**
     * Highest position animated so far; -1 means none, so the first bind of position 0 animates.
     */
    private int lastPosition = -1;
    private Activity context;
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    /**
     * Only "regional_art" turns on cover loading and click wiring here; with any other value this
     * adapter sets no listeners.
     */
    private String from;

    public ClassHindArtistDetailAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayCategoryList, String from) {

        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        this.from = from;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.mp3hindi_songlist_layout, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        MP3HindiSongListPojo pojo = arrayCategoryList.get(position);

        holder.songname.setText(pojo.getSong_name());
        holder.artistName.setText(pojo.getAlbum_name());

        // getFromPrefs returns a default rather than null for a missing key, so calling equals on
        // it does not throw; the match is written into the pojo for the checks below.
        if (getFromPrefs("playing_song_id").equals(pojo.getSong_id())) {
            pojo.setIs_playing(true);
        } else {
            pojo.setIs_playing(false);
        }

        // A cover URL is loaded only for regional_art; with no URL the fallback image is shown and
        // the view's tag set to null.
        if (pojo.getAlbum_image() != null) {
            if (from.equals("regional_art")) {
                ((ClassicalHindustaniSOngDetail) context).setImageInLayout(context,
                        (int) context.getResources().getDimension(R.dimen.song_listing_album_image), (int) context.getResources().getDimension(R.dimen.song_listing_album_image), pojo.getAlbum_image(), holder.song_album_image);
            }
        } else {
            holder.song_album_image.setImageResource(R.mipmap.fallback_image);
            holder.song_album_image.setTag(null);
        }

        // The dim level is a string resource parsed as a float, so it must hold a number or
        // Float.valueOf throws NumberFormatException.
        float mAlphaValue = Float.valueOf(context.getResources().getString(R.string.alpha_value));

        // For the current song, full listeners are wired only while IS_PLAYING is set. Otherwise
        // only the checkbox responds, while the icon, title and overlay lose their handlers even
        // though the row still shows dimmed with a pause icon.
        if (pojo.is_playing() == true) {
            if (QuavidorConstants.IS_PLAYING) {
                setClick(holder);
            } else {
                if (from.equals("regional_art")) {
                    holder.addtocart.setOnClickListener((ClassicalHindustaniSOngDetail) context);
                    holder.seekbar.setOnClickListener(null);
                    holder.songname.setOnClickListener(null);
                    holder.slider_transparent.setOnClickListener(null);
                }
            }
            //change image to pause and change alpha
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(mAlphaValue);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);

        } else {
            // Rows for other songs always get all four listeners, full opacity and the play icon.
            setClick(holder);
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);

        }


        // These checks override the look set above for three combinations. Example: the row's song
        // is current and both IS_PLAYING and IS_PAUSED are true, so the block above drew a pause
        // icon and this chain swaps in the play icon, keeping the row dimmed. Unlisted
        // combinations, such as another song while IS_PLAYING is true, keep the earlier result.
        if (getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && QuavidorConstants.IS_PLAYING == true && QuavidorConstants.IS_PAUSED == false) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(mAlphaValue);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);

        } else if (getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && QuavidorConstants.IS_PLAYING == true && QuavidorConstants.IS_PAUSED == true) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(mAlphaValue);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);

        } else if (!getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && QuavidorConstants.IS_PLAYING == false && QuavidorConstants.IS_PAUSED == false) {
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }


        // Tapping the cover acts as tapping the play icon; while that icon has no listener,
        // performClick does nothing.
        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        });

        //setting data on views
        holder.addtocart.setTag(R.string.data, pojo);
        holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);

        // The play icon's from tag is its own view id, marking the click as a play toggle; title
        // and overlay carry the play icon under seekbar_id, so a click on them hands the handler
        // the icon to update.
        holder.seekbar.setTag(R.string.key, position);
        holder.seekbar.setTag(R.string.data, pojo);
        holder.seekbar.setTag(R.string.from, R.id.playIcon);

        holder.songname.setTag(R.string.key, position);
        holder.songname.setTag(R.string.data, pojo);
        holder.songname.setTag(R.string.seekbar_id, holder.seekbar);


        holder.slider_transparent.setTag(R.string.key, position);
        holder.slider_transparent.setTag(R.string.data, pojo);
        holder.slider_transparent.setTag(R.string.seekbar_id, holder.seekbar);

        setAnimation(holder.itemView, position);
    }

    private void setClick(ViewHolder holder) {
        if (from.equals("regional_art")) {
            holder.addtocart.setOnClickListener((ClassicalHindustaniSOngDetail) context);
            holder.seekbar.setOnClickListener((ClassicalHindustaniSOngDetail) context);
            holder.songname.setOnClickListener((ClassicalHindustaniSOngDetail) context);
            holder.slider_transparent.setOnClickListener((ClassicalHindustaniSOngDetail) context);
        }
    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            // Example: binding positions 0 to 5 animates each and leaves lastPosition at 5;
            // scrolling back to 3 skips the animation, and animated rows slide up from the bottom.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing here stops any running slide, so a recycled view starts without it.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView seekbar, song_album_image;
        private TextView songname, artistName;
        private CheckBox addtocart;
        private LinearLayout opacityFilter, slider_transparent;

        public ViewHolder(View view) {
            super(view);

            this.songname = (TextView) view.findViewById(R.id.mp3hindi_songlist_songname);
            this.artistName = (TextView) view.findViewById(R.id.mp3hindi_songlist_moviename);
            this.addtocart = (CheckBox) view.findViewById(R.id.addtocart);
            this.seekbar = (ImageView) view.findViewById(R.id.playIcon);
            this.opacityFilter = (LinearLayout) view.findViewById(R.id.opacityFilter);
            this.song_album_image = (ImageView) view.findViewById(R.id.song_album_image);
            this.slider_transparent = (LinearLayout) view.findViewById(R.id.slider_transparent);

        }
    }

    /**
     * Opens the private preferences on each call; one bind calls this two to four times, depending
     * on how far the else-if chain runs.
     */
    private String getFromPrefs(String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                "com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        return sharedPref.getString(key, "");
    }

}
