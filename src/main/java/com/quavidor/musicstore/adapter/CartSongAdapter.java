/*
 * Provides cart song rows for a list view, each showing the song title, album and a format label.
 * Every row is inflated afresh, with its add-to-cart checkbox hidden and a remove button shown.
 * The remove button reports to CartActivity with the position, the item and "song" as its from
 * tag, the same scheme the album rows use with "album".
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.pojo.CartItemPojo;

import java.util.ArrayList;

public class CartSongAdapter extends BaseAdapter {
    private CartActivity obj;
    private ArrayList<CartItemPojo> arr;

    public CartSongAdapter(CartActivity obj, ArrayList<CartItemPojo> arr) {
        this.obj = obj;
        this.arr = arr;
    }


    public int getCount() {
        return arr.size();
    }

    public String getItem(int position) {
        return null;
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(final int position, View arg1, ViewGroup arg2) {

        // declare inflater and assign layout to views
        LayoutInflater inflater = (LayoutInflater) obj.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against arg2 with attachToRoot false applies the parent's layout params
        // without adding the view; convertView is not reused, so each call builds a new row.
        View view = inflater.inflate(R.layout.cart_song_row_layout, arg2, false);

        CheckBox checkbox = (CheckBox) view.findViewById(R.id.addtocart);
        checkbox.setVisibility(View.GONE);

        // A null entry yields a row whose only change is the hidden checkbox, with no text or
        // listener set.
        if (arr != null && arr.get(position) != null) {
            TextView songname = (TextView) view
                    .findViewById(R.id.mp3hindi_songlist_songname);
            TextView moviename = (TextView) view
                    .findViewById(R.id.mp3hindi_songlist_moviename);
            TextView mSongType = (TextView) view
                    .findViewById(R.id.song_type);
            final LinearLayout removeLL = (LinearLayout) view.findViewById(R.id.remove_album_fron_cart);
            removeLL.setVisibility(View.VISIBLE);

            mSongType.setVisibility(View.VISIBLE);

            // Ctype "1" labels the song .MP3; every other value, e.g. "2", labels it .HD.
            if (arr.get(position).getCtype().equals("1")) {
                mSongType.setText(".MP3");
            } else {
                mSongType.setText(".HD");
            }
            songname.setText(arr.get(position).getTitle());
            moviename.setText(arr.get(position).getAlbum());


            removeLL.setTag(R.string.key, position);
            removeLL.setTag(R.string.data, arr.get(position));
            removeLL.setTag(R.string.from, "song");
            removeLL.setOnClickListener(obj);

        }
        return view;
    }

}
