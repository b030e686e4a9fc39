/*
 * Binds song search results into rows with the song name, album name and album art, and draws
 * every case-insensitive match of the search keyword in the name bold in the highlight colour.
 * Each bind reads the currently playing song id from shared preferences and combines it with the
 * global IS_PLAYING and IS_PAUSED flags. From these it sets the row's is_playing flag, its play or
 * pause icon, its dimming overlay and which views get click listeners. Clicks go to the hosting
 * activity, which finds the song and position through the view tags set at the end of the bind.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GlobalSearchTabListActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalSongsAdapter extends RecyclerView.Adapter<GlobalSongsAdapter.ViewHolder> {
    /**
     * Must be a GlobalSearchTabListActivity, because the bind casts it to that type for image
     * loading and click listeners.
     */
    private Activity context;
    private ArrayList<MP3HindiSongListPojo> arrayGlobalSongsList;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;
    private String keyword;

    public GlobalSongsAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayGlobalSongsList, String keyword) {
        this.context = context;
        this.arrayGlobalSongsList = arrayGlobalSongsList;
        // Turns URL-encoded spaces back into spaces, so "tum%20hi" is matched as "tum hi"; a null
        // keyword throws here.
        this.keyword = keyword.replace("%20", " ");

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songname, movieName;
        private CheckBox addtocart;
        private ImageView seekbar;
        private LinearLayout opacityFilter, slider_transparent;
        private ImageView song_album_image;

        public ViewHolder(View itemView) {
            super(itemView);
            songname = (TextView) itemView.findViewById(R.id.mp3hindi_songlist_songname);
            movieName = (TextView) itemView.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) itemView.findViewById(R.id.addtocart);
            seekbar = (ImageView) itemView.findViewById(R.id.playIcon);
            opacityFilter = (LinearLayout) itemView.findViewById(R.id.opacityFilter);
            slider_transparent = (LinearLayout) itemView.findViewById(R.id.slider_transparent);
            song_album_image = (ImageView) itemView.findViewById(R.id.song_album_image);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MP3HindiSongListPojo songPojo = arrayGlobalSongsList.get(position);
        holder.songname.setText(songPojo.getName());
        holder.movieName.setText(songPojo.getAlbum_name());

        int location = songPojo.getName().toLowerCase().indexOf(keyword.toLowerCase());
        Spannable spanText = new SpannableString(songPojo.getName());
        // The length check is required, because indexOf("") returns 0 and the loop below would
        // then never advance past index 0.
        if (location != -1 && keyword.length() > 0) {
            // Each search restarts at the end of the previous match, so matches never overlap: in
            // "aaa" with keyword "aa" only the range 0 to 2 is highlighted.
            for (int index = songPojo.getName().toLowerCase().indexOf(keyword.toLowerCase());
                 index >= 0; index = songPojo.getName().toLowerCase().indexOf(keyword.toLowerCase(), index + keyword.length())) {
                // A new span is built for each match because attaching the same span object again
                // moves it rather than adding a second highlight.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                if (index != -1) {
                    spanText.setSpan(highlightSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //make the corresponding text BOLD on provided index
                }
                holder.songname.setText(spanText);
            }
        } else {
            holder.songname.setText(songPojo.getName());
        }

        // The row's is_playing flag on the shared list item is rewritten on every bind from the id
        // stored in preferences.
        if (getFromPrefs("playing_song_id").equals(songPojo.getId())) {
            songPojo.setIs_playing(true);
        } else {
            songPojo.setIs_playing(false);
        }
        //set image
        ((GlobalSearchTabListActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image), (int) context.getResources().getDimension(R.dimen.song_listing_album_image), songPojo.getAlbum_image(), holder.song_album_image);
        //set image status
        float alpha_float = Float.valueOf(context.getResources().getString(R.string.alpha_value));
        // The current song gets its play icon and clicks only while IS_PLAYING is set; otherwise
        // only the cart checkbox stays clickable.
        if (songPojo.is_playing()) {
            if (QuavidorConstants.IS_PLAYING) {
                setClick(holder);
            } else {
                holder.addtocart.setOnClickListener((GlobalSearchTabListActivity) context);
                holder.seekbar.setOnClickListener(null);
                holder.songname.setOnClickListener(null);
                holder.slider_transparent.setOnClickListener(null);
            }
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_float);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else {
            setClick(holder);
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0F);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }
        // Refines the first pass. The current song shows pause while playing and play while
        // paused, and a row that is not current loses the overlay when nothing plays at all. In
        // any other combination, for example another song current with IS_PLAYING set, the first
        // pass's visuals stand.
        if (getFromPrefs("playing_song_id").equals(songPojo.getId()) && QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_float);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else if (getFromPrefs("playing_song_id").equals(songPojo.getId()) && QuavidorConstants.IS_PLAYING && QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha_float);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        } else if (!getFromPrefs("playing_song_id").equals(songPojo.getId()) && !QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0F);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }
        // Tapping the album art replays a click on the play icon, so the activity treats both
        // alike; if that icon's listener was cleared above, the tap does nothing.
        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        });


        // Tags are rewritten on every bind because holders are recycled. The activity reads
        // R.string.data for the song, R.string.key for the position and R.string.seekbar_id for
        // the icon view.
        holder.addtocart.setTag(R.string.data, songPojo);
        holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);
        holder.seekbar.setTag(R.string.key, position);
        holder.seekbar.setTag(R.string.data, songPojo);
        holder.songname.setTag(R.string.key, position);
        holder.songname.setTag(R.string.data, songPojo);
        holder.songname.setTag(R.string.seekbar_id, holder.seekbar);
        holder.slider_transparent.setTag(R.string.key, position);
        holder.slider_transparent.setTag(R.string.data, songPojo);
        holder.slider_transparent.setTag(R.string.seekbar_id, holder.seekbar);
        setAnimation(holder.itemView, position);
    }

    /**
     * Because lastPosition only grows, rows animate only the first time they appear below every
     * earlier one, and scrolling back up shows them without animation.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {

            int animationId = position > lastPosition ? R.anim.up_from_bottom : R.anim.down_from_top;

            Animation animation = AnimationUtils.loadAnimation(context, animationId);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation so a recycled view does not come back mid-animation.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayGlobalSongsList.size();
    }

    /**
     * Reopens the named preferences file on every call, and a single bind makes up to four such
     * calls.
     */
    private String getFromPrefs(String key) {
        SharedPreferences customPrefs = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        String defValue = "";
        return customPrefs.getString(key, defValue);
    }

    /**
     * Wires the cart box, play icon, song name and transparent slider to the activity, which must
     * implement View.OnClickListener.
     */
    private void setClick(ViewHolder holder) {
        holder.addtocart.setOnClickListener((GlobalSearchTabListActivity) context);
        holder.seekbar.setOnClickListener((GlobalSearchTabListActivity) context);
        holder.songname.setOnClickListener((GlobalSearchTabListActivity) context);
        holder.slider_transparent.setOnClickListener((GlobalSearchTabListActivity) context);
    }
}
