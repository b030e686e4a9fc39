/*
 * Shows the download manager's songs in a RecyclerView, with one row per DownloadManagerSongPojo.
 * Each row gets the song name, an .HD or .MP3 label, album art and a download icon whose picture
 * depends on the list's mode. Taps on the icon are handled by the owning DownloadManagerActivity,
 * which reads the row's position and pojo back from view tags.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.DownloadManagerActivity;
import com.quavidor.musicstore.pojo.DownloadManagerSongPojo;

import java.util.ArrayList;

public class DownloadSongAdapter extends RecyclerView.Adapter<DownloadSongAdapter.ViewHolder> {

    private DownloadManagerActivity context;
    private ArrayList<DownloadManagerSongPojo> arraySongList;
    private String totalsize = "";
    /**
     * List mode: "downloaded" or "download_now" picks the icon drawn in onBindViewHolder.
     */
    private String from;

    /**
     * Holds only the count of the row bound last, because it is reassigned on every bind.
     */
    private int download_count;

    public DownloadSongAdapter(Activity activity, ArrayList<DownloadManagerSongPojo> arraySongList, String from) {
        // The activity is cast to DownloadManagerActivity because binding uses its config, its
        // image loader and its click listener, so any other Activity throws ClassCastException
        // here.
        this.context = (DownloadManagerActivity)activity;
        this.arraySongList = arraySongList;
        this.from = from;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DownloadManagerSongPojo list = arraySongList.get(position);
        holder.song_type.setVisibility(View.VISIBLE);

        // c_type is a string here, so the config's numeric SONGHD code is turned into a string
        // with + "" before equals; every other value is labelled .MP3.
        if (arraySongList.get(position).getC_type().equals(context.getAppConfigJson().getC_type().getSONGHD() + "")) {
            holder.song_type.setText(".HD");
        } else {
            holder.song_type.setText(".MP3");
        }
        holder.mp3hindi_songlist_songname.setText(arraySongList.get(position).getSong_name());

        context.setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image),
                (int) context.getResources().getDimension(R.dimen.song_listing_album_image), list.getImage(), holder.song_album_image);
        holder.addtocart.setVisibility(View.GONE);
        // download_count arrives as text, so a non-numeric value makes parseInt throw
        // NumberFormatException. Counts below 10 show the icon; 10 or more hide it with INVISIBLE,
        // so the row keeps its layout space.
        download_count = Integer.parseInt(list.getDownload_count());
        if(download_count < 10) {
            holder.downloaded.setVisibility(View.VISIBLE);
        } else {
            holder.downloaded.setVisibility(View.INVISIBLE);
        }
        // Any other mode sets no background, so a recycled row keeps whatever icon it had before.
        if(from.equals("downloaded")){
            holder.downloaded.setBackgroundResource(R.mipmap.download_icon);
        } else if(from.equals("download_now")){
            holder.downloaded.setBackgroundResource(R.mipmap.download_green);
        }
        holder.song_type.setVisibility(View.VISIBLE);
        // The activity's click handler reads the position and the pojo back from these two tags.
        holder.downloaded.setTag(R.string.key,position);
        holder.downloaded.setTag(R.string.data,list);
        holder.downloaded.setOnClickListener(context);

    }


    @Override
    public int getItemCount() {
        return arraySongList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mp3hindi_songlist_songname, mp3hindi_songlist_moviename, song_type;
        private ImageView song_album_image,downloaded;
        private CheckBox addtocart;
        private LinearLayout opacityFilter;
        public ViewHolder(View view) {
            super(view);
            mp3hindi_songlist_songname = (TextView) view.findViewById(R.id.mp3hindi_songlist_songname);
            mp3hindi_songlist_moviename = (TextView) view.findViewById(R.id.mp3hindi_songlist_moviename);
            song_type = (TextView) view.findViewById(R.id.song_type);
            addtocart=(CheckBox)view.findViewById(R.id.addtocart);
            downloaded=(ImageView)view.findViewById(R.id.mp3hindi_songlist_cart);
            opacityFilter=(LinearLayout)view.findViewById(R.id.opacityFilter);
            song_album_image = (ImageView)view.findViewById(R.id.song_album_image);
        }
    }
}
