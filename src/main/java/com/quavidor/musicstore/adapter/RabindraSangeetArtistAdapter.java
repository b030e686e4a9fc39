/*
 * Shows artists in a RecyclerView, one row per ClassHindArtistListPojo, using the
 * classical_hindustani_artist row layout. Each bind sets the artist name, with every
 * case-insensitive keyword match styled, then the song count and an image loaded through the host
 * activity. Rows carry their position and pojo as tags and send taps to the host, so the context
 * must be both a BaseActivity and a RabindraSangeetActivity. A row slides in the first time the
 * list scrolls down to it.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.RabindraSangeetActivity;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Custom Adapter for Rabindra Sangeet Artist Listing.
 */

public class RabindraSangeetArtistAdapter extends RecyclerView.Adapter<RabindraSangeetArtistAdapter.ViewHolder> {

    private ArrayList<ClassHindArtistListPojo> arrayCategoryList;
    private Activity context;
    private String from;
    /**
     * Index of the furthest row animated so far; starting at -1 lets row 0 animate on its first
     * bind.
     */
    private int lastPosition = -1;
    private String keyword;

    public RabindraSangeetArtistAdapter(Activity context, ArrayList<ClassHindArtistListPojo> arrayCategoryList, String from, String keyword) {
        this.from = from;
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        // The keyword must not be null because replace is called on it; encoded spaces become real
        // ones, so "tagore%20songs" is matched as "tagore songs".
        this.keyword = keyword.replace("%20", " ");
    }

    @Override
    public RabindraSangeetArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /*
         * Reference to the classical_hindustani_artist layout.
         */

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.classical_hindustani_artist, parent, false);
        return new RabindraSangeetArtistAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final RabindraSangeetArtistAdapter.ViewHolder holder, int position) {

        /*
         * Artist data pojo.
         */
        ClassHindArtistListPojo pojo = arrayCategoryList.get(position);

        // Matching runs on lower-cased copies under Locale.US so case is ignored, while spans go
        // on the original name so its casing is kept. For "Rabindra Sangeet" and keyword "san",
        // the first match is at 9, so characters 9 to 12 are styled; the next search starts at 12,
        // finds nothing, and the loop ends.
        if (keyword != null && keyword.length() > 0) {
            int startPos = pojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));

            Spannable spanString = new SpannableString(pojo.getName());
            if (startPos != -1) {
                startPos = pojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
                // One empty state set matches every view state, so this list always yields the
                // single colour parsed from the highlightedText string.
                ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}},
                        new int[]{
                                Color.parseColor(context.getResources().getString(R.string.highlightedText))
                        }
                );
                // Highlight every occurrence of the keyword in the name
                while (startPos >= 0) {
                    // A new span is made on each pass because setting a span object already
                    // attached to the text only moves it rather than adding a second highlight.
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                    if (startPos != -1) {
                        spanString.setSpan(highlightSpan, startPos, startPos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // The same mutable SpannableString is set on every pass, so the text shown
                    // after the last pass carries all the spans.
                    holder.albumName.setText(spanString);

                    // Resuming at the end of the last match keeps matches from overlapping: in
                    // "aaa" the keyword "aa" is styled only at 0.
                    startPos = pojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), startPos + keyword.length()); // update new starting index
                }
            } else {
                /*
                 * Setting Album Name.
                 */
                holder.albumName.setText(pojo.getName());
            }
        } else {
            /*
             * Setting Album Name.
             */
            holder.albumName.setText(pojo.getName());
        }

        holder.trackCount.setVisibility(View.VISIBLE);
        // A count of 12 reads "12 Songs".
        holder.trackCount.setText(pojo.getSong_count() + " Songs");


        /*
         * Displaying the image in the layout.
         */
        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), pojo.getImage(), holder.albumImage);

        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);

        // Position and artist are rewritten on each bind, so a recycled row never carries an
        // earlier artist to the click listener.
        holder.itemView.setTag(R.string.key, position);
        holder.itemView.setTag(R.string.data, pojo);
        holder.itemView.setOnClickListener((RabindraSangeetActivity) context);
        setAnimation(holder.itemView, position);
    }

    /*
     * Animation definition.
     */
    private void setAnimation(View viewToAnimate, int position) {

        // Only rows beyond the furthest position animated so far slide in, each with
        // up_from_bottom, so rows met again while scrolling back up appear without animation.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the animation when a row leaves the window keeps a running animation from
        // carrying over into the recycled view.
        holder.itemView.clearAnimation();
    }


    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }

    /**
     * Custom View holder defined to hold the view for a layout.
     */

    class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView albumName,trackCount;
        private CircularImageView albumImage;

        /**
         * Looks up the name, count and image views once, so binds reuse them instead of searching
         * the layout each time.
         */
        public ViewHolder(View v) {
            super(v);
            /*
             * Reference to the UI Elements.
             */
            albumName = (TextView) v.findViewById(R.id.classhindustani_artist_albumname);
            trackCount = (TextView) v.findViewById(R.id.classhindustani_artist_trackcount);
            albumImage = (CircularImageView)v.findViewById(R.id.classhindustani_artist_imgArtist);
        }
    }

}
