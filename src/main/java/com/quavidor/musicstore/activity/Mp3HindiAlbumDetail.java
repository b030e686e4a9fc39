/*
 * Shows one Hindi MP3 album: it fetches the album's details and then fills a header with cover
 * art, a blurred banner, the album name, the director and MP3/HD prices, and lists the songs in a
 * RecyclerView. The fetch goes through the Retrofit client, or through the GetAlbumSongs
 * background task when the activity is opened with a notification or home URL. Both paths write
 * the same fields (prices, album id, song list, cover URL, c_type), which the buy toggle, the cart
 * buttons and playback read later. c_type chooses between buying the whole album or single songs.
 * Song and cart taps come back through onClick, and playMP3Song clears the playing flag on every
 * listed song before marking the tapped one and handing off to the base activity's player.
 */
package com.quavidor.musicstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumDetailAdapter;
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

/*
 * This activity show the mp3, Hindi Album Details ,
 * Getting the data from the server and shown the AlbumDetails
 * with the Banner,AlbumName, DirectorName.
 *
 */

@SuppressWarnings("rawtypes")
public class Mp3HindiAlbumDetail extends BaseActivity implements
        View.OnClickListener, NotifyAdapterInterface {

    /**
     * Gets a new Mp3HindiAlbumDetailAdapter after each successful load and each buy-mode toggle;
     * it is not given one in onCreate.
     */
    private RecyclerView mRecyclerView;
    /**
     * Stays null until a song list has loaded, which is why notifyAdapter checks it first.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageView bannerImage, albumImage;
    private TextView albumName, directorName, album_price;
    /**
     * price, price_hd and currency are only overwritten when the response carries a non-null
     * value, so a reload keeps earlier values for missing fields.
     */
    private String album_id, cart_album, album_name, price, price_hd, currency;
    /**
     * Purchase mode, compared against the config's ALBUM and SONG codes. It starts from the c_type
     * extra (default 1), can be forced to SONG for short albums, and is flipped by the toggle
     * link.
     */
    private int c_type;
    /**
     * Song list from the last successful load. The toggle reuses it to rebuild the adapter, and
     * playMP3Song walks it to clear the playing flags.
     */
    private ArrayList<MP3HindiSongListPojo> arrdata;
    /**
     * A third of the screen height in pixels, used to size the header, banner, opacity filter and
     * cover position.
     */
    private int height;
    private QuavidorDialogs dialog;
    private Activity ctx = this;
    /**
     * Holds the downloaded banner bitmap before it is squashed and blurred.
     */
    private Bitmap largeIcon;
    /**
     * URL for GetAlbumSongs; it must be set before that task is executed.
     */
    private String asyncTaskUrl;
    private TextView add_album_to_cart, to_buy_text, change_album_song_text;
    private LinearLayout add_album_layout, ll_change_album_to_song;
    private ConnectionDetector cd;
    /**
     * When this equals "geetmala", the album/song toggle link stays hidden on every code path.
     */
    private String from;
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view is the play icon of the last song tapped, so its icon can be reset when
     * another song is tapped.
     */
    private ImageView imageView, previous_view;
    private CircularSeekBar seekbar;
    /**
     * Cover image URL from the last load, passed to the adapter again when the buy mode is
     * toggled.
     */
    private String album_image;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3hindi_album_detail);
        // The toolbar shows the album name only when both cart_album and album_name extras are
        // present; otherwise it shows a fixed title.
        if (getIntent().getStringExtra("cart_album") != null && getIntent().getStringExtra("album_name") != null) {
            cart_album = getIntent().getStringExtra("cart_album");
            album_name = getIntent().getStringExtra("album_name");
            setDrawerAndToolbar(album_name);
        } else {
            setDrawerAndToolbar("Hindi Films");
        }
        dialog = new QuavidorDialogs(ctx);
        album_id = getIntent().getStringExtra("album_id");
        // The intent may preset the buy mode; if it is absent, c_type falls back to 1.
        c_type = getIntent().getIntExtra("c_type", 1);
        from = getIntent().getStringExtra("from");
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // For example, a 1920 px tall screen gives height 640: the header is 640 px, and the
        // banner and opacity filter below are 560 px.
        height = displaymetrics.heightPixels / 3;
        // Registers this activity in a shared static list kept in QuavidorConstants.
        QuavidorConstants.ACTIVITIES.add(ctx);
        mRecyclerView = findViewById(R.id.mp3hindi_albumdetails_recycler);
        album_price = findViewById(R.id.album_price);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(
                getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());
        RelativeLayout relative_image = findViewById(R.id.header_layout_albumdetail);
        // requestLayout is called before the height is changed in place, so the new height from
        // getLayoutParams takes effect on the next layout pass.
        relative_image.requestLayout();
        relative_image.getLayoutParams().height = height;
        LinearLayout opacityFilter = findViewById(R.id.opacityFilter);
        opacityFilter.requestLayout();
        opacityFilter.getLayoutParams().height = height - 80;
        change_album_song_text = findViewById(R.id.change_album_song_text);
        to_buy_text = findViewById(R.id.to_buy_text);
        change_album_song_text.setPaintFlags(change_album_song_text.getPaintFlags()
                | Paint.UNDERLINE_TEXT_FLAG);
        albumName = findViewById(R.id.mp3hindi_albumdetails_albumName);
        directorName = findViewById(R.id.mp3hindi_albumdetails_dirName);
        add_album_to_cart = findViewById(R.id.add_album_to_cart);
        ll_change_album_to_song = findViewById(R.id.ll_change_album_to_song);
        // Hides the album/song toggle link for the geetmala entry point. The response handlers
        // skip showing it again for the same source.
        if (from != null && from.equals("geetmala")) {
            ll_change_album_to_song.setVisibility(View.GONE);
        }
        add_album_layout = findViewById(R.id.add_album_layout);
        albumImage = findViewById(R.id.mp3hindi_albumdetails_albumImage);
        bannerImage = findViewById(R.id.mp3hindi_albumdetails_banner);
        bannerImage.requestLayout();
        bannerImage.getLayoutParams().height = height - 80;
        LinearLayout layout = findViewById(R.id.mp3hindi_albumdetails_albumImageLL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The cover block sits near the bottom of the header: its top margin is height minus the
        // album_detail integer resource, so it moves with the screen size.
        params.setMargins((int) getResources().getDimension(R.dimen.album_image_margin_left), height - getResources().getInteger(R.integer.album_detail), 0, 0);
        layout.setLayoutParams(params);
        // Chooses the fetch path. notification_url builds the album URL from the album_id extra,
        // home_url uses the given URL as is, and anything else uses the Retrofit call by album id.
        if (getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = QuavidorConstants.BASE_URL
                    + "album?album_id=" + getIntent().getStringExtra("album_id");
            new GetAlbumSongs().execute();
        } else if (getIntent().getStringExtra("home_url") != null) {
            asyncTaskUrl = getIntent().getStringExtra("home_url");
            new GetAlbumSongs().execute();
        } else {
            getAlbumSongs();
        }
        // This runs before any result arrives, because both fetch paths report back on the main
        // thread after onCreate returns. This empty list is later replaced by the loaded songs,
        // and until then the toggle and playback see no items.
        arrdata = new ArrayList<>();
        seekbar = findViewById(R.id.seek_bar);
        // Sets the first label: in album mode the link offers single songs, otherwise it offers
        // the whole album.
        if (c_type == getAppConfigJson().getC_type().getALBUM()) {
            to_buy_text.setText(getResources().getString(R.string.buy_songs));
        } else {
            to_buy_text.setText(getResources().getString(R.string.buy_album));
        }
        // Each tap flips c_type between ALBUM and SONG, swaps the label, shows or hides the
        // whole-album cart button, and rebuilds the adapter so every row picks up the new mode.
        change_album_song_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg) {
                if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                    to_buy_text.setText(getResources().getString(R.string.buy_album));
                    c_type = getAppConfigJson().getC_type().getSONG();
                    add_album_layout.setVisibility(View.INVISIBLE);
                } else {
                    to_buy_text.setText(getResources().getString(R.string.buy_songs));
                    c_type = getAppConfigJson().getC_type().getALBUM();
                    add_album_layout.setVisibility(View.VISIBLE);
                }

                // A fresh adapter is built instead of changing the current one, because the mode
                // is passed only through the constructor.
                mAdapter = new Mp3HindiAlbumDetailAdapter(
                        ctx, arrdata, "mp3_album", c_type, album_image);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /*
         * Getting the album songs from the server in json and show in recyclerview
         *
         */

    private void getAlbumSongs() {
        // When offline, this shows the internet-failure dialog and makes no request.
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs
                    .showLoading(Mp3HindiAlbumDetail.this);
            // The loader cannot be dismissed by tapping outside it; it closes only when the
            // request finishes or fails.
            d.setCanceledOnTouchOutside(false);
            RestClient.get().getMp3HindiAlbumDetails(album_id, new Callback<Mp3HindiAlbumDetailPojo>() {
                @SuppressLint("SetTextI18n")
                @Override
                public void success(final Mp3HindiAlbumDetailPojo basePojo, Response response) {
                    // A null body and a false status are handled apart: the first shows the
                    // generic server error from app config, the second shows the error text sent
                    // by the server.
                    if (basePojo != null) {
                        if (basePojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            if (basePojo.getData().getCurrency() != null) {
                                currency = basePojo.getData().getCurrency();
                            }
                            if (basePojo.getData().getPrice() != null) {
                                price = basePojo.getData().getPrice();
                            }
                            if (basePojo.getData().getPrice_hd() != null) {
                                price_hd = basePojo.getData().getPrice_hd();
                            }
                            // The literal "Rs." is swapped for the R.string.Rs resource; any other
                            // currency is printed as it comes. For example, USD with prices 10 and
                            // 15 gives "MP3 USD 10  |  HD USD 15".
                            if ("Rs.".equals(currency)) {
                                album_price.setText("MP3 " + getResources().getString(R.string.Rs) + " " + price + "  |  HD " + getResources().getString(R.string.Rs) + " " + price_hd);
                            } else {
                                album_price.setText("MP3 " + currency + " " + price + "  |  HD " + currency + " " + price_hd);
                            }
                            setImageInLayout(ctx, (int) getResources().getDimension(R.dimen.album_detail_image), (int) getResources().getDimension(R.dimen.album_detail_image), basePojo.getData().getAlbum_img(), albumImage);
                            albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            // The click listener captures basePojo, so it opens the cover from
                            // this response even after a later reload.
                            albumImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setAlbumImageClick(basePojo.getData().getAlbum_img());
                                }
                            });
                            // Loads the banner off the main thread from the cover URL. The
                            // anonymous subclass's onPostExecute then runs on the main thread and
                            // may touch bannerImage.
                            new GetBitmapTask() {
                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    try {
                                        // This runs once GetBitmapTask has finished. A failed fetch
                                        // gives a null bitmap, which ends up in the catch below and
                                        // leaves the banner unchanged.
                                        largeIcon = bitmap;
                                        // Only the height is scaled. A 600x600 cover gives scale1
                                        // 1 and scale2 80/600, about 0.133, so the 600x80 result
                                        // is passed with 100 to the blur helper.
                                        int bounding = largeIcon.getWidth();
                                        int bounding1 = largeIcon.getHeight();
                                        float scale1 = (float) largeIcon.getWidth() / (float) bounding;
                                        float scale2 = (float) 80 / bounding1;
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scale1, scale2);
                                        Bitmap resize_bitmap = Bitmap.createBitmap(
                                                largeIcon, 0, 0,
                                                bounding, bounding1, matrix, true);
                                        bannerImage.setImageBitmap(createBitmap_ScriptIntrinsicBlur(resize_bitmap, 100));
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }.execute(basePojo.getData().getAlbum_img());
                            // The whole-album cart button is shown only in album mode; it may be
                            // hidden again below if the album is short.
                            if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                                add_album_layout.setVisibility(View.VISIBLE);
                            }
                            // c_type is read when the button is tapped, not when the listener is
                            // set, so a later toggle changes the mode sent to the cart menu.
                            add_album_to_cart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    setupQuickActionAlbum(basePojo.getData().getAlbum_id(), c_type, basePojo.getData().getCurrency(), basePojo.getData().getPrice(), basePojo.getData().getPrice_hd()).show(add_album_to_cart);
                                }
                            });

                            String text = getResources().getString(R.string.add_album) + " ";
                            add_album_to_cart.setText(text);
                            albumName.setText(basePojo.getData().getAlbum_name());
                            directorName.setText("Album by " + basePojo.getData().getMusic_director());
                            // Both song_count and the list are checked. If either is empty, no
                            // adapter is set, and arrdata stays the empty list from onCreate.
                            if (basePojo.getData().getSong_count() > 0) {
                                if (basePojo.getData().getList() != null && basePojo.getData().getList().size() > 0) {
                                    // Albums with at most SONG_LIMIT songs are sold only per song:
                                    // c_type is forced to SONG and both the album cart button and
                                    // the toggle are hidden. Longer albums show the toggle unless
                                    // the source is geetmala.
                                    if (basePojo.getData().getList().size() <= QuavidorConstants.SONG_LIMIT) {
                                        c_type = getAppConfigJson().getC_type().getSONG();
                                        add_album_layout.setVisibility(View.INVISIBLE);
                                        ll_change_album_to_song.setVisibility(View.GONE);
                                    } else {
                                        if (!(from != null && from.equals("geetmala"))) {
                                            ll_change_album_to_song.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // The adapter is built after the SONG_LIMIT check, so it gets
                                    // the final c_type.
                                    mAdapter = new Mp3HindiAlbumDetailAdapter(
                                            ctx, basePojo.getData().getList(),
                                            "mp3_album", c_type, basePojo.getData().getAlbum_img());
                                    mRecyclerView.setAdapter(mAdapter);
                                    arrdata = basePojo.getData().getList();
                                    album_image = basePojo.getData().getAlbum_img();
                                }
                            }
                        } else {
                            dialog.displayCommonDialog(basePojo
                                    .getError());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    // The loader is dismissed only while the activity is still alive, since its
                    // window is gone once the activity is finishing.
                    if (ctx != null && !ctx.isFinishing()) {
                        d.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    d.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
                    getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    @Override
    public void onClick(View v) {
        // The three play cases differ only in where the play icon comes from: the name and slider
        // views carry it as a tag, and the play icon is the clicked view itself.
        switch (v.getId()) {
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.slider_transparent:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;
            case R.id.addtocart:
                // The adapter must have tagged the cart view with its song data and checkbox; the
                // checkbox is the anchor for the quick-action popup, which uses the current
                // c_type.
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
        // Can be called before any list has loaded, when mAdapter is still null.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /*
    * This method will play the song in the miniplayer and also change play icon in the seekerbar  and in the imageView
    * */
    private void playMP3Song(ImageView imageView, View v) {
        // The tapped view must carry its list position and song data as tags.
        int position = (int) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
        // Writes this album's id, currency and prices into shared static fields, where other
        // screens can read them for the playing song.
        QuavidorConstants.PLAYING_SONG_ALBUM_ID = album_id;
        QuavidorConstants.PLAYING_SONG_CURRENCY = currency;
        QuavidorConstants.PLAYING_SONG_PRICE = price;
        QuavidorConstants.PLAYING_SONG_PRICE_HD = price_hd;
        // Resets the previous song's icon before handling the new tap. Since ctx is this activity,
        // the cast calls this class's notifyAdapter.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            ((NotifyAdapterInterface) ctx).notifyAdapter();
        }
        // Tapping the song that is playing pauses it and clears its flag. Tapping any other song
        // first clears the flag on every item in arrdata, so the new song is the only one marked.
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
        // Remembered so the next tap on another song can reset this icon.
        previous_view = imageView;
        // Playback is handed to the base activity with the new mode, the song's ISRC and id, and
        // its position, after the icons and flags have been updated.
        playPauseButtonClickListener(c_type, imageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
    }

    /*
      *
      * Background Async task - This yet to get data from server using HTTP API call
      * */
    private class GetAlbumSongs extends AsyncTask<Void, Void, Void> {
        /**
         * The loader is shown only when connected at start, so d may be null; both dismiss sites
         * check it.
         */
        ProgressDialog d;
        Mp3HindiAlbumDetailPojo basePojo;

        /**
         * When offline, the internet-failure dialog is shown but the task still runs.
         * onPostExecute checks the connection again and shows nothing more if it is still down.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs
                        .showLoading(Mp3HindiAlbumDetail.this);
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
                        getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A task cancelled before it starts skips the download, and basePojo stays null.
            if (isCancelled()) {
                return null;
            }
            String jsonStr = getAsyncTaskData(asyncTaskUrl);
            Gson gson = new Gson();
            // Gson returns null for a null string, which leads to the server-error dialog in
            // onPostExecute.
            basePojo = gson.fromJson(jsonStr, Mp3HindiAlbumDetailPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the loader if the task is cancelled, since onPostExecute does not run then.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The loader is closed first, whatever the result, so an error dialog is never hidden
            // behind it.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // When the connection has dropped by the time the task finishes, the result is ignored
            // with no further dialog.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        // album_id is replaced by the id in the response, so cart and playback use
                        // the album that was loaded and not only the intent extra.
                        album_id = basePojo.getData().getAlbum_id();
                        setImageInLayout(ctx, (int) getResources().getDimension(R.dimen.album_detail_image), (int) getResources().getDimension(R.dimen.album_detail_image), basePojo.getData().getAlbum_img(), albumImage);
                        albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        albumImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setAlbumImageClick(basePojo.getData().getAlbum_img());
                            }
                        });
                        if (basePojo.getData().getPrice() != null) {
                            price = basePojo.getData().getPrice();
                        }
                        if (basePojo.getData().getPrice_hd() != null) {
                            price_hd = basePojo.getData().getPrice_hd();
                        }
                        // Unlike the Retrofit path, the currency is read straight from the
                        // response here and is not saved in the currency field.
                        if ("Rs.".equals(basePojo.getData().getCurrency())) {
                            album_price.setText("MP3 " + getResources().getString(R.string.Rs) + " " + price + "  |  HD " + getResources().getString(R.string.Rs) + " " + price_hd);
                        } else {
                            album_price.setText("MP3 " + basePojo.getData().getCurrency() + " " + price + "  |  HD " + basePojo.getData().getCurrency() + " " + price_hd);
                        }
                        new GetBitmapTask() {
                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                try {
                                    // The same banner pipeline as the Retrofit path: once the
                                    // bitmap has loaded, keep the width (scale factor 1), squash
                                    // the height to 80 px, then blur. Any exception leaves the
                                    // banner unchanged.
                                    largeIcon = bitmap;
                                    int bounding = largeIcon.getWidth();
                                    int bounding1 = largeIcon.getHeight();
                                    float scale1 = (float) largeIcon.getWidth() / (float) bounding;
                                    // Here a 1200x800 image gives scale2 of 80/800, which is 0.1,
                                    // and a 1200x80 bitmap for the blur.
                                    float scale2 = (float) 80 / bounding1;
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(scale1, scale2);
                                    Bitmap resize_bitmap1 = Bitmap.createBitmap(
                                            largeIcon, 0, 0,
                                            bounding, bounding1, matrix, true);

                                    bannerImage.setImageBitmap(createBitmap_ScriptIntrinsicBlur(resize_bitmap1, 100));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }.execute(basePojo.getData().getAlbum_img());
                        // The same rules as the Retrofit path follow: the album button shows in
                        // album mode, the cart listener reads c_type when tapped, and the
                        // SONG_LIMIT check sets the final mode before the adapter is built.
                        if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                            add_album_layout.setVisibility(View.VISIBLE);
                        }
                        add_album_to_cart.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setupQuickActionAlbum(basePojo.getData().getAlbum_id(), c_type, basePojo.getData().getCurrency(), basePojo.getData().getPrice(), basePojo.getData().getPrice_hd()).show(add_album_to_cart);
                            }
                        });
                        albumName.setText(basePojo.getData().getAlbum_name());
                        directorName.setText("Album by " + basePojo.getData().getMusic_director());
                        add_album_to_cart.setText(getResources().getString(R.string.add_album));
                        if (basePojo.getData().getSong_count() > 0) {
                            if (basePojo.getData().getList() != null && basePojo.getData().getList().size() > 0) {
                                // For short albums, c_type is set to SONG before the adapter is
                                // built, so the rows sell single songs only.
                                if (basePojo.getData().getList().size() <= QuavidorConstants.SONG_LIMIT) {
                                    c_type = getAppConfigJson().getC_type().getSONG();
                                    add_album_layout.setVisibility(View.INVISIBLE);
                                    ll_change_album_to_song.setVisibility(View.GONE);
                                } else {
                                    if (!(from != null && from.equals("geetmala"))) {
                                        ll_change_album_to_song.setVisibility(View.VISIBLE);
                                    }
                                }
                                mAdapter = new Mp3HindiAlbumDetailAdapter(
                                        ctx, basePojo.getData()
                                        .getList(), "mp3_album", c_type, basePojo.getData().getAlbum_img());
                                mRecyclerView.setAdapter(mAdapter);
                                // arrdata and album_image are saved so the toggle and playback
                                // work on the list that is shown.
                                arrdata = basePojo.getData().getList();
                                album_image = basePojo.getData().getAlbum_img();
                            }
                        }
                    } else {
                        dialog.displayCommonDialog(basePojo
                                .getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }
}
