/*
 * Binds artist search results into a RecyclerView, one row per artist with the name, a song count
 * and a round image. Each bind finds every case-insensitive match of the search keyword in the
 * artist name and marks it bold in the highlight colour. It then tags the row with its artist
 * object and sends clicks to the hosting activity. A row slides in only the first time a position
 * beyond every earlier one is bound, tracked through lastPosition, and detaching a row clears its
 * animation. The activity passed in must be both a BaseActivity, for image loading, and a
 * GlobalSearchTabListActivity, for clicks.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.quavidor.musicstore.activity.GlobalSearchTabListActivity;
import com.quavidor.musicstore.pojo.GlobalArtistSearchListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalArtistAdapter extends RecyclerView.Adapter<GlobalArtistAdapter.ViewHolder> {
    private ArrayList<GlobalArtistSearchListPojo> arrayglobalartistlist;
    private String from;
    private Activity context;
    private String keyword;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;


    /*
     * Create GlobalArtistAdapter constructor
     * */
    public GlobalArtistAdapter(Activity current_context, ArrayList<GlobalArtistSearchListPojo> arrayCategoryList, String from, String keyword) {
        this.context = current_context;
        this.arrayglobalartistlist = arrayCategoryList;
        this.from = from;
        // Encoded spaces become plain spaces so the keyword matches the text shown, e.g.
        // "love%20song" becomes "love song".
        this.keyword=keyword.replace("%20"," ");
    }


    @Override
    public GlobalArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.global_artist_layout, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(GlobalArtistAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        GlobalArtistSearchListPojo ar_global_artist = arrayglobalartistlist.get(position);

        ///////////SPANNABLE STRING////////////////////
        int identifyspacename =ar_global_artist.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
        Spannable spanText = new SpannableString(ar_global_artist.getName());
        if (identifyspacename != -1) {
            int start = ar_global_artist.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));

            // Each pass spans one match and then searches again from its end, so matches never
            // overlap. For example, name "Ana Banana" with keyword "ana" gets spans 0 to 3 and 5
            // to 8, and the search from 8 returns -1 and ends the loop.
            while (start >= 0) {
                int end = start + keyword.length();
                // A state list with one empty state set applies the highlightedText colour in
                // every view state; parseColor throws if that string resource is not a colour.
                ColorStateList blueStateList = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueStateList, null);
                if(start!=-1){
                    spanText.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.artisteName.setText(spanText);

                start = ar_global_artist.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), start + keyword.length());
            }
        } else {
            holder.artisteName.setText(ar_global_artist.getName());
        }

        holder.trackCount.setVisibility(View.VISIBLE);
        // A count of 12, for example, shows "12 Songs".
        holder.trackCount.setText(ar_global_artist.getSong_count()+" Songs");
        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), (int) context.getResources().getDimension(R.dimen.artiste_list_image_size)
                , ar_global_artist.getImage(), holder.albumImage);
        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);


        // The artist object is stored on the row view under the global_artist key, so the
        // activity's single click listener can read which artist was tapped.
        holder.itemView.setTag(R.string.global_artist, ar_global_artist);
        holder.itemView.setOnClickListener((GlobalSearchTabListActivity) context);
        if (from.equals("global_artist")) {
            holder.itemView.setOnClickListener((GlobalSearchTabListActivity) context);
        }

        setAnimation(holder.itemView, position);

    }

    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops an unfinished slide-in from carrying over to a view that is later recycled for
        // another position.
        holder.itemView.clearAnimation();
    }

    // Return the total count of items

    @Override
    public int getItemCount() {
        return arrayglobalartistlist.size();
    }

    /*
     * Create ViewHolder class
     * */
    class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView albumImage;

        private TextView artisteName, trackCount;


        /**
         * Looks up the row's views once, so each bind reuses them instead of searching the layout
         * again.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            artisteName = (TextView) itemView.findViewById(R.id.global_artist_albumname);
            trackCount = (TextView) itemView.findViewById(R.id.global_artist_trackcount);
            albumImage = (CircularImageView) itemView.findViewById(R.id.global_artist_imgArtist);

        }
    }
}
