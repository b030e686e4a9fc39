/*
 * Shows song rows in a RecyclerView with the mp3hindi_songlist_layout row and serves two hosts
 * chosen by the from string: "remix" sends every cast and listener to RemixSongsActivity,
 * "rabindra" to RabindraSangeetActivity. Each bind highlights the keyword in the song name, loads
 * album art, and works out the row's play state from the song id saved under "playing_song_id" in
 * shared preferences together with the static QuavidorConstants.IS_PLAYING and IS_PAUSED flags.
 * That state picks the play or pause icon, a dimmed image with an overlay, and which controls
 * answer taps. Views carry position, pojo and play-icon tags for the host's click handler.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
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
import com.quavidor.musicstore.activity.RabindraSangeetActivity;
import com.quavidor.musicstore.activity.RemixSongsActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom Adapter for Rabindra Sangeet Songs Listing.
 */
public class RabindraSangeetSongAdapter extends RecyclerView.Adapter<RabindraSangeetSongAdapter.ViewHolder> {
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    private Activity context;
    private String keyword;
    private int lastPosition = -1;
    private String from;

    public RabindraSangeetSongAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayCategoryList, String from, String keyword) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        this.from = from;
        // The keyword must not be null; "%20" becomes a space before matching.
        this.keyword = keyword.replace("%20", " ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        /*
         * Song Layout.
         */
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        MP3HindiSongListPojo pojo = arrayCategoryList.get(position);

        // Matches are found on lower-cased copies and styled on the original name, each search
        // resuming at the end of the previous match. For "Ekla Chalo Re" and keyword "re", only
        // index 11 to 13 is styled.
        if (keyword != null && keyword.length() > 0) {
            int startPos = pojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase());

            Spannable spanString = new SpannableString(pojo.getSong_name());
            if (startPos != -1) {
                startPos = pojo.getSong_name().toLowerCase().indexOf(keyword.toLowerCase());
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{
                                Color.parseColor(context.getResources().getString(R.string.highlightedText))
                        }
                );
                // Highlight every occurrence of the keyword in the song name
                while (startPos >= 0) {
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                    if (startPos != -1) {
                        spanString.setSpan(highlightSpan, startPos, startPos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.songname.setText(spanString);

                    startPos = pojo.getSong_name().toLowerCase().indexOf(keyword.toLowerCase(), startPos + keyword.length()); // update new starting index
                }
            } else {
                /*
                 * Setting song name.
                 */
                holder.songname.setText(pojo.getSong_name());
            }
        } else {
            // With no keyword the plain name is shown without spans.
            holder.songname.setText(pojo.getSong_name());
        }

        /*
         * Setting album name.
         */
        holder.movieName.setText(pojo.getAlbum_name());

        // getFromPrefs returns "" when nothing is saved, so equals is never called on null. A song
        // counts as current only when its id equals the saved one, and the flag is written into
        // the pojo held by the list.
        if (getFromPrefs("playing_song_id").equals(pojo.getSong_id())) {
            pojo.setIs_playing(true);
        } else {
            pojo.setIs_playing(false);
        }

        /*
         * Setting image in the layout.
         */
        if (pojo.getAlbum_image() != null && from.equals("remix")) {
            ((RemixSongsActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image), (int)  context.getResources().getDimension(R.dimen.song_listing_album_image), pojo.getAlbum_image(), holder.song_album_image);
        } else if (pojo.getAlbum_image() != null && from.equals("rabindra")) {
            ((RabindraSangeetActivity) context).setImageInLayout(context,  (int) context.getResources().getDimension(R.dimen.song_listing_album_image),  (int)  context.getResources().getDimension(R.dimen.song_listing_album_image), pojo.getAlbum_image(), holder.song_album_image);
        } else if (pojo.getAlbum_image() == null) {
            // Without album art the fallback image is shown and any tag on the image view is
            // cleared.
            holder.song_album_image.setImageResource(R.mipmap.fallback_image);
            holder.song_album_image.setTag(null);
        }

        /*
         * Get the alpha value defined in string.
         */

        float alpha_value = Float.valueOf(context.getResources().getString(R.string.alpha_value));

        // The current song, when IS_PLAYING is false, keeps only the add-to-cart listener, so taps
        // on the play icon, name and overlay do nothing. In every other case setClick gives all
        // four controls the host as listener.
        if (pojo.is_playing()) {
            if (QuavidorConstants.IS_PLAYING) {
                setClick(holder);
            } else {

                if (from.equals("remix")) {
                    holder.addtocart.setOnClickListener((RemixSongsActivity) context);
                    holder.seekbar.setOnClickListener(null);
                    holder.songname.setOnClickListener(null);
                    holder.slider_transparent.setOnClickListener(null);
                } else if (from.equals("rabindra")) {

                    holder.addtocart.setOnClickListener((RabindraSangeetActivity) context);
                    holder.seekbar.setOnClickListener(null);
                    holder.songname.setOnClickListener(null);
                    holder.slider_transparent.setOnClickListener(null);
                }
            }
            // The current song shows the pause icon over the art, dimmed to the float parsed from
            // the alpha_value string, with the overlay visible.
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_value);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else {
            // Other rows return to full opacity with the icon hidden, undoing what a recycled view
            // may carry from the current song.
            setClick(holder);
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha((float) 1.0);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // These checks run after the block above and override its visuals. The saved song shows
        // pause while playing, and play while paused but stays dimmed. When nothing is playing or
        // paused, a row other than the saved one is reset. Any other combination keeps what the
        // block above set, so IS_PLAYING true and IS_PAUSED true for the saved song give a visible
        // play icon on dimmed art.
        if (getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_value);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else if (getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && QuavidorConstants.IS_PLAYING && QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_value);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        } else if (!getFromPrefs("playing_song_id").equals(pojo.getSong_id()) && !QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha((float) 1.0);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // Tapping the album art clicks the play icon, so it does whatever that icon's listener
        // does, and nothing when the listener was cleared above.
        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        });
        // The checkbox is tagged with the pojo and with itself under addtocart_id.
        holder.addtocart.setTag(R.string.data, pojo);
        holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);

        // Tagging R.string.from with R.id.playIcon marks this view as the play icon. The name and
        // overlay instead carry the play icon itself under seekbar_id, so a shared handler can
        // reach it from either.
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

    /**
     * Points all four controls at the host named by from. For any other value of from the
     * listeners are left as they were, and a context of another type fails the cast.
     */
    private void setClick(ViewHolder holder) {
        if (from.equals("remix")) {

            holder.addtocart.setOnClickListener((RemixSongsActivity) context);
            holder.seekbar.setOnClickListener((RemixSongsActivity) context);
            holder.songname.setOnClickListener((RemixSongsActivity) context);
            holder.slider_transparent.setOnClickListener((RemixSongsActivity) context);
        } else if (from.equals("rabindra")) {
            holder.addtocart.setOnClickListener((RabindraSangeetActivity) context);
            holder.seekbar.setOnClickListener((RabindraSangeetActivity) context);
            holder.songname.setOnClickListener((RabindraSangeetActivity) context);
            holder.slider_transparent.setOnClickListener((RabindraSangeetActivity) context);
        }
    }

    /**
     * Animates only rows beyond the furthest position animated so far, each with up_from_bottom,
     * then records that position.
     */
    private void setAnimation(View viewToAnimate, int position) {

        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops a running animation from carrying over into the recycled view.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    /**
     * Holds the row views found once. seekbar is the play/pause ImageView with id playIcon,
     * opacityFilter is the dimming overlay, and slider_transparent is a further tap target.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songname, movieName;
        private CheckBox addtocart;
        private ImageView seekbar;
        private LinearLayout opacityFilter, slider_transparent;
        private ImageView song_album_image;

        public ViewHolder(View v) {
            super(v);
            /*
             * UI Components.
             */
            songname = (TextView) v.findViewById(R.id.mp3hindi_songlist_songname);
            movieName = (TextView) v.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) v.findViewById(R.id.addtocart);
            seekbar = (ImageView) v.findViewById(R.id.playIcon);
            opacityFilter = (LinearLayout) v.findViewById(R.id.opacityFilter);
            song_album_image = (ImageView) v.findViewById(R.id.song_album_image);
            slider_transparent = (LinearLayout) v.findViewById(R.id.slider_transparent);

        }
    }

    /**
     * Reads a string from the app's private preferences file and returns "" when the key is
     * absent.
     */
    public String getFromPrefs(String key) {
        SharedPreferences pref = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        String str = pref.getString(key, "");
        return str;
    }


}
