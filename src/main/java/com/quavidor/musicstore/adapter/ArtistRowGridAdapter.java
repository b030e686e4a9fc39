/*
 * Fills a grid with one cell per artist plus a final cell that acts as an add-artist button.
 * getCount reports one more than the list size. getView turns the cell at index arr.size() into
 * the green add button, and every other index shows the artist name with a remove icon. Cells are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.SearchArtistSongListActivity;
import com.quavidor.musicstore.pojo.ArtistListPojo;

import java.util.ArrayList;

public class ArtistRowGridAdapter extends BaseAdapter {

    private SearchArtistSongListActivity mContext;
    private ArrayList<ArtistListPojo> arr;

    public ArtistRowGridAdapter(SearchArtistSongListActivity sarchArtistSongListActivity, ArrayList<ArtistListPojo> arrayList) {
        this.mContext = sarchArtistSongListActivity;
        this.arr = arrayList;

    }

    @Override
    public int getCount() {
        // one extra cell for the "Add Artiste" button
        return arr.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell gets its holder built here; a recycled cell already carries one in its tag,
        // set at the end of an earlier call.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.artist_row_grid, null);

            holder = new ViewHolder();
            holder.artistName = (TextView) convertView.findViewById(R.id.row_grid_artistName);
            holder.row_grid_artistLL = (LinearLayout) convertView.findViewById(R.id.row_grid_artistLL);
            holder.addArtistIMG = (ImageView) convertView.findViewById(R.id.addArtistIMG);
            holder.removeArtistIMG = (ImageView) convertView.findViewById(R.id.removeArtistIMG);
        } else {
            // to reuse view
            holder = (ViewHolder) convertView.getTag();
        }


        // Index arr.size() is the extra cell: with three artists, positions 0 to 2 show names and
        // position 3 is the add button. Both branches set the background, text, icon visibility
        // and colour, so a recycled cell never keeps the other kind's look.
        if (position == arr.size()) {
            holder.row_grid_artistLL.setBackgroundResource(R.drawable.aboutus_green_button);
            holder.artistName.setText("Add Artiste");
            holder.addArtistIMG.setVisibility(View.VISIBLE);
            holder.removeArtistIMG.setVisibility(View.GONE);
            holder.artistName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            holder.row_grid_artistLL.setBackgroundResource(R.drawable.artist_grid_btn);
            holder.artistName.setText(arr.get(position).getName());
            holder.addArtistIMG.setVisibility(View.GONE);
            holder.removeArtistIMG.setVisibility(View.VISIBLE);
            holder.artistName.setTextColor(ContextCompat.getColor(mContext, R.color.light_black));
        }

        // Setting the tag on every call, new cells included, is what lets the reuse branch above
        // find the holder later.
        convertView.setTag(holder);
        return convertView;
    }

    class ViewHolder {
        TextView artistName;
        LinearLayout row_grid_artistLL;
        ImageView addArtistIMG;
        ImageView removeArtistIMG;
    }

}
