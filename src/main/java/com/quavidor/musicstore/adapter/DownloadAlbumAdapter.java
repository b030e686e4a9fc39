/*
 * Binds downloaded albums to list rows in a download manager screen, showing name, song count,
 * format and cover, and hands row clicks to the hosting activity. The from mode chosen by the
 * caller decides the download icon. It is also passed along with each click so the activity knows
 * which list the album came from.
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
import com.quavidor.musicstore.activity.DownloadManagerActivity;
import com.quavidor.musicstore.pojo.DownloadManagerAlbumPojo;

import java.util.ArrayList;

public class DownloadAlbumAdapter  extends RecyclerView.Adapter<DownloadAlbumAdapter.ViewHolder> {
    private ArrayList<DownloadManagerAlbumPojo> arrayAlbumList;
    private DownloadManagerActivity context;
    /**
     * Expected to be "downloaded" or "download_now"; any other value leaves the icon background
     * unchanged.
     */
    private String from;

    public DownloadAlbumAdapter(DownloadManagerActivity context, ArrayList<DownloadManagerAlbumPojo> arrayAlbumList, String from) {
        this.context = context;
        this.arrayAlbumList = arrayAlbumList;
        this.from = from;
    }

    @Override
    public DownloadAlbumAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.download_albumlist_layout, parent, false);
        ViewHolder holder = new ViewHolder(itemLayoutView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final DownloadAlbumAdapter.ViewHolder holder,final int position) {
        DownloadManagerAlbumPojo albumPojo = arrayAlbumList.get(position);

        // Each field is read from the list by position again rather than from albumPojo; both
        // refer to the same item.
        holder.albumName.setText(arrayAlbumList.get(position).getName());
        // With no song list the count text is cleared.
        if(arrayAlbumList.get(position).getAlbum_songs() != null) {
            // Example: an album with 12 songs shows "12 Songs".
            holder.songCount.setText( arrayAlbumList.get(position).getAlbum_songs().size()+" Songs");
        } else {
            holder.songCount.setText("");
        }
        // The icon is shown on every bind; only its background depends on the mode.
        holder.downloaded.setVisibility(View.VISIBLE);
        if(from.equals("downloaded")) {
            holder.downloaded.setBackgroundResource(R.mipmap.download_icon);
        } else if(from.equals("download_now")){
            holder.downloaded.setBackgroundResource(R.mipmap.download_green);
        }

        // The album type is compared with the configured album type; a match shows .MP3 and
        // anything else .HD.
        if(arrayAlbumList.get(position).getAlbum_type() == context.getAppConfigJson().getC_type().getALBUM()) {
            holder.album_type.setText(".MP3");
        } else {
            holder.album_type.setText(".HD");
        }
        context.setImageInLayout(context, (int)context.getResources().getDimension(R.dimen.cart_album_image_size), (int)context.getResources().getDimension(R.dimen.cart_album_image_size), arrayAlbumList.get(position).getImage(), holder.albumImage);
        // FIT_XY stretches the cover to fill the view without keeping its proportions.
        holder.albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // These tags carry the position, the album and the mode to the activity's click handler.
        holder.downlaodAlbumLL.setTag(R.string.key,position);
        holder.downlaodAlbumLL.setTag(R.string.data,albumPojo);
        holder.downlaodAlbumLL.setTag(R.string.navigate_from,from);
        holder.downlaodAlbumLL.setOnClickListener(context);

    }



    @Override
    public int getItemCount() {
        // The row count follows the caller's list, which is held by reference.
        return arrayAlbumList.size();
    }

    /**
     * Looks up the row's views once at creation so that binding avoids repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView albumName,songCount,album_type;
        ImageView downloaded,albumImage;
        LinearLayout downlaodAlbumLL;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            albumName = (TextView) itemLayoutView.findViewById(R.id.download_albumlist_albumname);
            songCount = (TextView) itemLayoutView.findViewById(R.id.album_song_count);
            album_type = (TextView) itemLayoutView.findViewById(R.id.album_type);
            downloaded = (ImageView) itemLayoutView.findViewById(R.id.album_download_img);
            albumImage = (ImageView) itemLayoutView.findViewById(R.id.download_albumlist_Image);
            downlaodAlbumLL = (LinearLayout) itemLayoutView.findViewById(R.id.downlaod_albumlist_LL);
        }
    }
}
