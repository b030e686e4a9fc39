/*
 * Binds the songs of one downloaded album to list rows, showing title, album name and cover, and
 * shows or hides each song's download button by its used download count. The button carries the
 * song and its position as tags and sends clicks to the hosting activity. That activity must be a
 * DownloadMgrAlbumDetails, because the adapter casts to it for configuration, images and click
 * handling. The cover is a single image for the whole album, passed in by the caller.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.DownloadMgrAlbumDetails;
import com.quavidor.musicstore.pojo.DownloadManagerAlbumSongs;

import java.util.ArrayList;

public class DownloadAlbumDetailsAdapter extends RecyclerView.Adapter<DownloadAlbumDetailsAdapter.ViewHolder> {
    private ArrayList<DownloadManagerAlbumSongs> arraySongList;
    private Activity context;
    private String from;
    /**
     * Overwritten on every bind, so it holds only the count of the last bound row.
     */
    private int download_count;
    /**
     * Set on every bind to the chosen file size in two-decimal form.
     */
    private String totalsize = "";
    private String album_image;

    public DownloadAlbumDetailsAdapter(Activity context, ArrayList<DownloadManagerAlbumSongs> arraySongList, String from,String album_image) {
        this.context = context;
        this.arraySongList = arraySongList;
        this.from = from;
        this.album_image = album_image;
    }

    @Override
    public DownloadAlbumDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        ViewHolder holder = new ViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DownloadAlbumDetailsAdapter.ViewHolder holder,final int position) {
        DownloadManagerAlbumSongs songPojo = arraySongList.get(position);
        // HD songs use the wav size and other types the regular file size; the value is divided by
        // 1024, so "5120" becomes "5.00". String.format uses the default locale, which may print a
        // comma as the decimal separator.
        if(arraySongList.get(position).getC_type().equals(""+((DownloadMgrAlbumDetails)context).getAppConfigJson().getC_type().getSONGHD())) {
            totalsize = String.format("%.2f", (Double.parseDouble(arraySongList.get(position).getWav_file_size()) / 1024));
        } else {
            totalsize = String.format("%.2f", (Double.parseDouble(arraySongList.get(position).getFile_size()) / 1024));
        }
        holder.song_name.setText(arraySongList.get(position).getSong_name());
        holder.album_name.setText(arraySongList.get(position).getAlbum_name());
        // A null album image skips loading, so the cover view is not touched.
        if(album_image != null) {
            ((DownloadMgrAlbumDetails)context).setImageInLayout(context, (int)context.getResources().getDimension(R.dimen.song_listing_album_image), (int)context.getResources().getDimension(R.dimen.song_listing_album_image), album_image, holder.song_album_image);
        }

        // The count arrives as text and must parse as an integer, or parseInt throws
        // NumberFormatException.
        download_count = Integer.parseInt(songPojo.getDownload_count());

        // The download button stays visible while fewer than 10 downloads have been used
        if(download_count < 10) {
            holder.downloaded.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned.
            holder.downloaded.setVisibility(View.INVISIBLE);
        }

        // The add-to-cart checkbox from the shared song row layout is not used here.
        holder.addtocart.setVisibility(View.GONE);
        holder.song_type.setVisibility(View.VISIBLE);

        // Only "downloaded" and "download_now" pick an icon; any other mode keeps the current
        // background.
        if(from.equals("downloaded")) {
            holder.downloaded.setBackgroundResource(R.mipmap.download_icon);
        } else if(from.equals("download_now")){
            holder.downloaded.setBackgroundResource(R.mipmap.download_green);
        }
        // The click handler receives the position and the song through these tags.
        holder.downloaded.setTag(R.string.key,position);
        holder.downloaded.setTag(R.string.data,songPojo);
        holder.downloaded.setOnClickListener((DownloadMgrAlbumDetails)context);
    }

    @Override
    public int getItemCount() {
        return arraySongList.size();
    }

    /**
     * Holds the row's views from the shared song list layout, where the download button is the
     * cart image view.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView song_name, album_name,song_type;
        private CheckBox addtocart;
        private ImageView downloaded;
        private ImageView song_album_image;
        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            song_name = (TextView) itemLayoutView.findViewById(R.id.mp3hindi_songlist_songname);
            album_name = (TextView) itemLayoutView.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) itemLayoutView.findViewById(R.id.addtocart);
            downloaded = (ImageView)itemLayoutView.findViewById(R.id.mp3hindi_songlist_cart);
            song_album_image = (ImageView)itemLayoutView.findViewById(R.id.song_album_image);
            song_type = (TextView)itemLayoutView.findViewById(R.id.song_type);
        }
    }
}
