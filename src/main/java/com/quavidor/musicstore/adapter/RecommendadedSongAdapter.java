/*
 * Fills each row of a RecyclerView with a song record: its name (with every match of keyword shown
 * bold in a color from resources when keyword is non-empty), its album name, its artwork loaded
 * through the hosting RecommendationActivity, and a play/pause overlay. On each bind, the overlay
 * and the click listeners follow two inputs: the song id saved under "playing_song_id" in shared
 * preferences, and the global IS_PLAYING and IS_PAUSED flags in QuavidorConstants. Clicks go to
 * the activity, which reads the tags set here to learn the row position and song.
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
import com.quavidor.musicstore.activity.RecommendationActivity;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class RecommendadedSongAdapter extends RecyclerView.Adapter<RecommendadedSongAdapter.ViewHolder> {

    /**
     * Must be a RecommendationActivity that implements View.OnClickListener, because binding and
     * setClick cast it to that type and throw ClassCastException otherwise.
     */
    private Activity context;
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    private String c_type;
    /**
     * Highlighting in onBindViewHolder runs only when this is non-null and non-empty.
     */
    private String keyword;
    private  String from;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    /**
     * The list is held by reference, so the is_playing changes made while binding land in the
     * caller's items; c_type is handed on through the add-to-cart checkbox's tag.
     */
    public RecommendadedSongAdapter(Activity context, ArrayList<MP3HindiSongListPojo> arrayCategoryList,
                                    String c_type ) {
        this.context =context;
        this.arrayCategoryList=arrayCategoryList;
        this.c_type=c_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_songlist_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MP3HindiSongListPojo songListPojo=arrayCategoryList.get(position);

        // highlight every occurrence of the search keyword in the song name
        if(keyword!=null && keyword.length()>0) {
            // Matching is case-insensitive because both the name and the keyword are lowercased
            // with Locale.US before indexOf; -1 means no match, and the plain name is shown.
            int startPos = songListPojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
            Spannable spanString = new SpannableString(songListPojo.getSong_name());
            if (startPos != -1) {
                int startPoss = songListPojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
                while (startPoss >= 0) {
                    // A new span is built for each match because setting the same span object on a
                    // Spannable again only moves it; one shared span would leave just the last
                    // match highlighted.
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                            Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);
                    if (startPoss != -1) {
                        spanString.setSpan(highlightSpan, startPoss, startPoss + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Each pass sets the same Spannable again, so the text shown after the loop
                    // carries every span added so far.
                    holder.songname.setText(spanString);
                    // The search resumes at the end of the current match, so overlapping matches
                    // are skipped: for keyword "aa" in "aaa" only 0..2 is marked, and for "love"
                    // in "Love me love" the spans are 0..4 and then 8..12 before indexOf returns
                    // -1 and the loop ends.
                    startPoss = songListPojo.getSong_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), startPoss + keyword.length());
                }
            } else {
                holder.songname.setText(songListPojo.getSong_name());
            }
        }else {
            holder.songname.setText(songListPojo.getSong_name());
        }

        holder.movieName.setText(songListPojo.getAlbum_name());

        // The dim level for the playing row's artwork is kept as a string resource; Float.valueOf
        // throws NumberFormatException if it is not a number.
        final  float alpha=Float.valueOf(context.getResources().getString(R.string.alpha_value));


            ((RecommendationActivity)context).setImageInLayout(context,(int) context.getResources().getDimension(R.dimen.song_listing_album_image)
                    ,(int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                    songListPojo.getAlbum_image(),holder.song_album_image);

        // The stored default is "", so with no saved id no row matches; the flag is written into
        // the list item itself.
        if(getFromPrefs("playing_song_id").equals(songListPojo.getSong_id())){
            songListPojo.setIs_playing(true);
        }else {
            songListPojo.setIs_playing(false);
        }

        // Rows are recycled, so every branch sets listeners and visibility explicitly; the playing
        // row with IS_PLAYING false keeps only the add-to-cart listener and clears the play icon
        // and name listeners.
        if(songListPojo.is_playing()) {
            if(QuavidorConstants.IS_PLAYING){
                setClick(holder);
            }else {
                holder.addtocart.setOnClickListener((RecommendationActivity)context);
                holder.seekbar.setOnClickListener(null);
                holder.songname.setOnClickListener(null);

            }

            // The playing row shows dimmed artwork under the overlay and a pause icon; the block
            // after the tags may replace this.
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        }else {
            setClick(holder);

            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // The activity's click handler reads these: the row position, the song, and R.id.playIcon
        // as a marker of which view was tapped; the name also carries the play icon view so a tap
        // on it can update that icon.
        int key=position;
        holder.seekbar.setTag(R.string.key,key);
        holder.seekbar.setTag(R.string.data,songListPojo);
        holder.seekbar.setTag(R.string.from,R.id.playIcon);

        holder.songname.setTag(R.string.key,key);
        holder.songname.setTag(R.string.data,songListPojo);
        holder.songname.setTag(R.string.seekbar_id,holder.seekbar);

        // Refines the look using the global flags: the saved song playing shows pause, the saved
        // song paused keeps the overlay with a play icon, and when nothing plays the icon is
        // hidden. Any other combination keeps what the block above set; for example a different
        // song while IS_PLAYING is true stays hidden.
        if(getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && QuavidorConstants.IS_PLAYING
                && !QuavidorConstants.IS_PAUSED) {

            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);

        }else if(getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && QuavidorConstants.IS_PLAYING
                && QuavidorConstants.IS_PAUSED){

            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }else if(!getFromPrefs("playing_song_id").equals(songListPojo.getSong_id()) && !QuavidorConstants.IS_PLAYING
                && !QuavidorConstants.IS_PAUSED){


            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // The activity reads the song, the checkbox itself and the category type from these tags
        // when add-to-cart is tapped.
        holder.addtocart.setTag(R.string.data,songListPojo);
        holder.addtocart.setTag(R.string.addtocart_id,holder.addtocart);
        holder.addtocart.setTag(R.string.c_type,c_type);


        // Tapping the artwork does whatever tapping the play icon does; when that icon's listener
        // was cleared, no handler runs.
        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        });

        setAnimation(holder.itemView,position);
    }

    /**
     * Routes add-to-cart, play icon and song name taps to the activity, which tells them apart by
     * the tags set during binding.
     */
    private void setClick(ViewHolder holder) {
        holder.addtocart.setOnClickListener((RecommendationActivity) context);
        holder.seekbar.setOnClickListener((RecommendationActivity) context);
        holder.songname.setOnClickListener((RecommendationActivity)context);

    }

    /**
     * Only a position higher than any bound before gets the slide-in animation, so scrolling back
     * up does not replay it.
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
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout; seekbar is the play/pause icon
     * with id playIcon.
     */
    class ViewHolder extends RecyclerView.ViewHolder {


        private TextView songname,movieName;
        private CheckBox addtocart;

        private ImageView seekbar,song_album_image;
        private LinearLayout opacityFilter;

        public ViewHolder(View v) {
            super(v);
            songname = (TextView) v.findViewById(R.id.mp3hindi_songlist_songname);
            movieName = (TextView) v.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) v.findViewById(R.id.addtocart_song);
            seekbar  = (ImageView) v.findViewById(R.id.playIcon);
            opacityFilter=(LinearLayout)v.findViewById(R.id.opacityFilter);
            song_album_image=(ImageView) v.findViewById(R.id.song_album_image);



        }
    }
    /**
     * Reads from the app's private preferences file and returns "" for a missing key, so callers
     * can call equals on the result without a null check.
     */
    public String getFromPrefs(String key) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.quavidor.musicstore.prefs", android.content.Context.MODE_PRIVATE);
        return prefs.getString(key, "");
    }

}
