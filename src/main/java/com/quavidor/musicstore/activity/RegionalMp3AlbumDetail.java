/*
 * Loads one album from the server by its id and shows it: a price line, cover art, a blurred
 * banner and a song list whose rows call back into this activity to play songs or add them to the
 * cart. onCreate sizes the header from the screen height and reads the intent extras, then calls
 * getAlbumSongs. On success that callback fills the header, installs a Mp3HindiAlbumDetailAdapter
 * and keeps the song list in arrdata. The shared c_type field picks album or song purchase mode
 * for the toggle link, the cart actions and playback, and short albums are forced into song mode.
 * playMP3Song keeps at most one song in arrdata flagged as playing, copies the album pricing into
 * QuavidorConstants and passes the song to playPauseButtonClickListener.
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

/**
 * Clicks on views with the ids handled in onClick come here, and notifyAdapter redraws the current
 * list after play state changes.
 */
public class RegionalMp3AlbumDetail extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    /**
     * album_id comes from the intent, and album_image is set only after a successful load; the
     * toggle link passes album_image to every adapter it rebuilds.
     */
    private String album_id, album_image;
    /**
     * ctx is this activity, used as the Context and also cast to NotifyAdapterInterface in
     * playMP3Song.
     */
    private Activity ctx = this;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView albumName, directorName, add_album_to_cart, album_price, change_album_song_text,to_buy_text;
    private ImageView albumImage, bannerImage;
    private Bitmap largeIcon;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;
    private LinearLayout ll_change_album_to_song, add_album_layout;
    /**
     * arrdata starts empty and is replaced by the server list on success, so before that the
     * toggle builds an empty list and playMP3Song clears flags on nothing.
     */
    private ArrayList<MP3HindiSongListPojo> arrdata;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view is the play icon pressed last; the next press resets it to the play image.
     */
    private ImageView imageView, previous_view;
    /**
     * These stay null until a response supplies them, and a null field in a later response leaves
     * the earlier value in place.
     */
    private String currency, price, price_hd;
    /**
     * c_type is compared with the ALBUM and SONG values from getAppConfigJson().getC_type(), and
     * height is one third of the screen height in pixels.
     */
    private int c_type, height;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mp3hindi_album_detail);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // On a 1920 px tall screen height is 640, so the header gets 640 px and the banner and
        // opacity filter each get 560 px.
        height = displayMetrics.heightPixels / 3;

        // Without a c_type extra the mode starts as 1.
        c_type = getIntent().getIntExtra("c_type", 1);
        // The "from" extra picks the toolbar title; buy_album uses the language name when one is
        // given and "Ghazals & Sufi" when it is not.
        if (getIntent().getStringExtra("from").equals("regional")) {
            setDrawerAndToolbar(getIntent().getStringExtra("languagename"));
        }else if(getIntent().getStringExtra("from").equals("gajal_sufi")){
			setDrawerAndToolbar("Ghazals & Sufi");
		}else if(getIntent().getStringExtra("from").equals("buy_album")){
			String languageName = getIntent().getStringExtra("languagename");
			if (languageName != null){
				setDrawerAndToolbar(getIntent().getStringExtra("languagename"));
			}else{
				setDrawerAndToolbar("Ghazals & Sufi");
			}
		}else{
            setDrawerAndToolbar("");
        }

        dialog = new QuavidorDialogs(ctx);
        album_id = getIntent().getStringExtra("album_id");
        mRecyclerView = (RecyclerView) findViewById(R.id.mp3hindi_albumdetails_recycler);
        album_price = (TextView) findViewById(R.id.album_price);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());

        // The activity is added to the shared QuavidorConstants.ACTIVITIES list.
        QuavidorConstants.ACTIVITIES.add(ctx);
        RelativeLayout header_album_detail = (RelativeLayout) findViewById(R.id.header_layout_albumdetail);
        header_album_detail.requestLayout();
        // The height is written into the existing layout params, so it is applied by the layout
        // pass that requestLayout schedules.
        header_album_detail.getLayoutParams().height = height;

        LinearLayout opacity = (LinearLayout) findViewById(R.id.opacityFilter);
        opacity.requestLayout();
        // The filter is 80 px shorter than the header, the same height given to the banner below.
        opacity.getLayoutParams().height = height - 80;

        albumName = (TextView) findViewById(R.id.mp3hindi_albumdetails_albumName);
        directorName = (TextView) findViewById(R.id.mp3hindi_albumdetails_dirName);
        add_album_to_cart = (TextView) findViewById(R.id.add_album_to_cart);
        ll_change_album_to_song = (LinearLayout) findViewById(R.id.ll_change_album_to_song);
        add_album_layout = (LinearLayout) findViewById(R.id.add_album_layout);

        albumImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_albumImage);
        bannerImage = (ImageView) findViewById(R.id.mp3hindi_albumdetails_banner);
        bannerImage.requestLayout();
        bannerImage.getLayoutParams().height = height - 80;

        LinearLayout albumImageLL = (LinearLayout) findViewById(R.id.mp3hindi_albumdetails_albumImageLL);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin is height minus the R.integer.album_detail value, so with height 640 it
        // is 640 minus that integer; this keeps the cover near the bottom of the header on every
        // screen size.
        rparams.setMargins((int) getResources().getDimension(R.dimen.album_image_margin_left), height - getResources().getInteger(R.integer.album_detail), 0, 0);
        albumImageLL.setLayoutParams(rparams);


        // arrdata is created before the request so the toggle and play handlers never see null
        // while the album is still loading.
        arrdata = new ArrayList<MP3HindiSongListPojo>();
        getAlbumSongs();

        seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);


        change_album_song_text = (TextView) findViewById(R.id.change_album_song_text);
        to_buy_text = (TextView) findViewById(R.id.to_buy_text);

        // OR-ing in the underline flag keeps the paint flags the view already has.
        change_album_song_text.setPaintFlags(change_album_song_text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The label names the mode that the link switches to, so album mode shows the buy-songs
        // text.
        if (c_type == getAppConfigJson().getC_type().getALBUM()) {
            to_buy_text.setText(getResources().getString(R.string.buy_songs));
        } else {
            to_buy_text.setText(getResources().getString(R.string.buy_album));
        }

        change_album_song_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Each tap flips c_type between ALBUM and SONG and shows or hides the album cart
                // row; INVISIBLE keeps the row's space so the layout does not jump.
                if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                    to_buy_text.setText(getResources().getString(R.string.buy_album));
                    c_type = getAppConfigJson().getC_type().getSONG();
                    add_album_layout.setVisibility(View.INVISIBLE);
                } else {
                    to_buy_text.setText(getResources().getString(R.string.buy_songs));
                    c_type = getAppConfigJson().getC_type().getALBUM();
                    add_album_layout.setVisibility(View.VISIBLE);
                }
                // A new adapter is built from arrdata and album_image so that every row redraws in
                // the new purchase mode.
                mAdapter = new Mp3HindiAlbumDetailAdapter(ctx, arrdata, "mp3_regional", c_type, album_image);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * When there is a connection, this shows a loading dialog that an outside touch cannot close
     * and requests the album details. Offline, no request is made and only the internet-failure
     * dialog appears.
     */
    private void getAlbumSongs() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog pd = QuavidorDialogs.showLoading(RegionalMp3AlbumDetail.this);
            pd.setCanceledOnTouchOutside(false);
            RestClient.get().getMp3HindiAlbumDetails(album_id, new Callback<Mp3HindiAlbumDetailPojo>() {
                @Override
                public void success(final Mp3HindiAlbumDetailPojo result, Response response) {
                    if (result != null) {
                        if (result.getStatus()) {
                            checkCommonURL(response.getUrl());

                            // Only non-null fields overwrite the stored currency and prices.
                            if (result.getData().getCurrency() != null) {
                                currency = result.getData().getCurrency();
                            }
                            if (result.getData().getPrice() != null) {
                                price = result.getData().getPrice();
                            }
                            if (result.getData().getPrice_hd() != null) {
                                price_hd = result.getData().getPrice_hd();
                            }

                            // Only the exact currency "Rs." is replaced with the R.string.Rs text.
                            // Currency "USD" with prices "0.99" and "1.49" gives "MP3 USD 0.99  |
                            // HD USD 1.49".
                            if ("Rs.".equals(result.getData().getCurrency())) {
                                album_price.setText("MP3 " + getResources().getString(R.string.Rs) + " " + price + "  |  HD " + getResources().getString(R.string.Rs) + " " + price_hd);
                            } else {
                                album_price.setText("MP3 " + result.getData().getCurrency() + " " + price + "  |  HD " + result.getData().getCurrency() + " " + price_hd);
                            }

                            // The cover is loaded as a square with both sides set from the
                            // album_detail_image dimension.
                            setImageInLayout(ctx, (int) getResources().getDimension(R.dimen.album_detail_image),
                                    (int) getResources().getDimension(R.dimen.album_detail_image), result.getData().getAlbum_img(), albumImage);

                            albumImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            albumImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Tapping the cover passes the album image URL to
                                    // setAlbumImageClick.
                                    setAlbumImageClick(result.getData().getAlbum_img());
                                }
                            });
                            // GetBitmapTask is given the same image URL to fetch the bitmap used
                            // for the banner.
                            new GetBitmapTask() {
                                @Override
                                protected void onPostExecute(Bitmap bitmap) {
                                    try {
                                        // This runs once the artwork download finishes. Any failure
                                        // here, including a null bitmap, is caught and leaves the
                                        // banner without an image.
                                        largeIcon = bitmap;
                                        int width = largeIcon.getWidth();
                                        int height = largeIcon.getHeight();

                                        // scale the album art down to an 80px high strip for the
                                        // blurred banner
                                        float newheight = 80;
                                        // scalex is always 1 because the width is divided by
                                        // itself, so only the height shrinks: a 600x600 cover gets
                                        // scaley 80/600, about 0.133, and becomes roughly 600x80.
                                        float scalex = ((float) largeIcon.getWidth()) / width;
                                        float scaley = newheight / height;

                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scalex, scaley);
                                        Bitmap resizedBitmap = Bitmap.createBitmap(largeIcon, 0, 0, width, height, matrix, true);

                                        float blurRadius;
                                        // A radius of 100 is passed to
                                        // createBitmap_ScriptIntrinsicBlur with the resized strip.
                                        blurRadius = 100;
                                        bannerImage.setImageBitmap(createBitmap_ScriptIntrinsicBlur(resizedBitmap, blurRadius));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.execute(result.getData().getAlbum_img());

                            albumName.setText(result.getData().getAlbum_name());
                            directorName.setText("Album by " + result.getData().getMusic_director());


                            // The album cart row is made visible only in album mode; otherwise it
                            // keeps the visibility set in the layout.
                            if (c_type == getAppConfigJson().getC_type().getALBUM()) {
                                add_album_layout.setVisibility(View.VISIBLE);
                            }
                            add_album_to_cart.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // c_type is read when the button is clicked, so a later toggle
                                    // changes the quick action, while currency and prices are
                                    // taken from this response and not from the stored fields.
                                    setupQuickActionAlbum(result.getData().getAlbum_id(), c_type, result.getData().getCurrency(), result.getData().getPrice(), result.getData().getPrice_hd())
                                            .show(add_album_to_cart);
                                }
                            });

                            add_album_to_cart.setText(getResources().getString(R.string.add_album));
                            // An album with at most SONG_LIMIT songs is forced into song mode, and
                            // both the album row and the toggle are set to GONE so they take no
                            // space.
                            if (result.getData().getList().size() <= QuavidorConstants.SONG_LIMIT) {
                                c_type = getAppConfigJson().getC_type().getSONG();
                                add_album_layout.setVisibility(View.GONE);
                                ll_change_album_to_song.setVisibility(View.GONE);
                            } else {
                                ll_change_album_to_song.setVisibility(View.VISIBLE);
                            }
                            // The adapter and arrdata hold the same list, so the flags that
                            // playMP3Song sets on arrdata show up in the rows the adapter draws.
                            mAdapter = new Mp3HindiAlbumDetailAdapter(ctx, result.getData().getList(), "mp3_regional", c_type, result.getData().getAlbum_img());
                            mRecyclerView.setAdapter(mAdapter);
                            arrdata = result.getData().getList();
                            album_image = result.getData().getAlbum_img();

                        } else {
                            // When status is false, the error text from the response is shown
                            // instead of any album data.
                            dialog.displayCommonDialog(result.getError());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    // The loading dialog is dismissed on every success path. A failure dismisses it
                    // and shows the server error.
                    pd.dismiss();
                }

                @Override
                public void failure(RetrofitError arg0) {
                    // The loading dialog is dismissed before the server-error dialog appears.
                    pd.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            // A newline is added after the configured internet-failure message.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }


    @Override
    public void onClick(View v) {
        // Every play branch needs the clicked view to carry the key and data tags; the play icon
        // is its own ImageView, while the slider and the song name carry the icon in their
        // seekbar_id tag.
        switch (v.getId()) {
            case R.id.playIcon:
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;

            case R.id.slider_transparent:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;

            case R.id.addtocart:
                MP3HindiSongListPojo data = (MP3HindiSongListPojo) v.getTag(R.string.data);
                CheckBox cb = (CheckBox) v.getTag(R.string.addtocart_id);
                // The song quick action uses the current c_type and is anchored at the checkbox
                // stored in the addtocart_id tag.
                setupQuickAction(data.getSong_id(), c_type).show(cb);
                break;

            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;
        }
    }

    @Override
    public void notifyAdapter() {
        // mAdapter stays null until the first successful load, so an earlier call does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void playMP3Song(ImageView playImageView, View v) {
        // The key tag is unboxed to int and passed through to playPauseButtonClickListener
        // unchanged.
        int key = (Integer) v.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);

        // Album id and pricing are published in static fields before playback, using the values
        // from the last successful load.
        QuavidorConstants.PLAYING_SONG_ALBUM_ID = album_id;
        QuavidorConstants.PLAYING_SONG_CURRENCY = currency;
        QuavidorConstants.PLAYING_SONG_PRICE = price;
        QuavidorConstants.PLAYING_SONG_PRICE_HD = price_hd;

        // The icon pressed last goes back to the play image; if it is the same icon, the branches
        // below set it again.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            NotifyAdapterInterface ntf = (NotifyAdapterInterface) ctx;
            ntf.notifyAdapter();
        }
        // Pressing a song that is already playing pauses it: its icon and the mini player show
        // play, and its flag is cleared.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            playImageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            NotifyAdapterInterface ntf = (NotifyAdapterInterface) ctx;
            ntf.notifyAdapter();
        } else {
            // Before a new song starts, every song in arrdata loses its playing flag so that only
            // the new one stays flagged.
            for (int i = 0; i < arrdata.size(); i++) {
                MP3HindiSongListPojo mPojo = arrdata.get(i);
                mPojo.setIs_playing(false);
            }
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            playImageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            NotifyAdapterInterface ntf = (NotifyAdapterInterface) ctx;
            ntf.notifyAdapter();
        }
        // The pressed icon is remembered so the next press can reset it.
        previous_view = playImageView;
        seekbar.setVisibility(View.VISIBLE);
        // c_type, the song's isrc and id, the song itself and the row key are all passed on for
        // the actual play or pause.
        playPauseButtonClickListener(c_type, playImageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, key);
    }
}
