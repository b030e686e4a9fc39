/*
 * Binds album search or browse results into a RecyclerView, one row per album with its name, track
 * count and cover image. When a keyword is given, every case-insensitive match in the album name
 * is drawn bold in a colour from a string resource. The host activity must match the from value:
 * onBindViewHolder casts the context to BaseActivity to load the image and to a specific activity
 * to act as the click listener, so a mismatch throws ClassCastException. Rows are tagged with
 * their position, album and from value so that the shared listener can tell which album was
 * tapped.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.BuyAnyAlbumHindiLanding;
import com.quavidor.musicstore.activity.BuyAnyAlbumListing;
import com.quavidor.musicstore.activity.GajalSufiActivity;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.activity.Mp3RegionalActivity;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class Mp3HindiAlbumAdapter extends RecyclerView.Adapter<Mp3HindiAlbumAdapter.ViewHolder> {
    private ArrayList<MP3HindiAlbumListPojo> arrayCategoryList;
    private Activity context;
    private String keyword;
    private String from;
    /**
     * Highest position animated so far; -1 means none, so the row at position 0 animates the first
     * time it is bound.
     */
    private int lastPosition = -1;


    public Mp3HindiAlbumAdapter(Activity context, ArrayList<MP3HindiAlbumListPojo> arrayCategoryList, String from,String keyword) {
        this.from = from;
        this.context = context;
        this.arrayCategoryList = arrayCategoryList;
        // Turns an encoded space back into a real one so that the keyword matches displayed names,
        // e.g. "dil%20se" becomes "dil se"; keyword must not be null because replace is called on
        // it directly.
        this.keyword=keyword.replace("%20", " ");
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_albumlist_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,  int position) {

        MP3HindiAlbumListPojo obj = arrayCategoryList.get(position);
        int startPos = 0;

        if (this.keyword != null && keyword.length() > 0) {


            // Both strings are lowercased with Locale.US so that matching ignores case the same
            // way whatever the device locale is.
            startPos = obj.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
            Spannable spanString = new SpannableString(obj.getAlbum_name());

            if (startPos!=-1) {
                startPos = obj.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US));
                // Each pass creates a new span, because setting the same span object again in a
                // Spannable moves it instead of adding a second range.
                while (startPos >= 0) {
                    ColorStateList myColor = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                            Color.parseColor(context.getResources().getString(R.string.highlightedText))
                    });

                    TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, Typeface.BOLD, -1, myColor, null); // style

                    if (startPos != -1) {
                        spanString.setSpan(highlightSpan, startPos, startPos + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.albumName.setText(spanString);
                    // The next search starts where the previous match ends, so matches never
                    // overlap: "lala" with keyword "la" highlights 0–2 and 2–4, while "aaa" with
                    // "aa" highlights only 0–2.
                    startPos = obj.getAlbum_name().toLowerCase(Locale.US).indexOf(keyword.toLowerCase(Locale.US), startPos + keyword.length());
                }
            } else {
                holder.albumName.setText(obj.getAlbum_name());
            }


        } else {
            holder.albumName.setText(obj.getAlbum_name());

        }

        // For example, a song count of "12" shows "(12 Tracks)".
        holder.trackCount.setText("(" + obj.getSong_count() + " Tracks)");

        ((BaseActivity) this.context).
        setImageInLayout(context,
                (int) context.getResources().getDimension(R.dimen.cart_album_image_size),
                (int) context.getResources().getDimension(R.dimen.cart_album_image_size),
                obj.getAlbum_image(), holder.albumImage);

        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);


        // The host activity reads these tags back in its click handler to find the row, the album
        // and the screen it came from.
        holder.itemView.setTag(R.string.key, position);
        holder.itemView.setTag(R.string.data, obj);
        holder.itemView.setTag(R.string.from, from);

        holder.album_addtocart.setTag(R.string.data,obj);
        // The checkbox stores a reference to itself so the listener can reach it from the view it
        // receives.
        holder.album_addtocart.setTag(R.string.addtocart_id,holder.album_addtocart);


        // The value of from picks which activity the context is cast to as the row listener; any
        // value not listed falls through to Mp3RegionalActivity.
        if (from.equals("hindi")) {
            holder.itemView.setOnClickListener((Mp3HindiLandingActivity) context);
        } else if (from.equals("geetmala")) {
            holder.itemView.setOnClickListener(((Mp3HindiLandingActivity) context));
        } else if (from.equals("buyanyalbum")) {
            holder.itemView.setOnClickListener(((BuyAnyAlbumHindiLanding) context));
            // Add-to-cart is hidden for albums with at most SONG_LIMIT tracks; getSong_count must
            // hold a numeric string, or parseInt throws NumberFormatException.
            if(Integer.parseInt( obj.getSong_count()) <= QuavidorConstants.SONG_LIMIT){
                holder.album_addtocart.setVisibility(View.GONE);
            }else{
                holder.album_addtocart.setVisibility(View.VISIBLE);
            }
            holder.album_addtocart.setOnClickListener(((BuyAnyAlbumHindiLanding) context));
        } else if (from.equals("buyanyalbum_gazal")) {
            holder.itemView.setOnClickListener(((BuyAnyAlbumListing) context));
            if(Integer.parseInt( obj.getSong_count()) <= QuavidorConstants.SONG_LIMIT){
                holder.album_addtocart.setVisibility(View.GONE);
            }else{
                holder.album_addtocart.setVisibility(View.VISIBLE);
            }
            holder.album_addtocart.setOnClickListener(((BuyAnyAlbumListing) context));
        } else if(from.equals("gajal_sufi")){
            holder.itemView.setOnClickListener(((GajalSufiActivity)context));
        }else{
            holder.itemView.setOnClickListener(((Mp3RegionalActivity) context));
        }

        setAnimation(holder.itemView, position);
    }

    /**
     * Plays the slide-up animation only when a row with a larger position than any before is
     * bound, so rows scrolled back into view are not animated again.
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)?R.anim.up_from_bottom:R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        super.onViewDetachedFromWindow(holder);
        // Stops a running animation when the row leaves the screen, so the recycled view does not
        // carry it into its next binding.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {

        // The list passed to the constructor must not be null.
        return arrayCategoryList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView albumName, trackCount;
        private ImageView albumImage;
        private CheckBox album_addtocart;

        public ViewHolder(View view) {
            super(view);
            albumName =  view.findViewById(R.id.mp3hindi_albumlist_albumname);
            trackCount =  view.findViewById(R.id.mp3hindi_albumlist_trackcount);
            albumImage =  view.findViewById(R.id.mp3hindi_albumlist_Image);
            album_addtocart= view.findViewById(R.id.album_addtocart);
        }
    }

}
