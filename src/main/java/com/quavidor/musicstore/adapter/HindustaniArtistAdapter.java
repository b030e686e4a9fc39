/*
 * Binds artist rows with name, circular image and, for some categories, a song count. Any
 * case-insensitive match of the search keyword in the name is highlighted bold in the highlight
 * colour. The from value chosen at construction decides which activity receives row clicks, so the
 * context passed in must be that activity or the cast throws ClassCastException. The click handler
 * finds the artist through the position and data tags on the row view.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.ClassicalFusionListActivity;
import com.quavidor.musicstore.activity.ClassicalHindustaniActivity;
import com.quavidor.musicstore.activity.GajalSufiActivity;
import com.quavidor.musicstore.activity.Mp3Devotional;
import com.quavidor.musicstore.activity.Mp3RegionalActivity;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class HindustaniArtistAdapter extends RecyclerView.Adapter<HindustaniArtistAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<ClassHindArtistListPojo> arrayCategoryList;
    private int lastPosition = -1;
    private String keyword;
    /**
     * Fixed for the adapter's lifetime, so every recycled row takes the same branch when the count
     * and click listener are chosen.
     */
    private String from;

    public HindustaniArtistAdapter(Activity context, ArrayList<ClassHindArtistListPojo> arrayCategoryList,String from, String keyword) {
        this.from = from;
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        // Decodes "%20" to a space, so an encoded query such as "ravi%20shankar" matches "ravi
        // shankar".
        this.keyword = keyword.replace("%20", " ");

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView albumName;
        private TextView trackCount;
        private CircularImageView albumImage;

        public ViewHolder(View view) {
            super(view);
            albumName = view.findViewById(R.id.classhindustani_artist_albumname);
            trackCount = view.findViewById(R.id.classhindustani_artist_trackcount);
            albumImage = view.findViewById(R.id.classhindustani_artist_imgArtist);
        }
    }

    @NonNull
    @Override
    public HindustaniArtistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.classical_hindustani_artist, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull HindustaniArtistAdapter.ViewHolder holder, int listPosition) {
        ClassHindArtistListPojo artistPojo = arrayCategoryList.get(listPosition);

        // An empty keyword is skipped, since indexOf("") returns 0 and the loop would never move
        // past it.
        if (keyword != null && keyword.length() > 0) {
            // Locale.US makes lowercasing independent of the device language, so the match
            // positions do not shift with the user's locale.
            int location = artistPojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
            Spannable spanText = new SpannableString(artistPojo.getName());
            if (location != -1) {
                // Matches do not overlap, because each search resumes at the end of the last
                // match. For "Nana" with keyword "na", the spans cover 0 to 2 and 2 to 4.
                for (int index = artistPojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
                     index >= 0; index = artistPojo.getName().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), index + keyword.length())) {
                    // Each match needs its own span object, since setting an existing span again
                    // only moves it.
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                    if (index != -1) {
                        spanText.setSpan(highlightSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.albumName.setText(spanText);
                }
            } else {
                holder.albumName.setText(artistPojo.getName());
            }
        } else {
            holder.albumName.setText(artistPojo.getName());
        }
        ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), artistPojo.getImage(), holder.albumImage);
        // FIT_XY stretches the image to the view bounds, ignoring its aspect ratio.
        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The click handler uses these tags to learn which row and artist was tapped.
        holder.itemView.setTag(R.string.key, listPosition);
        holder.itemView.setTag(R.string.data, artistPojo);
        // Devotional, regional and gajal_sufi rows show the song count, with devotional writing
        // "Songs" and the other two "songs". Fusion rows and the default Hindustani rows leave the
        // count view as inflated.
        if (from.equals("devotionl_mp3")) {
            holder.trackCount.setVisibility(View.VISIBLE);
            holder.trackCount.setText(artistPojo.getSong_count() + " Songs");
            holder.itemView.setOnClickListener((Mp3Devotional) context);
        } else if (from.equals("fusion_mp3")) {
            holder.itemView.setOnClickListener((ClassicalFusionListActivity) context);
        } else if (from.equals("regional_mp3")) {
            holder.trackCount.setVisibility(View.VISIBLE);
            holder.trackCount.setText(artistPojo.getSong_count() + " songs");
            holder.itemView.setOnClickListener((Mp3RegionalActivity) context);
        } else if (from.equals("gajal_sufi")) {
            holder.trackCount.setVisibility(View.VISIBLE);
            holder.trackCount.setText(artistPojo.getSong_count() + " songs");
            holder.itemView.setOnClickListener((GajalSufiActivity) context);
        } else {
            holder.itemView.setOnClickListener((ClassicalHindustaniActivity) context);
        }
        setAnimation(holder.itemView, listPosition);
    }

    /**
     * Rows animate only on their first appearance past the furthest position animated so far,
     * because lastPosition never decreases.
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
        // Clears any running animation so the view is clean when it is recycled.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }
}
