/*
 * Runs a debounced search of Hindi films as the user types. The text watcher stores the encoded
 * keyword in search_keyword and schedules searchRunnable, which starts a GetSearchList task. That
 * task makes three blocking requests off the main thread, then fills whichever of the songs,
 * albums and artistes lists came back with rows. search_keyword and searchTask are shared by the
 * watcher, the task, the view-all links and onDestroy, which drops the pending run and cancels the
 * task. Row taps open album or artiste screens, and albums can be added to the cart through a
 * Retrofit call followed by a cart refresh.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.SearchAlbumAdapter;
import com.quavidor.musicstore.adapter.SearchArtisteAdapter;
import com.quavidor.musicstore.adapter.SearchSongsAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.AddToCartPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Search within Hindi films, opened from the toolbar search of Mp3HindiLandingActivity. It shows
 * the first page of matching songs, albums and artistes (inner_search, mode hindi_films). "View
 * all" reopens Mp3HindiLandingActivity in search mode on the songs or albums tab.
 */
public class HindiFilmsSearchActivity extends BaseActivity implements View.OnClickListener {

    private HindiFilmsSearchActivity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private EditText search_box;
    private LinearLayout songs_layout, album_layout, artist_layout;
    private ListView songs_list, album_list, artist_list;
    /**
     * This is the trimmed search text with spaces as %20.
     */
    private String search_keyword = "";
    /**
     * Only forwarded to the detail and landing screens; the search requests take their ctype
     * values from the app config and QuavidorConstants instead.
     */
    private int c_type;
    /**
     * Bound to the main looper, so searchRunnable and its execute() call run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recently started task, which is the one the short-text branch and
     * onDestroy can cancel.
     */
    private GetSearchList searchTask;
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            // A fresh task is built on each run because an AsyncTask instance can be executed only
            // once.
            searchTask = new GetSearchList();
            searchTask.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hindi_films_search);
        setDrawerAndToolbar("Hindi Films");
        QuavidorConstants.ACTIVITIES.add(ctx);
        // c_type falls back to 1 when the intent has no extra.
        c_type = getIntent().getIntExtra("c_type", 1);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);

        search_box = (EditText) findViewById(R.id.hindi_search_text);
        songs_layout = (LinearLayout) findViewById(R.id.hindi_search_songs_layout);
        album_layout = (LinearLayout) findViewById(R.id.hindi_search_album_layout);
        artist_layout = (LinearLayout) findViewById(R.id.hindi_search_artist_layout);
        songs_list = (ListView) findViewById(R.id.hindi_search_songs_list);
        album_list = (ListView) findViewById(R.id.hindi_search_album_list);
        artist_list = (ListView) findViewById(R.id.hindi_search_artist_list);
        TextView songs_viewall = (TextView) findViewById(R.id.hindi_search_songs_view_all);
        TextView album_viewall = (TextView) findViewById(R.id.hindi_search_album_view_all);
        songs_viewall.setPaintFlags(songs_viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        album_viewall.setPaintFlags(album_viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        songs_viewall.setOnClickListener(this);
        album_viewall.setOnClickListener(this);

        softKeyboardDoneClickListener(search_box);
        search_box.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit drops the pending search, so only text left unchanged for 700 ms is
                // queried.
                handler.removeCallbacks(searchRunnable);
                // A query needs at least 3 non-blank characters. Shorter text hides all three
                // sections.
                if (search_box.getText().toString().trim().length() > 2) {
                    // Spaces become %20, the form the adapters and the landing's search mode take.
                    search_keyword = search_box.getText().toString().trim().replaceAll(" ", "%20");
                    // Typing "dil se" quickly posts and removes the runnable on each keystroke.
                    // Only after the last key rests 700 ms does one task run, with search_keyword
                    // "dil%20se".
                    handler.postDelayed(searchRunnable, 700);
                } else {
                    // cancel(true) keeps onPostExecute from running, so results of the dropped
                    // query never reappear; onCancelled closes its loader instead.
                    if (searchTask != null)
                        searchTask.cancel(true);
                    songs_layout.setVisibility(View.GONE);
                    album_layout.setVisibility(View.GONE);
                    artist_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable first means no new task can start after this point.
        // Cancelling the running one keeps its results away from the views of a destroyed screen.
        handler.removeCallbacks(searchRunnable);
        if (searchTask != null)
            searchTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Adds one album to the cart (SearchAlbumAdapter's add-to-cart). cType and id are sent as
     * cartval "cType|id".
     */
    public void AddToCartWithoutLogin(String cType, String id) {
        if (cd.isConnectingToInternet()) {
            // The loader cannot be dismissed by an outside touch; both callbacks below close it.
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);
            // Session, user id and IMEI come from saved preferences. The cart value joins the two
            // arguments with a pipe, so cType "3" and id "42" send "3|42".
            RestClient.get().addToCartWithoutLogin(getFromPrefs("session_id"), getFromPrefs("id"), cType + "|" + id, getFromPrefs("imei"), "0", new Callback<AddToCartPojo>() {
                @Override
                public void success(AddToCartPojo addToCartPojo, Response response) {
                    d.dismiss();
                    // A parsed body with a false status shows the server's own error text, while a
                    // missing body falls back to the config's generic server error.
                    if (addToCartPojo != null) {
                        if (addToCartPojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            // Merges the server cart, now holding the album, into the local cart
                            // and updates the toolbar count.
                            getCartDataFirstTime();
                        } else {
                            dialog.displayCommonDialog(addToCartPojo.getError());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    d.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            // Offline, no request is made and only the connection dialog is shown.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.hindi_search_songs_view_all:
                navigateToLanding("songs");
                break;
            case R.id.hindi_search_album_view_all:
                navigateToLanding("album");
                break;
            case R.id.albumLL:
                // The keyboard is closed before leaving so it does not stay over the next screen.
                hideSoftKeyboard();
                Intent intent = new Intent(ctx, Mp3HindiAlbumDetail.class);
                // The tapped row carries its album under the R.string.data tag and its origin
                // label under R.string.from.
                intent.putExtra("album_id", ((MP3HindiAlbumListPojo) view.getTag(R.string.data)).getAlbum_id());
                intent.putExtra("c_type", c_type);
                intent.putExtra("from", (String) view.getTag(R.string.from));
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            case R.id.classhindustani_artist_albumLL:
                hideSoftKeyboard();
                ClassHindArtistListPojo artist = (ClassHindArtistListPojo) view.getTag(R.string.data);
                Intent artistIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artistIntent.putExtra("artist_id", artist.getId());
                artistIntent.putExtra("header", artist.getName());
                // Unlike album rows, the artiste screen always gets "Artist" as its origin.
                artistIntent.putExtra("from", "Artist");
                artistIntent.putExtra("c_type", c_type);
                startActivity(artistIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            default:
                break;
        }
    }

    /**
     * The landing's songs, albums and geetmala tabs run the search themselves when they find
     * coming_from "search" and search_text in its intent. type is "songs" or "album".
     */
    private void navigateToLanding(String type) {
        hideSoftKeyboard();
        Intent intent = new Intent(ctx, Mp3HindiLandingActivity.class);
        intent.putExtra("coming_from", "search");
        // The keyword goes over in its %20 form, the same value the adapters here received.
        intent.putExtra("search_text", search_keyword);
        // Mp3HindiLandingActivity switches to its Albums tab only for "album". "songs" leaves the
        // pager on its first tab, which is Songs.
        intent.putExtra("fragment_pos", type);
        intent.putExtra("c_type", c_type);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Fetches the first page of songs, albums and artistes for search_keyword.
     */
    private class GetSearchList extends AsyncTask<Void, Void, Void> {

        private MP3HindiSongPojo songsPojo;
        private Mp3HindiAlbumPojo albumPojo;
        private ClassHindArtistPojo artistPojo;
        /**
         * Stays null when the task started offline, which is why the dismiss paths check it.
         */
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, only the connection dialog appears. doInBackground still runs, and
            // onPostExecute shows nothing if the connection is still missing then.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(ctx);
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Skips all three requests when the task was cancelled before the background step
            // began.
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            // The %20 is turned back into spaces and the whole keyword is encoded once, so
            // "dil%20se" goes out as "dil%20se" and "a&b" as "a%26b". An ampersand in the text
            // therefore cannot break the query string.
            String query = "&query=" + Uri.encode(search_keyword.replace("%20", " ")) + "&mode=hindi_films&start=0&limit=" + QuavidorConstants.LIMIT;
            // The three requests run one after another with the same query and differ only in
            // ctype. A null or empty response text parses to null.
            songsPojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + getAppConfigJson().getC_type().getSONG() + query), MP3HindiSongPojo.class);
            albumPojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + getAppConfigJson().getC_type().getALBUM() + query), Mp3HindiAlbumPojo.class);
            // The artiste search takes its ctype from QuavidorConstants rather than from the app
            // config.
            artistPojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + QuavidorConstants.Artist + query), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Only the loader needs closing here; the lists keep whatever the previous query
            // showed.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The loader closes before any dialog below is shown.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            if (cd.isConnectingToInternet()) {
                // The generic error appears only when all three responses are null. If only one or
                // two are null, those sections count as having no rows.
                if (songsPojo == null && albumPojo == null && artistPojo == null) {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    return;
                }
                // Each section is shown only when it has rows.
                boolean songsFound = songsPojo != null && songsPojo.getData() != null && songsPojo.getData().getList() != null && songsPojo.getData().getList().size() > 0;
                // Every level from the response down to the list is null-checked, so a response
                // with no data or no list hides its section rather than throwing.
                boolean albumsFound = albumPojo != null && albumPojo.getData() != null && albumPojo.getData().getList() != null && albumPojo.getData().getList().size() > 0;
                boolean artistsFound = artistPojo != null && artistPojo.getData() != null && artistPojo.getData().getList() != null && artistPojo.getData().getList().size() > 0;
                if (songsFound) {
                    // The albums adapter gets the mode "hindi" while songs and artistes get
                    // "hindi_films".
                    songs_list.setAdapter(new SearchSongsAdapter(ctx, songsPojo.getData().getList(), search_keyword, "hindi_films"));
                    BaseActivity.ListUtils.setDynamicHeight(songs_list);
                }
                if (albumsFound) {
                    album_list.setAdapter(new SearchAlbumAdapter(ctx, albumPojo.getData().getList(), search_keyword, "hindi"));
                    BaseActivity.ListUtils.setDynamicHeight(album_list);
                }
                if (artistsFound) {
                    artist_list.setAdapter(new SearchArtisteAdapter(ctx, artistPojo.getData().getList(), search_keyword, "hindi_films"));
                    BaseActivity.ListUtils.setDynamicHeight(artist_list);
                }
                // Visibility is set for all three sections on every result. A section without rows
                // is hidden even if it showed rows for an earlier keyword, though its list keeps
                // the old adapter.
                songs_layout.setVisibility(songsFound ? View.VISIBLE : View.GONE);
                album_layout.setVisibility(albumsFound ? View.VISIBLE : View.GONE);
                artist_layout.setVisibility(artistsFound ? View.VISIBLE : View.GONE);
                if (!songsFound && !albumsFound && !artistsFound) {
                    // The message quotes the box's current trimmed text with plain spaces, not the
                    // %20 form that was sent.
                    dialog.displayCommonDialogWithHeader("Search", "No results found for '" + search_box.getText().toString().trim() + "' Please check if you have entered the correct spelling or try a different keyword.");
                }
            }
        }
    }
}
