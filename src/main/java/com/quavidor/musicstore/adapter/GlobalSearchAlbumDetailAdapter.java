/*
 * Binds the songs of a searched album into a RecyclerView, one row per song with its name, joined
 * artist names, price line and the album image that every row shares. On each bind the row's song
 * is compared with the playing_song_id preference and the global IS_PLAYING and IS_PAUSED flags.
 * That comparison picks the play or pause icon, the dimmed image and the overlay, and decides
 * whether taps reach the activity. The app configuration, stored in shared preferences as JSON,
 * sets the price currency and whether the cart and price show. Clickable views carry tags with the
 * position, the song and the play icon, and clicks go to the hosting GlobalSearchAlbumDetail,
 * which the context must be.
 */
package com.quavidor.musicstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GlobalSearchAlbumDetail;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

import java.util.ArrayList;

public class GlobalSearchAlbumDetailAdapter extends RecyclerView.Adapter<GlobalSearchAlbumDetailAdapter.ViewHolder> {
    private Activity context;
  /**
   * Content type of this listing; rows hide cart and price when it equals the configuration's
   * album type.
   */
  private int c_type;
    private ArrayList<MP3HindiSongListPojo> arrayCategoryList;
    /**
     * One image address shared by every row; when null, no image is loaded.
     */
    private String albumImage;

    /*
     * Create GlobalSearchAlbumDetailAdapter constructor
     * */
    public GlobalSearchAlbumDetailAdapter(Activity current_context, ArrayList<MP3HindiSongListPojo> arrayCategoryList,int c_type,String albumImage) {
        this.context = current_context;
        this.arrayCategoryList = arrayCategoryList;
        this.c_type=c_type;
        this.albumImage=albumImage;
    }

    @NonNull
    @Override
    public GlobalSearchAlbumDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mp3hindi_songlist_layout, parent, false);
        // Create the object of holder class
        GlobalSearchAlbumDetailAdapter.ViewHolder holder = new GlobalSearchAlbumDetailAdapter.ViewHolder(view);

        return holder;
    }

    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(@NonNull GlobalSearchAlbumDetailAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        MP3HindiSongListPojo movies = arrayCategoryList.get(position);
        holder.songname.setText(movies.getSong_name());

        String artistName = "";
        // Names are joined with ", " and the trailing separator is cut off, e.g. artists A and B
        // give "A, B, " and then "A, B"; an empty list leaves "".
        for (int index = 0; index < movies.getArtist().size(); index++) {
            artistName += movies
                    .getArtist().get(index)
                    .getName() + ", ";
        }

        if (artistName != null & artistName.length() > 0) {
            artistName = artistName.substring(0, artistName.length() - 2);
        }

        holder.artistName.setText(artistName);

        // The stored id of the song now playing marks this item as playing or not; the flag is
        // written onto the song object held in the list.
        if (getFromPrefs("playing_song_id").equals(movies.getSong_id())) {
            movies.setIs_playing(true);
        } else {
            movies.setIs_playing(false);
        }



        // The configuration is parsed again from preferences on each call, several times per bind.
        if(c_type== getAppConfigJson().getC_type().getALBUM())
        {
            holder.addtocart.setVisibility(View.GONE);
            holder.song_price.setVisibility(View.GONE);
        }
        else {
            holder.addtocart.setVisibility(View.VISIBLE);
            holder.song_price.setVisibility(View.VISIBLE);

        }
        // For "Rs." the string resource replaces the configured symbol; otherwise the configured
        // text is used, e.g. currency "$" with prices 10 and 20 gives "MP3 $ 10  HD $ 20".
        if (getAppConfigJson().getCurrency().equals("Rs.")) {
        holder.song_price.setText("MP3 "+ context.getResources().getString(R.string.Rs)+ " "
                +getAppConfigJson().getMp3_price()+"  HD "+ context.getResources().getString(R.string.Rs)+ " "
                +getAppConfigJson().getHp_price());
    }
    else
    {
        holder.song_price.setText("MP3 "+ getAppConfigJson().getCurrency()+ " "
                +getAppConfigJson().getMp3_price()+"  HD "+ getAppConfigJson().getCurrency()+ " "
                +getAppConfigJson().getHp_price());



    }

        if(albumImage!=null){
            ((GlobalSearchAlbumDetail) context).setImageInLayout(context, (int) context.getResources().getDimension(R.dimen.song_listing_album_image), (int) context.getResources().getDimension(R.dimen.song_listing_album_image)
                    , albumImage, holder.song_album_image);
        }

        // Dimming level for the playing row, parsed from a string resource; Float.valueOf throws
        // if it is not a number.
        final float alpha = Float.valueOf(context.getResources().getString(R.string.alpha_value));

        // The playing row keeps all its taps only while IS_PLAYING is set; otherwise only the play
        // icon stays clickable, and the cart, name and strip lose their listeners.
        if (movies.is_playing()) {
            if (QuavidorConstants.IS_PLAYING) {
                setClick(holder);
            } else {
                holder.seekbar.setOnClickListener((GlobalSearchAlbumDetail) context);
                holder.addtocart.setOnClickListener(null);
                holder.songname.setOnClickListener(null);
                holder.slider_transparent.setOnClickListener(null);
            }
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);

        }
        else {
            setClick(holder);
            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // This chain overrides the icon chosen above using the global flags. The current song
        // shows pause while playing and play while paused, and with nothing playing or paused
        // every other row is reset to undimmed. Combinations that match no branch keep the earlier
        // choice.
        if (getFromPrefs("playing_song_id").equals(movies.getSong_id()) && QuavidorConstants.IS_PLAYING == true && !QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.pause_icon);
        } else if (getFromPrefs("playing_song_id").equals(movies.getSong_id()) && QuavidorConstants.IS_PLAYING == true && QuavidorConstants.IS_PAUSED) {
            holder.seekbar.setVisibility(View.VISIBLE);
            holder.song_album_image.setAlpha(alpha);
            holder.opacityFilter.setVisibility(View.VISIBLE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        } else if (!getFromPrefs("playing_song_id").equals(movies.getSong_id()) && QuavidorConstants.IS_PLAYING == false && !QuavidorConstants.IS_PAUSED) {

            holder.seekbar.setVisibility(View.GONE);
            holder.song_album_image.setAlpha(1.0f);
            holder.opacityFilter.setVisibility(View.GONE);
            holder.seekbar.setImageResource(R.mipmap.play_icon);
        }

        // Tapping the album art acts as a tap on the play icon, so both reach the same listener
        // with the same tags.
        holder.song_album_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.seekbar.performClick();
            }
        });


        // One activity listener serves every row, so the tags carry the row position, the song,
        // the cart box itself, and the play icon that name and strip taps refer to.
        holder.seekbar.setTag(R.string.key, position);
        holder.seekbar.setTag(R.string.data, movies);
        holder.addtocart.setTag(R.string.data, movies);
        holder.addtocart.setTag(R.string.addtocart_id, holder.addtocart);
         holder.songname.setTag(R.string.key, position);
        holder.songname.setTag(R.string.data, movies);
        holder.songname.setTag(R.string.seekbar_id, holder.seekbar);
        holder.slider_transparent.setTag(R.string.key, position);
        holder.slider_transparent.setTag(R.string.data, movies);
        holder.slider_transparent.setTag(R.string.seekbar_id, holder.seekbar);

    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (arrayCategoryList != null)
            return arrayCategoryList.size();
        else
            return 0;
    }

    // Create the viewholder class
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView songname, artistName,song_price;
        private CheckBox addtocart;
        private ImageView seekbar;
        private  LinearLayout opacityFilter;
        private ImageView song_album_image;
        private LinearLayout slider_transparent;

        public ViewHolder(View itemView) {
            super(itemView);
            songname = (TextView) itemView.findViewById(R.id.mp3hindi_songlist_songname);
            song_price = (TextView) itemView.findViewById(R.id.song_price);

            artistName = (TextView) itemView.findViewById(R.id.mp3hindi_songlist_moviename);
            addtocart = (CheckBox) itemView.findViewById(R.id.addtocart);
            seekbar = (ImageView) itemView.findViewById(R.id.playIcon);
            opacityFilter = (LinearLayout) itemView.findViewById(R.id.opacityFilter);
            song_album_image = (ImageView) itemView.findViewById(R.id.song_album_image);
            slider_transparent = (LinearLayout) itemView.findViewById(R.id.slider_transparent);


        }
    }

    // To get data from SP
    private String getFromPrefs(String strKey) {
        // Missing keys read as an empty string, so the id comparisons never receive a null from
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        String StrResult = prefs.getString(strKey, "");
        return StrResult;
    }

    private AppConfigDataPojo getAppConfigJson() {
        SharedPreferences settings = context.getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        String jsonString = settings.getString("AppConfigObject", "");
        Gson gson = new Gson();
        AppConfigDataPojo json = gson.fromJson(jsonString, AppConfigDataPojo.class);
        if (json != null) {
            return json;
        } else {
            return null;
        }

    }

    /**
     * Routes taps on the play icon, cart box, song name and strip to the activity; used for rows
     * that are not playing and for the playing row while IS_PLAYING holds.
     */
    private void setClick(GlobalSearchAlbumDetailAdapter.ViewHolder holder)
    {
        holder.seekbar.setOnClickListener((GlobalSearchAlbumDetail) context);
        holder.addtocart.setOnClickListener((GlobalSearchAlbumDetail) context);
        holder.songname.setOnClickListener((GlobalSearchAlbumDetail) context);
        holder.slider_transparent.setOnClickListener((GlobalSearchAlbumDetail) context);
    }
}
