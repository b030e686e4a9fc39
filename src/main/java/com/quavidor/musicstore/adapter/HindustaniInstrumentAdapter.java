/*
 * Binds rows whose title is the item's tag name, highlighting every case-insensitive match of the
 * search keyword in bold. When from is "raaga", the image and its container are hidden and the
 * title gets explicit margins; otherwise the image is loaded through BaseActivity. The count view
 * is always hidden, and every row click goes to ClassicalHindustaniActivity, which must be the
 * context. The click handler reads the row's position and item from the view tags.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.ClassicalHindustaniActivity;
import com.quavidor.musicstore.pojo.ClassHindInstrumentListPojo;
import com.quavidor.musicstore.views.CircularImageView;

import java.util.ArrayList;
import java.util.Locale;

public class HindustaniInstrumentAdapter extends RecyclerView.Adapter<HindustaniInstrumentAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<ClassHindInstrumentListPojo> arrayCategoryList;
    private int lastPosition = -1;
    private String keyword;
    private String from;

    /**
     * Takes from as its first argument, unlike HindustaniArtistAdapter, which takes it third.
     */
    public HindustaniInstrumentAdapter(String from, Activity context, ArrayList<ClassHindInstrumentListPojo> arrayCategoryList, String keyword) {
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        // Decodes "%20" to spaces before matching.
        this.keyword = keyword.replace("%20", " ");
        this.from = from;

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView albumName;
        private TextView trackCount;
        private CircularImageView albumImage;
        private LinearLayout image_layout;

        public ViewHolder(View view) {
            super(view);
            albumName = view.findViewById(R.id.classhindustani_instrument_albumname);
            trackCount = view.findViewById(R.id.classhindustani_instrument_trackcount);
            albumImage = view.findViewById(R.id.classhindustani_instrument_imgArtist);
            image_layout = view.findViewById(R.id.image_layout);
        }
    }

    @NonNull
    @Override
    public HindustaniInstrumentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.classical_hindustani_instrument, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull HindustaniInstrumentAdapter.ViewHolder holder, int listPosition) {
        ClassHindInstrumentListPojo instrumentPojo = arrayCategoryList.get(listPosition);
        // Empty keywords are skipped, because indexOf("") returns 0 and the loop below would not
        // advance.
        if (keyword != null && keyword.length() > 0) {
            // Lowercases with the device's default locale, unlike the artist adapter, which uses
            // Locale.US.
            int location = instrumentPojo.getTag_name().toLowerCase().indexOf(keyword.toLowerCase());
            Spannable spanText = new SpannableString(instrumentPojo.getTag_name());
            if (location != -1) {
                // Non-overlapping scan: after a match at index i the next search starts at i plus
                // the keyword length, so "sitar sitar" with "sitar" highlights 0 to 5 and 6 to 11.
                for (int index = instrumentPojo.getTag_name().toLowerCase().indexOf(keyword.toLowerCase());
                     index >= 0; index = instrumentPojo.getTag_name().toLowerCase().indexOf(keyword.toLowerCase(), index + keyword.length())) {
                    // A fresh span per match is needed, because reusing one span object would move
                    // the highlight instead of adding another.
                    ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{Color.parseColor(context.getResources().getString(R.string.highlightedText))});
                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, blueColor, null);

                    if (index != -1) {
                        spanText.setSpan(highlightSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.albumName.setText(spanText);
                }
            } else {
                holder.albumName.setText(instrumentPojo.getTag_name());
            }
        } else {
            holder.albumName.setText(instrumentPojo.getTag_name());
        }

        // Built fresh on each bind; setMargins takes pixels, so these margins do not scale with
        // screen density.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(10, 12, 5, 12);

        // from does not change after construction, so a recycled "raaga" row never needs its image
        // shown again.
        if (from.equals("raaga")) {
            holder.albumImage.setVisibility(View.GONE);
            holder.image_layout.setVisibility(View.GONE);
            holder.albumName.setLayoutParams(linearParams);

        } else {
            ((BaseActivity) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), (int) context.getResources().getDimension(R.dimen.artiste_list_image_size), instrumentPojo.getImage(), holder.albumImage);
            holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // The count is hidden for every item.
        holder.trackCount.setVisibility(View.GONE);
        // The click handler uses these tags to find the tapped position and item.
        holder.itemView.setTag(R.string.key, listPosition);
        holder.itemView.setTag(R.string.data, instrumentPojo);
        holder.itemView.setOnClickListener((ClassicalHindustaniActivity) context);
        setAnimation(holder.itemView, listPosition);
    }

    /**
     * Animates a row only on its first appearance below the furthest one animated, because
     * lastPosition only increases.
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
        // Stops a running animation before the view is reused.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        return arrayCategoryList.size();
    }
}
