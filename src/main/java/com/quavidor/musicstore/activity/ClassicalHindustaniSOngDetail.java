package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.ClassHindArtistDetailAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistDetailsPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * An artiste's songs, with play and add to cart on every row (ClassHindArtistDetailAdapter in
 * "regional_art" mode). It is opened with an artist_id by the artiste lists and searches, with a
 * home_url by home banners and by the instrument and raaga rows of ClassicalHindustaniActivity (the
 * songs on that instrument or in that raaga), and with a content_id by an artist_details push.
 */
public class ClassicalHindustaniSOngDetail extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    private Activity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ArrayList<MP3HindiSongListPojo> arrdata;
    private TextView song_count;
    private String asyncTaskUrl;
    private int c_type;
    private MP3HindiSongListPojo data_playing;
    private ImageView imageView, previous_view;
    private CircularSeekBar seekbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_hindustani_song_detail);
        // A push carries no header.
        if (getIntent().getStringExtra("header") != null)
            setDrawerAndToolbar(getIntent().getStringExtra("header"));
        else
            setDrawerAndToolbar("Artiste Detail");
        QuavidorConstants.ACTIVITIES.add(ctx);

        // c_type falls back to 1 when the caller passes none.
        c_type = getIntent().getIntExtra("c_type", 1);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        song_count = findViewById(R.id.artist_detail_song_count);
        seekbar = findViewById(R.id.seek_bar);
        mRecyclerView = findViewById(R.id.artist_detail_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        arrdata = new ArrayList<>();

        // A push supplies only the artiste id (content_id), so the URL is built here, as
        // Mp3HindiAlbumDetail does for albums. A home banner supplies the whole URL.
        if (getIntent().getStringExtra("notification_url") != null)
            asyncTaskUrl = QuavidorConstants.BASE_URL + "artist?artist_id=" + getIntent().getStringExtra("content_id");
        else if (getIntent().getStringExtra("home_url") != null)
            asyncTaskUrl = getIntent().getStringExtra("home_url");
        else
            asyncTaskUrl = QuavidorConstants.BASE_URL + "artist?artist_id=" + getIntent().getStringExtra("artist_id");
        new GetArtistSongs().execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The song name and the transparent slider carry the row's play icon under
            // R.string.seekbar_id. The play icon itself is passed directly.
            case R.id.mp3hindi_songlist_songname:
            case R.id.slider_transparent:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;
            case R.id.addtocart:
                MP3HindiSongListPojo data = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox checkbox = (CheckBox) v.getTag(R.string.addtocart_id);
                setupQuickAction(data.getSong_id(), c_type).show(checkbox);
                break;
            default:
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        // mAdapter exists only after the songs have loaded.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void playMP3Song(ImageView imageView, View v) {
        // The row position and its song come from the R.string.key and R.string.data tags.
        int position = (int) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        // The previously tapped row goes back to the play icon before the new one is toggled.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }
        // Tapping the playing song stops it. Any other tap clears the flag on every row first, so
        // at most one song is marked as playing.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            notifyAdapter();
        } else {
            for (int i = 0; i < arrdata.size(); i++) {
                arrdata.get(i).setIs_playing(false);
            }
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            imageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            notifyAdapter();
        }
        seekbar.setVisibility(View.VISIBLE);
        previous_view = imageView;
        playPauseButtonClickListener(c_type, imageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
    }

    /**
     * Fetches the artiste's songs from asyncTaskUrl in one request.
     */
    private class GetArtistSongs extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        ClassHindArtistDetailsPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loader is only created when online, so d may be null.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(ctx);
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
                        getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            basePojo = new Gson().fromJson(getAsyncTaskData(asyncTaskUrl), ClassHindArtistDetailsPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (d != null) {
                if (d.isShowing()) {
                    d.dismiss();
                }
                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        song_count.setText(basePojo.getData().getCount() + " Songs");
                        if (basePojo.getData().getList() != null) {
                            // arrdata is the list the adapter shows, so playMP3Song clears the
                            // playing flags on the rows on screen.
                            arrdata = basePojo.getData().getList();
                            mAdapter = new ClassHindArtistDetailAdapter(ctx, arrdata, "regional_art");
                            mRecyclerView.setAdapter(mAdapter);
                        }
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }
}
