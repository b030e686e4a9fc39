/*
 * Shows one album's details and songs, loaded by the album id passed in the intent, and plays
 * songs and adds them to the cart from that list. onCreate sizes the header to a third of the
 * screen and then starts getAlbumSongs. When the response arrives, it fills the prices, the cover,
 * a blurred banner and the song adapter, and stores the list in arrdata and the cover URL in
 * album_image. The c_type field switches between album and song mode; the toggle link and the
 * song-count check both change it, and the adapter is rebuilt with it. playMP3Song marks one row
 * as playing in arrdata and hands playback to the inherited playPauseButtonClickListener.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.GlobalSearchAlbumDetailAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumDetailPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GlobalSearchAlbumDetail extends BaseActivity implements View.OnClickListener,NotifyAdapterInterface {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * height ends up as one third of the screen height in pixels; c_type holds either the album or
     * the song type from the app config and is read by the adapter and the cart actions.
     */
    private int height, c_type;
    private ImageView imageView,previous_view;
    private ConnectionDetector cd;
    private String album_id;
    private String album_image;
    private LinearLayout add_album_layout;
    private Activity ctx = this;
    private QuavidorDialogs dialog;
    private CircularSeekBar seekbar;
    /**
     * The row that was clicked last; its is_playing flag is flipped on each click.
     */
    private MP3HindiSongListPojo data_playing;
    private ImageView bannerImage;
    private ImageView albumImage;
    private TextView directorName,change_album_song_text;
    private LinearLayout ll_change_album_to_song;
    private String currency;
    private String price;
    private String price_hd;
    private Bitmap largeIcon;
    private TextView albumName, add_album_to_cart, album_price, to_buy_text;
    /**
     * Filled once the album response arrives, and shared with the toggle listener and playMP3Song.
     */
    private ArrayList<MP3HindiSongListPojo> arrdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3hindi_album_detail);
        // The "from" extra becomes the argument for the toolbar setup, and the search list passes
        // the album name in it.
        setDrawerAndToolbar(getIntent().getStringExtra("from"));
        QuavidorConstants.ACTIVITIES.add(this);
        dialog = new QuavidorDialogs(ctx);
        album_id = getIntent().getStringExtra("album_id");
        // The screen starts in album mode; the response or the toggle link may switch it to song
        // mode later.
        c_type = getAppConfigJson().getC_type().getALBUM();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        // For example, a 1920-pixel-high screen gives a header of 640 pixels.
        height = height / 3;
        mRecyclerView = (RecyclerView) findViewById(R.id.mp3hindi_albumdetails_recycler);
        mRecyclerView.setHasFixedSize(true);
        album_price = findViewById(R.id.album_price);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        mRecyclerView.setLayoutManager((LinearLayoutManager) mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());
        RelativeLayout header_layout = (RelativeLayout) findViewById(R.id.header_layout_albumdetail);
        header_layout.requestLayout();
        header_layout.getLayoutParams().height = height;
        LinearLayout opacityFilter = (LinearLayout) findViewById(R.id.opacityFilter);
        opacityFilter.requestLayout();
        // The dark filter and the banner below are 80 pixels shorter than the header: 560 pixels
        // in the example above.
        opacityFilter.getLayoutParams().height = height - 80;
        albumName = (TextView) findViewById(R.id.mp3hindi_albumdetails_albumName);
        directorName = (TextView) findViewById(R.id.mp3hindi_albumdetails_dirName);
        add_album_to_cart = (TextView) findViewById(R.id.add_album_to_cart);
        ll_change_album_to_song = (LinearLayout) findViewById(R.id.ll_change_album_to_song);
        add_album_layout = (LinearLayout) findViewById(R.id.add_album_layout);
        albumImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_albumImage);
        bannerImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_banner);
        bannerImage.requestLayout();
        bannerImage.getLayoutParams().height = height - 80;

        LinearLayout album_img_icon = (LinearLayout) findViewById(R.id.mp3hindi_albumdetails_albumImageLL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The cover's top margin is the header height minus the album_detail integer resource, so
        // the cover sits relative to the bottom of the header.
        layoutParams.setMargins((int) getResources().getDimension(R.dimen
                .album_image_margin_left), (height - getResources().getInteger(R.integer.album_detail)), 0, 0);
        album_img_icon.setLayoutParams(layoutParams);
        // The request is asynchronous and its callback only runs later, so the views looked up
        // after this call are ready when it runs.
        getAlbumSongs();
        seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);

        change_album_song_text = (TextView) findViewById(R.id.change_album_song_text);
        to_buy_text  = (TextView) findViewById(R.id.to_buy_text);
        change_album_song_text.setPaintFlags(change_album_song_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Right after onCreate sets album mode, the label offers to buy songs instead.
        if (c_type == getAppConfigJson().getC_type().getALBUM()){
            to_buy_text.setText(getResources().getString(R.string.buy_songs));
        }else{
            to_buy_text.setText(getResources().getString(R.string.buy_album));
        }
        // Switches between album and song mode. The label always names the other mode, and the
        // add-album bar is shown only in album mode. The adapter is rebuilt from arrdata and
        // album_image because it takes c_type in its constructor.
        change_album_song_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                    to_buy_text.setText(getResources().getString(R.string.buy_album));
                    c_type = getAppConfigJson().getC_type().getSONG();
                    add_album_layout.setVisibility(View.INVISIBLE);
                } else {
                    to_buy_text.setText(getResources().getString(R.string.buy_songs));
                    c_type = getAppConfigJson().getC_type().getALBUM();
                    add_album_layout.setVisibility(View.VISIBLE);
                }
                mAdapter = new GlobalSearchAlbumDetailAdapter(ctx, arrdata, c_type, album_image);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getAlbumSongs() {
        if (cd.isConnectingToInternet()) {

            // Touching outside the progress dialog does not dismiss it, so it stays up until the
            // callback closes it.
            final ProgressDialog d = QuavidorDialogs.showLoading(GlobalSearchAlbumDetail.this);
            d.setCanceledOnTouchOutside(false);
            RestClient.get().getMp3HindiAlbumDetails(album_id, new Callback<Mp3HindiAlbumDetailPojo>() {
                @Override
                public void success(final Mp3HindiAlbumDetailPojo basePojo, Response response) {
                    if (null != basePojo) {
                        if (basePojo.getStatus()) {
                            checkCommonURL(response.getUrl());

                            // Each price field is overwritten only when the response carries a
                            // value, so a missing one keeps its earlier value.
                            if (basePojo.getData().getCurrency() != null) {
                                currency = basePojo.getData().getCurrency();
                            }

                            if (basePojo.getData().getPrice() != null) {
                                price = basePojo.getData().getPrice();
                            }

                            if (basePojo.getData().getPrice_hd() != null) {
                                price_hd = basePojo.getData().getPrice_hd();
                            }

                            // Only the literal "Rs." is replaced by the localized rupee string.
                            // Any other currency is printed as sent: for "USD", price "10" and HD
                            // price "15", the label reads "MP3 USD 10  |  HD USD 15".
                            if ("Rs.".equals(basePojo.getData().getCurrency())) {
                                album_price.setText("MP3 " + getResources().getString(R.string.Rs) + " " + price + "  |  HD " + getResources().getString(R.string.Rs) + " " + price_hd);
                            } else {
                                album_price.setText("MP3 " + basePojo.getData().getCurrency() + " " + price + "  |  HD " + basePojo.getData().getCurrency() + " " + price_hd);
                            }

                            setImageInLayout(ctx, (int) getResources().getDimension(R.dimen
                                    .album_detail_image), (int) getResources().getDimension(R.dimen
                                    .album_detail_image), basePojo.getData().getAlbum_img(),
                                    albumImage);
                            // FIT_XY stretches the image to the fixed square size requested just
                            // above.
                            albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            albumImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The callback captures the response, so a tap uses the image
                                    // URL from this response.
                                    setAlbumImageClick(
                                            basePojo.getData().getAlbum_img());
                                }
                            });
                            /***********Blur Images************/
                            new GetBitmapTask() {
                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    try {
                                        // scaleFactor divides the width by itself, so it is 1.
                                        // Only the height is squeezed to 80 pixels before the 100
                                        // value goes to the blur helper. If the bitmap fails to
                                        // load, the exception is caught and printed, and the
                                        // banner keeps its previous image.
                                        largeIcon = bitmap;
                                        int oldWidth = largeIcon.getWidth();
                                        int oldHeight = largeIcon.getHeight();
                                        float scaleFactor = (float) largeIcon.getWidth() / oldWidth;
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scaleFactor, (float) 80 / oldHeight);
                                        Bitmap resized = Bitmap.createBitmap(largeIcon, 0, 0, oldWidth, oldHeight, matrix, true);
                                        bannerImage.setImageBitmap(createBitmap_ScriptIntrinsicBlur(resized, (float) 100));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.execute(basePojo.getData().getAlbum_img());

                            add_album_layout.setVisibility(View.VISIBLE);
                            add_album_to_cart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The c_type value is read when the tap happens, so a later
                                    // switch made with the toggle link is used.
                                    setupQuickActionAlbum(basePojo.getData().getAlbum_id(), c_type, basePojo.getData().getCurrency(), basePojo.getData()
                                            .getPrice(), basePojo.getData().getPrice_hd()).show(add_album_to_cart);
                                }
                            });

                            albumName.setText(basePojo.getData().getAlbum_name());
                            directorName.setText("Album by " + basePojo.getData().getMusic_director());
                            add_album_to_cart.setText(getResources().getString(R.string.add_album));

                            // The list is rebuilt for each response. It holds the same song
                            // objects as the adapter's list, so playing flags set through arrdata
                            // show in the rows.
                            arrdata = new ArrayList<>();
                            if (basePojo.getData().getSong_count() > 0) {
                                if (basePojo.getData().getList() != null) {
                                    if (basePojo.getData().getList().size() > 0) {
                                        arrdata.addAll(basePojo.getData().getList());
                                        // Short albums (size at most SONG_LIMIT) are forced into
                                        // song mode, and both the add-album bar and the toggle are
                                        // hidden. Longer ones keep album mode and show the toggle.
                                        if (basePojo.getData().getList().size() <= QuavidorConstants.SONG_LIMIT) {
                                            c_type = getAppConfigJson().getC_type().getSONG();
                                            add_album_layout.setVisibility(View.GONE);
                                            ll_change_album_to_song.setVisibility(View.GONE);
                                        } else {
                                            ll_change_album_to_song.setVisibility(View.VISIBLE);
                                        }
                                        // The adapter gets the response list itself rather than
                                        // arrdata, and it gets the c_type just chosen.
                                        mAdapter = new GlobalSearchAlbumDetailAdapter(ctx, basePojo.getData().getList(), c_type, basePojo.getData().getAlbum_img());
                                        mRecyclerView.setAdapter(mAdapter);
                                        album_image = basePojo.getData().getAlbum_img();
                                    }
                                }
                            }
                        } else {
                            // A response whose status is false shows the server's own error text.
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }

                    // The dialog is dismissed only while the activity is still alive, since the
                    // response can arrive after the screen was closed.
                    if (ctx != null && !ctx.isFinishing()) {
                        d.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On a failed request, the loader is dismissed without the isFinishing check
                    // used in the success path.
                    d.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            // With no connection, nothing is requested and the list stays empty.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves every row control. The play target comes from the seekbar_id tag,
        // the song from the data tag and the position from the key tag.
        switch (v.getId()) {
            case R.id.slider_transparent:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.playIcon:
                imageView = (ImageView) v;
                // The play icon is itself the image to toggle, so it is used directly instead of
                // through a tag.
                playMP3Song(imageView, v);
                break;
            case R.id.addtocart:
                MP3HindiSongListPojo data_value_song = (MP3HindiSongListPojo) v.getTag(R.string.data);
                // A song without an id opens no cart menu. Otherwise the menu is anchored on the
                // checkbox stored in the row's tags and uses the current c_type.
                if (data_value_song.getSong_id() != null) {
                    CheckBox im = (CheckBox) v.getTag(R.string.addtocart_id);
                    setupQuickAction(data_value_song.getSong_id(), c_type).show(im);
                }
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        // This does nothing until the response has built an adapter.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void playMP3Song(ImageView imageView, View v) {
        int position = (int) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        // The album and price details of the song are copied into shared static fields for use
        // outside this screen.
        QuavidorConstants.PLAYING_SONG_ALBUM_ID = album_id;
        QuavidorConstants.PLAYING_SONG_CURRENCY = currency;
        QuavidorConstants.PLAYING_SONG_PRICE = price;
        QuavidorConstants.PLAYING_SONG_PRICE_HD = price_hd;
        // The icon of the previous row is reset to play before the new state is applied, so at
        // most one row shows pause.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        }
        // Tapping the song that is playing pauses it. Any other tap first clears the flag on every
        // song in arrdata and then marks this one, so exactly one song is flagged as playing. Both
        // branches clear the saved playing_song_type preference.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        } else {
            for (int i = 0; i < arrdata.size(); i++) {
                arrdata.get(i).setIs_playing(false);
            }
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            imageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        }
        seekbar.setVisibility(View.VISIBLE);
        // Kept so the next tap can reset this icon.
        previous_view = imageView;

        // The actual playback call runs after the icons and flags are updated, with the mode, the
        // song's isrc and id, and the row position.
        playPauseButtonClickListener(c_type, imageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
    }
}
