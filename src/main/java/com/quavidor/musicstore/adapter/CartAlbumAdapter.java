/*
 * Binds cart album rows: each shows the album title, its track count and a cover image loaded
 * through CartActivity. The remove button and the row body carry identical tags and both report
 * clicks to CartActivity, with the from tag set to "album" to mark the source.
 */
package com.quavidor.musicstore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.pojo.CartItemPojo;

import java.util.ArrayList;

public class CartAlbumAdapter extends RecyclerView.Adapter<CartAlbumAdapter.ViewHolder> {
    private CartActivity obj;
    private ArrayList<CartItemPojo> arr;

    public CartAlbumAdapter(CartActivity obj, ArrayList<CartItemPojo> arr) {
        this.obj = obj;
        this.arr = arr;
    }


    public int getCount() {
        return arr.size();
    }


    public String getItem(int position) {
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_album_row_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A null entry leaves the row as inflated, with no text, tags or listener set.
        if (arr != null && arr.get(position) != null) {
            holder.remove_album_fron_cart.setVisibility(View.VISIBLE);
            holder.mp3hindi_albumlist_albumname.setText(arr.get(position).getTitle());
            // Produces text such as "(12 Tracks)" for an album whose song count is 12.
            holder.mp3hindi_albumlist_trackcount.setText("(" + arr.get(position).getSongCount() + " Tracks)");

            // Tags keyed by resource ids carry position, item and source kind, so one listener in
            // CartActivity can serve every row.
            holder.remove_album_fron_cart.setTag(R.string.key, position);
            holder.remove_album_fron_cart.setTag(R.string.data, arr.get(position));
            holder.remove_album_fron_cart.setTag(R.string.from, "album");
            holder.remove_album_fron_cart.setOnClickListener(obj);

            // The row body gets the same three tags as the remove button, so tapping either hands
            // the listener the same item and position.
            holder.albumLL.setTag(R.string.key, position);
            holder.albumLL.setTag(R.string.data, arr.get(position));
            holder.albumLL.setTag(R.string.from, "album");
            holder.albumLL.setOnClickListener(obj);

            // Width and height both come from cart_album_image_size, truncated from the float
            // dimension to whole pixels.
            obj.setImageInLayout(obj,
                    (int) obj.getResources().getDimension(R.dimen.cart_album_image_size),
                    (int) obj.getResources().getDimension(R.dimen.cart_album_image_size),
                    arr.get(position).getImage(),
                    holder.mp3hindi_albumlist_Image);


        }

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout remove_album_fron_cart, albumLL;
        private TextView mp3hindi_albumlist_albumname, mp3hindi_albumlist_trackcount;
        private ImageView mp3hindi_albumlist_Image;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mp3hindi_albumlist_albumname = (TextView) itemView.findViewById(R.id.mp3hindi_albumlist_albumname);
            this.mp3hindi_albumlist_trackcount = (TextView) itemView.findViewById(R.id.mp3hindi_albumlist_trackcount);
            this.remove_album_fron_cart = (LinearLayout) itemView.findViewById(R.id.remove_album_fron_cart);
            this.albumLL = (LinearLayout) itemView.findViewById(R.id.albumLL);
            this.mp3hindi_albumlist_Image = (ImageView) itemView.findViewById(R.id.mp3hindi_albumlist_Image);

        }
    }
}
