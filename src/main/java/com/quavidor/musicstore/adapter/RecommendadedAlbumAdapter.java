/*
 * Lists recommended albums in a RecyclerView with the recommended_albumlist_layout row. Each bind
 * sets the album name, a bracketed track count and album art loaded through the host activity, and
 * hides the play icon. The add-to-cart checkbox and the whole row are tagged with the album pojo
 * and other data and send taps to the host, so the context must be both a BaseActivity and a
 * RecommendationActivity. A row slides in the first time the list scrolls down to it.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.RecommendationActivity;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;

import java.util.ArrayList;
import java.util.Locale;

public class RecommendadedAlbumAdapter extends RecyclerView.Adapter<RecommendadedAlbumAdapter.ViewHolder> {
    private ArrayList<MP3HindiAlbumListPojo> arrayCategoryList;
    private Activity context;
    private String c_type, from;
    private String keyword;
    private int lastPosition = -1;

    /**
     * The category type given here is attached to every add-to-cart checkbox, so its click handler
     * receives it along with the album.
     */
    public RecommendadedAlbumAdapter(Activity context, ArrayList<MP3HindiAlbumListPojo> arrayCategoryList, String
            c_type) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        this.c_type = c_type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommended_albumlist_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final MP3HindiAlbumListPojo pojo = arrayCategoryList.get(position);

        // When keyword is non-empty, each case-insensitive match in the album name is styled bold
        // in the highlight colour, resuming after each match; otherwise the plain name is shown.
        if (keyword != null && keyword.length() > 0) {
            int startPos = pojo.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));

            Spannable spanString = new SpannableString(pojo.getAlbum_name());
            if (startPos != -1) {
                startPos = pojo.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{
                                Color.parseColor(context.getResources().getString(R.string.highlightedText))
                        }
                );
                // Highlight every occurrence of the keyword in the album name
                while (startPos >= 0) {
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                    if (startPos != -1) {
                        spanString.setSpan(highlightSpan, startPos, startPos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.songname.setText(spanString);

                    startPos = pojo.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), startPos + keyword.length()); // update new starting index
                }
            } else {
                holder.songname.setText(pojo.getAlbum_name());

            }
        } else {
            holder.songname.setText(pojo.getAlbum_name());
        }

        // A count of 8 reads "(8 Tracks)".
        holder.song_count.setText("(" + pojo.getSong_count() + " Tracks)");


        Float.valueOf(context.getResources().getString(R.string.alpha_value));


        // The play icon is hidden and the art shown on every bind, so a recycled row never keeps
        // another state.
        holder.seekbar.setVisibility(View.GONE);
        holder.song_album_image.setVisibility(View.VISIBLE);
        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image), (int) context.getResources().getDimension(R.dimen.song_listing_album_image), pojo.getAlbum_image(), holder.song_album_image);

            // The checkbox carries the album, itself under addtocart_id and the category type, so
            // one listener in the host can act on any row's checkbox.
            holder.addtocart.setTag(R.string.data, pojo);
            holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);
            holder.addtocart.setTag(R.string.c_type, c_type);
            holder.addtocart.setOnClickListener((RecommendationActivity) context);

            setAnimation(holder.itemView, position);
            // The row carries its position, album and from under the key, data and from tags for
            // the item click listener.
            holder.itemView.setTag(R.string.key, position);
            holder.itemView.setTag(R.string.data, pojo);
            holder.itemView.setTag(R.string.from, from);
            holder.itemView.setOnClickListener((RecommendationActivity) context);



    }

    /**
     * Animates only rows beyond the furthest position animated so far, each with up_from_bottom;
     * lastPosition starts at -1 so row 0 animates.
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
     * Holds the name, count, checkbox, play icon and art views found once per row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songname, song_count;
        private CheckBox addtocart;
        private ImageView seekbar, song_album_image;

        public ViewHolder(View v) {
            super(v);
            songname = (TextView) v.findViewById(R.id.mp3hindi_songlist_songname);
            song_count = (TextView) v.findViewById(R.id.song_count_recommended);
            addtocart = v.findViewById(R.id.addtocart_album);
            seekbar = (ImageView) v.findViewById(R.id.playIcon);
            song_album_image = v.findViewById(R.id.song_album_image);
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
