/*
 * Lists the album results of a global search in a RecyclerView and bolds and colours each
 * occurrence of the search keyword in the album name. Rows show the track count and cover, and
 * they offer an add-to-cart box only for albums with more songs than QuavidorConstants.SONG_LIMIT.
 * Row and checkbox taps go to the hosting GlobalSearchTabListActivity, which gets the pojo from a
 * view tag. A row is animated in the first time a position further down the list is bound.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.GlobalSearchTabListActivity;
import com.quavidor.musicstore.pojo.GlobalAlbumListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;
import java.util.Locale;

public class GlobalAlbumsAdapter extends RecyclerView.Adapter<GlobalAlbumsAdapter.ViewHolder> {
    private Activity context;
    private ArrayList<GlobalAlbumListPojo> arrayglobalalbumlist;
    private String keyword;

    /**
     * Highest position animated so far; it starts at -1 so that position 0 is animated on its
     * first bind.
     */
    private int lastPosition = -1;

    public GlobalAlbumsAdapter(Activity context, ArrayList<GlobalAlbumListPojo> arrayglobalalbumlist,String keyword) {
        this.context = context;
        this.arrayglobalalbumlist = arrayglobalalbumlist;
        // Encoded spaces in the keyword are turned back into spaces for matching, e.g. "tum%20hi"
        // becomes "tum hi".
        this.keyword = keyword.replace("%20", " ");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_album_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        GlobalAlbumListPojo list_item=arrayglobalalbumlist.get(position);
        // This first check lowercases the name with the default locale, as the loop below does.
        int index=list_item.getName().toLowerCase().indexOf(keyword.toLowerCase());

        Spannable wordtoSpan = new SpannableString(list_item.getName());

        if(index != -1){
            //find keyword string
            int start= list_item.getName().toLowerCase().indexOf(keyword.toLowerCase());

            // Finds every match, ignoring case. Each search restarts after the end of the last
            // match, so matches never overlap. E.g. the name "Tum Hi Ho" with keyword "ho" gives
            // start 7 and a span on 7..9; indexOf from 9 then returns -1 and the loop ends.
            while (start>= 0){

                // Span to set text color to some RGB value
                ColorStateList color = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[] {
                                Color.parseColor(context.getResources().getString(R.string.highlightedText)) // the color value
                        }
                );

                // A fresh span is made for each match, because one span object can be attached to
                // a Spannable at only one range.
                TextAppearanceSpan ts = new TextAppearanceSpan(null, Typeface.BOLD , -1, color, null);
                if(start!=-1){
                    wordtoSpan.setSpan(ts, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                holder.albumName.setText( wordtoSpan );
                start= list_item.getName().toLowerCase().indexOf(keyword.toLowerCase(), start+ keyword.length());
            }
        }else{
            // With no match the plain name is shown, which also drops any highlight a recycled row
            // held.
            holder.albumName.setText(list_item.getName());
        }

        holder.trackCount.setText("("+list_item.getSong_count()+" Tracks)");
        ((BaseActivity)context).setImageInLayout(context, (int)context.getResources().getDimension(R.dimen.cart_album_image_size),
                (int)context.getResources().getDimension(R.dimen.cart_album_image_size),list_item.getImage(), holder.albumImage);
        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);

        holder.addtocart.setTag(R.string.global_data, list_item);
        // The checkbox stores itself as a tag so the click handler can get it back from the tag.
        holder.addtocart.setTag(R.string.addtocart_id,holder.addtocart);
        holder.addtocart.setOnClickListener((GlobalSearchTabListActivity) context);

        // song_count is text, so parseInt throws NumberFormatException if it is not a number. E.g.
        // a count equal to SONG_LIMIT hides the box, and one more shows it.
        if(Integer.parseInt(list_item.getSong_count())<= QuavidorConstants.SONG_LIMIT){
            holder.addtocart.setVisibility(View.GONE);
        }else{
            holder.addtocart.setVisibility(View.VISIBLE);
        }

        // The row and the checkbox both carry the album under global_data and share the activity
        // as their listener.
        holder.itemView.setTag(R.string.global_data, list_item);
        holder.itemView.setOnClickListener((GlobalSearchTabListActivity)context);

        // Here you apply the animation when the view is bound
        setAnimation(holder.itemView, position);
    }

    /**
     * Here is the key method to apply the animation
     */
    private void setAnimation(View viewToAnimate, int position)
    {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition)
        {
            // Only rows below any shown before are animated, so scrolling back up plays nothing,
            // and each position animates at most once for this adapter.
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder)
    {
        // If a view is Detached from the window then it clear All The Animation from that View
        super.onViewDetachedFromWindow(holder);
        // Clearing stops a running slide-in, so a recycled view does not carry it into its next
        // position.
        holder.itemView.clearAnimation();
    }
    @Override
    public int getItemCount() {
        return arrayglobalalbumlist.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView albumName,trackCount;
        private ImageView albumImage;
        private CheckBox addtocart;

        public ViewHolder(View view) {
            super(view);
            albumName=(TextView)view.findViewById(R.id.global_albumlist_albumname);
            trackCount=(TextView)view.findViewById(R.id.global_albumlist_trackcount);
            albumImage=(ImageView)view.findViewById(R.id.global_albumlist_Image);
            addtocart=(CheckBox)view.findViewById(R.id.addtocart_global_album);
        }
    }
}
