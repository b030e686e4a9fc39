/*
 * Binds MP3HindiSongListPojo rows: the song name with the search keyword highlighted, the album
 * name, album art through BaseActivity.setImageInLayout, and a play/pause overlay. The overlay is
 * derived from the "playing_song_id" preference and the global QuavidorConstants.IS_PLAYING and
 * IS_PAUSED flags. Each bind writes is_playing back into the pojo, so after any notify the flags
 * follow the preference. Every clickable view is tagged with the position and the pojo. The song
 * name and the slider are also tagged with the play icon, so the host's click handler can update
 * the row. Listeners come from getListener, which casts the context according to from.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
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
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.Mp3Devotional;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.activity.OtherHindiSongLanding;
import com.quavidor.musicstore.activity.Regional_Others;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Song list shared by the Hindi films, devotional, others (pop and folk) and other regional
 * screens. The from value picks which activity the context is cast to for clicks.
 */
public class Mp3HindiSongAdapter extends RecyclerView.Adapter<Mp3HindiSongAdapter.ViewHolder> {

    private Activity context;
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    private String keyword;
    private String from;
    /**
     * Starts at -1 so that row 0 animates the first time it is bound.
     */
    private int lastPosition = -1;

    /**
     * from is "mp3_hindi" (Mp3HindiLandingActivity), "devotional" (Mp3Devotional), "others"
     * (OtherHindiSongLanding) or "regional" (Regional_Others). keyword must be non-null because
     * replace is called on it.
     */
    public Mp3HindiSongAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayCategoryList,
                               String from, String keyword) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        this.from = from;
        // Turns URL-encoded spaces back into real spaces, so the keyword matches song names.
        this.keyword = keyword.replace("%20", " ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final MP3HindiSongListPojo songListPojo = arrayCategoryList.get(position);
        // highlight every occurrence of the search keyword in the song name
        if (keyword != null && keyword.length() > 0) {
            // Both strings are lowercased with Locale.US, so the match ignores case. For example,
            // keyword "dil" in "Dil Se Dil" gives startPos 0.
            int startPos = songListPojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
            Spannable spanString = new SpannableString(songListPojo.getSong_name());
            if (startPos != -1) {
                // Each match needs a new span; the search continues after each match, so matches
                // do not overlap.
                while (startPos >= 0) {
                    // A single empty state set makes the colour apply in every view state. The
                    // colour string must parse with Color.parseColor.
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                            Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                    // Bold text in the highlight colour, with a size of -1, which keeps the
                    // existing text size.
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                    spanString.setSpan(highlightSpan, startPos, startPos + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The same spannable is set again after each added span, so the final setText
                    // carries all the spans.
                    holder.songname.setText(spanString);
                    // The next search starts right after the current match. In "dil se dil" the
                    // search from 3 finds 7, and the search from 10 returns -1, which ends the
                    // loop.
                    startPos = songListPojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), startPos + keyword.length());
                }
            } else {
                holder.songname.setText(songListPojo.getSong_name());
            }
        } else {
            holder.songname.setText(songListPojo.getSong_name());
        }
        holder.moviename.setText(songListPojo.getAlbum_name());

        // The dimming alpha comes from a string resource and must parse as a float, otherwise
        // Float.valueOf throws.
        float alpha = Float.valueOf(context.getResources().getString(R.string.alpha_value));

        ((BaseActivity) context).setImageInLayout(context,
                (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                songListPojo.getAlbum_image(), holder.song_album_image);

        // The playing flag is recomputed from preferences on every bind.
        if (getFromPrefs("playing_song_id").equals(songListPojo.getSong_id())) {
            songListPojo.setIs_playing(true);
        } else {
            songListPojo.setIs_playing(false);
        }

        // This is the row whose id matches the stored playing song.
        if (songListPojo.is_playing()) {
            if (QuavidorConstants.IS_PLAYING) {
                // While playback is active, every control of the row stays clickable.
                setClick(holder);
            } else {
                // The current song is not playing, so only add-to-cart stays clickable.
                holder.addtocart.setOnClickListener(getListener());
                holder.playIcon.setOnClickListener(null);
                holder.songname.setOnClickListener(null);
                holder.slider_transparent.setOnClickListener(null);
            }

            // The current song shows dimmed art, the overlay and the pause icon.
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.pause_icon);
        } else {
            // Rows that are not current are fully clickable and show the plain art with no
            // overlay.
            setClick(holder);

            holder.playIcon.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.playIcon.setImageResource(R.mipmap.play_icon);
        }

        // This overrides the block above. A paused current song shows the play icon over the
        // dimmed art.
        if (getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && QuavidorConstants.IS_PLAYING
                && !QuavidorConstants.IS_PAUSED) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.pause_icon);

        } else if (getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && QuavidorConstants.IS_PLAYING
                && QuavidorConstants.IS_PAUSED) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(R.mipmap.play_icon);
        } else if (!getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && !QuavidorConstants.IS_PLAYING
                && !QuavidorConstants.IS_PAUSED) {
            // Combinations not matched by the three branches keep the look set above. For example,
            // the current song with IS_PLAYING false keeps the pause icon and dimmed art.
            holder.playIcon.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.playIcon.setImageResource(R.mipmap.play_icon);
        }

        // The host reads the pojo and the CheckBox from these tags to anchor the add-to-cart
        // popup.
        holder.addtocart.setTag(R.string.data, songListPojo);
        holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);

        // The position is the one at bind time, so it is only refreshed when the row is rebound.
        holder.playIcon.setTag(R.string.key, position);
        holder.playIcon.setTag(R.string.data, songListPojo);

        holder.songname.setTag(R.string.key, position);
        holder.songname.setTag(R.string.data, songListPojo);
        // The play icon is attached so that a tap on the name can switch the icon of its own row.
        holder.songname.setTag(R.string.seekbar_id, holder.playIcon);

        holder.slider_transparent.setTag(R.string.key, position);
        holder.slider_transparent.setTag(R.string.data, songListPojo);
        holder.slider_transparent.setTag(R.string.seekbar_id, holder.playIcon);

        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the album art follows whatever listener the play icon currently has.
                holder.playIcon.performClick();
            }
        });

        // Runs after all state is set, so the animation shows the final look of the row.
        setAnimation(holder.itemView, position);
    }

    private void setAnimation(View viewToAnimate, int position) {
        // Only rows beyond the furthest position seen so far animate in.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
            viewToAnimate.startAnimation(animation);
            // Scrolling back over rows already seen does not animate them again.
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an animation still running on a view that is about to be recycled.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView songname, moviename;
        private CheckBox addtocart;

        private ImageView playIcon, song_album_image;
        private LinearLayout opacityFilter, slider_transparent;

        public ViewHolder(View v) {
            super(v);
            songname = (TextView) v.findViewById(R.id.mp3hindi_songlist_songname);
            moviename = (TextView) v.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) v.findViewById(R.id.addtocart);
            playIcon = (ImageView) v.findViewById(R.id.playIcon);
            opacityFilter = (LinearLayout) v.findViewById(R.id.opacityFilter);
            song_album_image = (ImageView) v.findViewById(R.id.song_album_image);
            slider_transparent = (LinearLayout) v.findViewById(R.id.slider_transparent);
        }
    }

    /**
     * A missing key gives "" rather than null, so the equals calls in onBindViewHolder never run
     * on null.
     */
    private String getFromPrefs(String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.quavidor.musicstore.prefs", android.content.Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

    /**
     * The host that handles the row clicks, chosen by from. Any other from value gives null, so
     * no listener is set.
     */
    private View.OnClickListener getListener() {
        if (from.equals("mp3_hindi")) {
            return (Mp3HindiLandingActivity) context;
        } else if (from.equals("devotional")) {
            return (Mp3Devotional) context;
        } else if (from.equals("others")) {
            return (OtherHindiSongLanding) context;
        } else if (from.equals("regional")) {
            return (Regional_Others) context;
        }
        return null;
    }

    /**
     * getListener is called for each of the four views. For an unknown from it returns null, which
     * clears their listeners.
     */
    private void setClick(ViewHolder holder) {
        holder.addtocart.setOnClickListener(getListener());
        holder.playIcon.setOnClickListener(getListener());
        holder.songname.setOnClickListener(getListener());
        holder.slider_transparent.setOnClickListener(getListener());
    }
}
