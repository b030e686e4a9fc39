/*
 * Runs the store's search-as-you-type screen: edits to the search field are debounced, and once
 * the trimmed text has more than two characters a background task fetches autosuggest results and
 * parses them with Gson. Back on the UI thread, the task fills up to three result slots with
 * songs, albums or artists, and it picks each section's slot by where that section's key falls in
 * the raw response text. The three set*Adapter helpers share the list and adapter fields with the
 * text watcher and with playback. So a tap on a song row toggles play state in the songs list and
 * refreshes its adapter through notifyAdapter. Taps on artist or album rows, and on the view-all
 * links, open detail or tab-list screens with the current query.
 */
package com.quavidor.musicstore.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.GlobalSearchAlbumAdapter;
import com.quavidor.musicstore.adapter.GlobalSearchArtistAdapter;
import com.quavidor.musicstore.adapter.GlobalSearchSongsAdapter;
import com.quavidor.musicstore.pojo.GlobalArtistPojo;
import com.quavidor.musicstore.pojo.GlobalSearchAutoSuggestsDataPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Handles clicks on result rows by reading the tags stored on the clicked view. It implements
 * NotifyAdapterInterface so the songs adapter can be refreshed after play state changes.
 */
public class GlobalSearchActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

    private ConnectionDetector cd;
    /**
     * Kept as a field so anonymous listeners and the inner task can pass the activity itself as a
     * Context.
     */
    private GlobalSearchActivity ctx = this;
    /**
     * These three list views are slots, not fixed categories. onPostExecute puts the earliest
     * section of the response in the songs-named list, the latest in the artist-named one and the
     * remaining one in the album-named one.
     */
    private ListView songs_list__layout_global_search, album_list__layout_global_search, artist_list__layout_global_search;
    /**
     * Replaced by each search or reset; playMP3Song walks the songs list to clear the play flag,
     * so it always acts on the list from the latest setSongsAdapter call or reset.
     */
    private ArrayList<MP3HindiSongListPojo> songs_arrlistlist_layout_global_search;
    private ArrayList<GlobalArtistPojo> album_arrlistlist_layout_global_search, artist_arrlistlist_layout_global_search;
    private QuavidorDialogs dialog;
    private GlobalSearchSongsAdapter globalSearchSongsAdapter_ob;
    private GlobalSearchAlbumAdapter globalSearchAlbumAdapter_ob;
    private GlobalSearchArtistAdapter globalSearchArtistAdapter_ob;
    /**
     * Holds the accepted keyword; the background task reads this field when it runs, not when it
     * is scheduled.
     */
    private String search_keyword = "";
    private LinearLayout global_search_layout;
    private ImageView logo, global_search_cross;
    private EditText global_search_main;
    /**
     * The debounce timer of the search field. A Timer cannot be reused after cancel(), so a new
     * one is created for every accepted change.
     */
    private Timer timer;
    /**
     * Assigned on the Timer's thread when the debounce delay ends and read on the UI thread to
     * cancel it, hence volatile.
     */
    private volatile GetGlobalSearchList searchTask;
    private LinearLayout songs_layout_global_search, album_layout_global_search, artist_layout_global_search;
    /**
     * The song from the last tapped row, taken from that row's data tag.
     */
    private MP3HindiSongListPojo data_playing;
    /**
     * previous_view is the icon of the previously tapped song, reset to the play image before a
     * new tap is handled; imageView holds the icon of the current tap.
     */
    private ImageView previous_view, imageView;
    private CircularSeekBar seekbar;
    private TextView songs_viewall, album_viewall, artistes_viewall, header_text_first_global, header_text_second_global, header_text_third_global;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_search);

        // setContentView must run first, because init looks up the list views and slot layouts in
        // this layout.
        init();
        setDrawerAndToolbar("");
        global_search_main = (EditText) findViewById(R.id.global_search_main);
        ((TextView) findViewById(R.id.header)).setVisibility(View.GONE);
        global_search_main.setVisibility(View.VISIBLE);
        // Adds this screen to the shared static activity list that onClick scans to finish earlier
        // detail screens.
        QuavidorConstants.ACTIVITIES.add(ctx);
        ((RelativeLayout) findViewById(R.id.cart_layout)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.notification_layout)).setVisibility(View.GONE);

        songs_viewall = (TextView) findViewById(R.id.songs_view_all);
        album_viewall = (TextView) findViewById(R.id.album_view_all);
        artistes_viewall = (TextView) findViewById(R.id.artistes_view_all);

        // OR-ing the flag keeps the existing paint flags and only adds underlining to the three
        // view-all links.
        songs_viewall.setPaintFlags(songs_viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        album_viewall.setPaintFlags(album_viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        artistes_viewall.setPaintFlags(artistes_viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        header_text_first_global = (TextView) findViewById(R.id.header_text_first_global);
        header_text_second_global = (TextView) findViewById(R.id.header_text_second_global);
        header_text_third_global = (TextView) findViewById(R.id.header_text_third_global);

        ((LinearLayout) findViewById(R.id.global_search)).setVisibility(View.GONE);

        global_search_cross = (ImageView) findViewById(R.id.global_search_cross);
        global_search_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which empties and
                // hides all three sections before the keyboard is reopened.
                global_search_main.setText("");
                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawers();
                showSoftKeyboard();
            }
        });

        global_search_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout != null)
                    mDrawerLayout.closeDrawers();

            }
        });

        // The watcher is attached before the intent's text is applied below, so an incoming query
        // starts a search the same way typing does.
        global_search_main.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cross shows as soon as the trimmed text has any character, while a search
                // needs three or more.
                if (global_search_main.getText().toString().trim().length() < 1) {
                    global_search_cross.setVisibility(View.GONE);
                } else {
                    global_search_cross.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit first cancels the pending timer and the running task, so only the
                // last edit in a 700 ms quiet period sends a request. cancel(false) lets a running
                // request finish, but AsyncTask then calls onCancelled instead of onPostExecute.
                if (timer != null)
                    timer.cancel();
                if (searchTask != null)
                    searchTask.cancel(false);

                // Example: "ab" (length 2) takes the reset branch, while "abc" schedules a search.
                if (global_search_main.getText().toString().trim().length() > 2) {
                    search_keyword = global_search_main.getText().toString().trim();
                    // Spaces become %20; the adapters and the no-results dialog receive this form,
                    // and the request encodes the keyword in full.
                    search_keyword = search_keyword.replaceAll(" ", "%20");
                    timer = new Timer();
                    // The task is created and executed from the Timer's own thread once 700 ms
                    // pass without another edit.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchTask = new GetGlobalSearchList();
                            searchTask.execute();
                        }
                    }, 700);
                } else {
                    // Short text swaps in new empty lists and rebuilds all three adapters around
                    // them so old rows disappear, then hides all three slots. search_keyword still
                    // holds the last accepted keyword here.
                    songs_arrlistlist_layout_global_search = new ArrayList<MP3HindiSongListPojo>();
                    album_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();
                    artist_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();

                    globalSearchSongsAdapter_ob = new GlobalSearchSongsAdapter(ctx, songs_arrlistlist_layout_global_search, search_keyword);
                    globalSearchAlbumAdapter_ob = new GlobalSearchAlbumAdapter(ctx, album_arrlistlist_layout_global_search, search_keyword);
                    globalSearchArtistAdapter_ob = new GlobalSearchArtistAdapter(ctx, artist_arrlistlist_layout_global_search, search_keyword);

                    songs_list__layout_global_search.setAdapter(globalSearchSongsAdapter_ob);
                    album_list__layout_global_search.setAdapter(globalSearchAlbumAdapter_ob);
                    artist_list__layout_global_search.setAdapter(globalSearchArtistAdapter_ob);
                    songs_layout_global_search.setVisibility(View.GONE);
                    album_layout_global_search.setVisibility(View.GONE);
                    artist_layout_global_search.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });

        // A query handed over by the caller is placed in the field, which triggers the watcher
        // and, if it is longer than two characters, a search.
        if (getIntent().getStringExtra("search_text") != null)
            global_search_main.setText(getIntent().getStringExtra("search_text"));

        // Puts the cursor after any prefilled text so typing continues at the end.
        global_search_main.setSelection(global_search_main.getText().length());

        global_search_main.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done and Next only hide the keyboard; returning false leaves the default
                // editor handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });

        // The mini-player control whose background playMP3Song switches between the play and pause
        // images.
        seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops a scheduled search from starting and keeps a running task's
        // onPostExecute from touching this screen's views and dialogs after destruction.
        if (timer != null)
            timer.cancel();
        if (searchTask != null)
            searchTask.cancel(false);
        super.onDestroy();
    }

    /**
     * Passes the trimmed text with real spaces, not the %20 form, plus the section type string
     * ("album", "artistes" or "songs") that the tab-list screen receives as fragment_pos.
     */
    private void navigateToTabListActivity(String type) {
        Intent intent = new Intent(ctx, GlobalSearchTabListActivity.class);
        intent.putExtra("search_text", global_search_main.getText().toString().trim());
        intent.putExtra("fragment_pos", type);
        startActivity(intent);

        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Runs one autosuggest request; basePojo and str are written in doInBackground and read in
     * onPostExecute on the UI thread.
     */
    private class GetGlobalSearchList extends AsyncTask<Void, Void, Void> {

        private GlobalSearchAutoSuggestsDataPojo basePojo;
        /**
         * This holds the raw text of this task's response, read when the sections are ordered.
         */
        private String str = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... strings) {
            // A task cancelled before it starts skips the request entirely.
            if (isCancelled())
                return null;

            Gson gson = new Gson();

            // The %20 form is turned back into spaces before the whole keyword is URI-encoded. So
            // "tum hi", stored as "tum%20hi", is sent as tum%20hi rather than being double-encoded
            // to tum%2520hi.
            str = getAsyncTaskDataGlobal(QuavidorConstants.BASE_URL + "search?type=autosuggest&query=" + Uri.encode(search_keyword.replace("%20", " ")));
            JsonReader reader = new JsonReader(new StringReader(str));
            // Lenient mode accepts text that strict JSON parsing would reject; a
            // JsonParseException leaves basePojo null, which onPostExecute reports as a server
            // error.
            reader.setLenient(true);
            try {
                basePojo = gson.fromJson(reader, GlobalSearchAutoSuggestsDataPojo.class);
            } catch (JsonParseException e) {
                basePojo = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Connectivity is checked only after the request, and an offline state is reported
            // with the internet dialog rather than the server error one.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {

                    // Fresh lists are set before the sections are filled; any category whose
                    // set*Adapter call is skipped keeps an empty list in its field.
                    songs_arrlistlist_layout_global_search = new ArrayList<MP3HindiSongListPojo>();
                    album_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();
                    artist_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();

                    // Each test looks for the quoted key followed by a colon in the raw text. An
                    // absent key gets position 0, which the later max > 0 and min > 0 checks treat
                    // as missing.
                    boolean isArtist = (str.contains("\"artist\":"));
                    boolean isBrand = (str.contains("\"song\":"));
                    boolean isGeography = (str.contains("\"album\":"));

                    int sort_value_artist = (isArtist) ? str.indexOf("\"artist\":") : 0;
                    int sort_value_brand = (isBrand) ? str.indexOf("\"song\":") : 0;
                    int sort_value_geography = (isGeography) ? str.indexOf("\"album\":") : 0;

                    // sections are ordered by where their keys appear in the response
                    int max = 0, min = 0;
                    // max becomes the largest position and min the smallest. Example: with song at
                    // 10, album at 50 and artist at 90, max is 90 and min is 10, so artist takes
                    // the third header's slot, songs the first and album the second. With only
                    // song at 20 and album at 60, min is the absent artist's 0, so the first slot
                    // is hidden and songs and album take the second and third.
                    if (sort_value_artist >= sort_value_geography) {
                        if (sort_value_artist >= sort_value_brand) {
                            max = sort_value_artist;
                            if (sort_value_geography >= sort_value_brand) {
                                min = sort_value_brand;
                            } else {
                                min = sort_value_geography;
                            }
                        } else {
                            max = sort_value_brand;
                            min = sort_value_geography;
                        }
                    } else {
                        if (sort_value_geography >= sort_value_brand) {
                            max = sort_value_geography;
                            if (sort_value_artist >= sort_value_brand) {
                                min = sort_value_brand;
                            } else {
                                min = sort_value_artist;
                            }
                        } else if (sort_value_artist < sort_value_geography) {
                            max = sort_value_brand;
                            min = sort_value_artist;
                        } else {
                            max = sort_value_brand;
                            min = sort_value_geography;
                        }
                    }

                    // The Done flags record which category already took a slot, so the middle slot
                    // picks one not yet shown; the latest key fills the slot under the third
                    // header, in the artist-named list.
                    boolean isTendoDone = false, isBrandDone = false, isGeographyDone = false;
                    // The max > 0 guard matters when no key is present: every position is then 0
                    // and max equals each of them.
                    if (max == sort_value_artist && max > 0) {
                        artist_layout_global_search.setVisibility(View.VISIBLE);
                        header_text_third_global.setText(getResources().getString(R.string.artist));
                        setArtistesAdapter(basePojo, artist_list__layout_global_search, artistes_viewall);
                        isTendoDone = true;
                    } else if (max == sort_value_brand && max > 0) {
                        artist_layout_global_search.setVisibility(View.VISIBLE);
                        header_text_third_global.setText(getResources().getString(R.string.songs));
                        setSongsAdapter(basePojo, artist_list__layout_global_search, artistes_viewall);
                        isBrandDone = true;
                    } else if (max == sort_value_geography && max > 0) {
                        artist_layout_global_search.setVisibility(View.VISIBLE);
                        header_text_third_global.setText(getResources().getString(R.string.album_text));
                        setAlbumAdapter(basePojo, artist_list__layout_global_search, artistes_viewall);
                        isGeographyDone = true;
                    } else
                        artist_layout_global_search.setVisibility(View.GONE);

                    // When only one key is present, min is the 0 of an absent key, so the first
                    // slot stays hidden and that category shows only in the third slot.
                    if (min > 0) {
                        if (min == sort_value_artist && sort_value_artist > 0) {
                            header_text_first_global.setText(getResources().getString(R.string.artist));
                            songs_layout_global_search.setVisibility(View.VISIBLE);
                            setArtistesAdapter(basePojo, songs_list__layout_global_search, songs_viewall);
                            isTendoDone = true;
                        } else if (min == sort_value_brand && sort_value_brand > 0) {
                            header_text_first_global.setText(getResources().getString(R.string.songs));
                            songs_layout_global_search.setVisibility(View.VISIBLE);
                            setSongsAdapter(basePojo, songs_list__layout_global_search, songs_viewall);
                            isBrandDone = true;
                        } else if (min == sort_value_geography && sort_value_geography > 0) {
                            header_text_first_global.setText(getResources().getString(R.string.album_text));
                            songs_layout_global_search.setVisibility(View.VISIBLE);
                            setAlbumAdapter(basePojo, songs_list__layout_global_search, songs_viewall);
                            isGeographyDone = true;
                        } else
                            songs_layout_global_search.setVisibility(View.GONE);
                    } else
                        songs_layout_global_search.setVisibility(View.GONE);

                    // The middle slot takes the first category, in artist, song, album order, that
                    // is present and has not filled another slot. With all three keys present,
                    // that is exactly the one between min and max, because different keys cannot
                    // share a position.
                    if (isTendoDone == false && sort_value_artist > 0) {
                        header_text_second_global.setText(getResources().getString(R.string.artist));
                        album_layout_global_search.setVisibility(View.VISIBLE);
                        setArtistesAdapter(basePojo, album_list__layout_global_search, album_viewall);
                    } else if (isBrandDone == false && sort_value_brand > 0) {
                        header_text_second_global.setText(getResources().getString(R.string.songs));
                        album_layout_global_search.setVisibility(View.VISIBLE);
                        setSongsAdapter(basePojo, album_list__layout_global_search, album_viewall);
                    } else if (isGeographyDone == false && sort_value_geography > 0) {
                        header_text_second_global.setText(getResources().getString(R.string.album_text));
                        album_layout_global_search.setVisibility(View.VISIBLE);
                        setAlbumAdapter(basePojo, album_list__layout_global_search, album_viewall);
                    } else
                        album_layout_global_search.setVisibility(View.GONE);

                    // All three positions being 0 means no key appeared; by this point the
                    // branches above have hidden every slot.
                    final boolean geographyFlag = (sort_value_brand == 0) & (sort_value_geography == 0) & (sort_value_artist == 0);
                    if (geographyFlag) {
                        dialog.displayCommonDialogWithHeader("Search", "No results found for '" + search_keyword + "' Please check if you have entered the correct spelling or try a different keyword.");
                    }
                } else {
                    // Reached when parsing threw or produced null; the message text comes from the
                    // app config JSON.
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            } else
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Once data and data.list are non-null, this builds the adapter and wires the view-all link
     * even for an empty or null album list, but it attaches the adapter to the slot's list view
     * only when there are rows. When data or data.list is null, nothing changes.
     */
    private void setAlbumAdapter(GlobalSearchAutoSuggestsDataPojo basePojo, ListView global_search_list, TextView viewall) {
        if (basePojo.getData() != null) {
            if (basePojo.getData().getList() != null) {
                album_arrlistlist_layout_global_search = basePojo.getData().getList().getAlbum();
                globalSearchAlbumAdapter_ob = new GlobalSearchAlbumAdapter(ctx, album_arrlistlist_layout_global_search, search_keyword);
                if (album_arrlistlist_layout_global_search != null && album_arrlistlist_layout_global_search.size() > 0) {
                    global_search_list.setAdapter(globalSearchAlbumAdapter_ob);
                    BaseActivity.ListUtils.setDynamicHeight(global_search_list);
                }
                globalSearchAlbumAdapter_ob.notifyDataSetChanged();

                // The link belongs to whichever slot this section landed in, so each search
                // rewires it to the section now shown there.
                viewall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTabListActivity("album");
                    }
                });
            }
        }
    }

    /**
     * Same flow as setAlbumAdapter, using the artist list; its view-all link opens the tab list
     * with type "artistes".
     */
    private void setArtistesAdapter(GlobalSearchAutoSuggestsDataPojo basePojo, ListView global_search_list, TextView viewall) {
        if (basePojo.getData() != null) {
            if (basePojo.getData().getList() != null) {
                artist_arrlistlist_layout_global_search = basePojo.getData().getList().getArtist();
                globalSearchArtistAdapter_ob = new GlobalSearchArtistAdapter(ctx, artist_arrlistlist_layout_global_search, search_keyword);
                if (artist_arrlistlist_layout_global_search != null && artist_arrlistlist_layout_global_search.size() > 0) {
                    global_search_list.setAdapter(globalSearchArtistAdapter_ob);
                    BaseActivity.ListUtils.setDynamicHeight(global_search_list);
                }
                globalSearchArtistAdapter_ob.notifyDataSetChanged();

                viewall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTabListActivity("artistes");
                    }
                });
            }
        }
    }

    /**
     * Same flow for songs; the field and adapter it sets are the ones playMP3Song and
     * notifyAdapter use, whichever slot they appear in.
     */
    private void setSongsAdapter(GlobalSearchAutoSuggestsDataPojo basePojo, ListView global_search_list, TextView viewall) {
        if (basePojo.getData() != null) {
            if (basePojo.getData().getList() != null) {
                songs_arrlistlist_layout_global_search = basePojo.getData().getList().getSong();
                globalSearchSongsAdapter_ob = new GlobalSearchSongsAdapter(ctx, songs_arrlistlist_layout_global_search, search_keyword);
                if (songs_arrlistlist_layout_global_search != null && songs_arrlistlist_layout_global_search.size() > 0) {
                    global_search_list.setAdapter(globalSearchSongsAdapter_ob);
                    BaseActivity.ListUtils.setDynamicHeight(global_search_list);
                }
                globalSearchSongsAdapter_ob.notifyDataSetChanged();

                viewall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        navigateToTabListActivity("songs");
                    }
                });
            }
        }
    }

    /**
     * Creates the connection checker and dialog helper the task relies on, finds the list views
     * and slot layouts, and starts every slot hidden with empty lists. So the lists are empty
     * rather than null before the first search.
     */
    private void init() {
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);

        //initialiazing listview
        songs_list__layout_global_search = (ListView) findViewById(R.id.songs_list__layout_global_search);
        album_list__layout_global_search = (ListView) findViewById(R.id.album_list__layout_global_search);
        artist_list__layout_global_search = (ListView) findViewById(R.id.artist_list__layout_global_search);

        //initialization of array lists
        songs_arrlistlist_layout_global_search = new ArrayList<MP3HindiSongListPojo>();
        album_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();
        artist_arrlistlist_layout_global_search = new ArrayList<GlobalArtistPojo>();

        global_search_layout = (LinearLayout) findViewById(R.id.global_search_layout);

        //setting proportional width of global search layout
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        // Sizes the search box to three quarters of the screen width plus an integer resource,
        // with its height wrapping the content. On a 1080 px wide display that is 810 px plus the
        // resource value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 3 / 4 + getResources().getInteger(R.integer.appbar_search_add), ViewGroup.LayoutParams.WRAP_CONTENT);
        global_search_layout.setLayoutParams(params);
        global_search_layout.setVisibility(View.VISIBLE);
        logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        songs_layout_global_search = (LinearLayout) findViewById(R.id.songs_layout_global_search);
        album_layout_global_search = (LinearLayout) findViewById(R.id.album_layout_global_search);
        artist_layout_global_search = (LinearLayout) findViewById(R.id.artist_layout_global_search);

        songs_layout_global_search.setVisibility(View.GONE);
        album_layout_global_search.setVisibility(View.GONE);
        artist_layout_global_search.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id. Song rows carry the play icon under the seekbar_id
        // tag, the list position under key and the row's pojo under data.
        switch (v.getId()) {
            case R.id.mp3hindi_songlist_songname:
                hideSoftKeyboard();
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;

            // Here the clicked view is itself the play icon.
            case R.id.playIcon:
                hideSoftKeyboard();
                imageView = (ImageView) v;
                playMP3Song(imageView, v);
                break;

            case R.id.slider_transparent:
                hideSoftKeyboard();
                imageView = (ImageView) v.getTag(R.string.seekbar_id);
                playMP3Song(imageView, v);
                break;

            case R.id.slider_transparent_artist:
                hideSoftKeyboard();

                // Finishes and removes the first registered artist-detail screen, matched by
                // package and class name in its toString text, before opening a new one. The break
                // right after remove means the index shift never skips an entry.
                for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++)
                    if (QuavidorConstants.ACTIVITIES.get(i) != null)
                        if (QuavidorConstants.ACTIVITIES.get(i).toString().contains(getResources().getString(R.string.package_name) + ".ClassicalHindustaniSOngDetail")) {
                            QuavidorConstants.ACTIVITIES.get(i).finish();
                            QuavidorConstants.ACTIVITIES.remove(i);
                            break;
                        }

                Intent new_intent3 = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                GlobalArtistPojo data = (GlobalArtistPojo) v.getTag(R.string.data);
                // The content id becomes a string by concatenation, and the current field text
                // goes along as the query.
                new_intent3.putExtra("artist_id", "" + data.getContent_id());
                new_intent3.putExtra("query", global_search_main.getText().toString().trim());
                new_intent3.putExtra("from", "global");
                new_intent3.putExtra("header", data.getName());
                startActivity(new_intent3);

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.slider_transparent_album:
                hideSoftKeyboard();

                // Same replace-the-earlier-instance step, here for the album-detail screen.
                for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++)
                    if (QuavidorConstants.ACTIVITIES.get(i) != null)
                        if (QuavidorConstants.ACTIVITIES.get(i).toString().contains(getResources().getString(R.string.package_name) + ".GlobalSearchAlbumDetail")) {
                            QuavidorConstants.ACTIVITIES.get(i).finish();
                            QuavidorConstants.ACTIVITIES.remove(i);
                            break;
                        }

                Intent new_intent2 = new Intent(ctx, GlobalSearchAlbumDetail.class);
                GlobalArtistPojo data2 = (GlobalArtistPojo) v.getTag(R.string.data);
                new_intent2.putExtra("query", global_search_main.getText().toString().trim());
                new_intent2.putExtra("album_id", "" + data2.getContent_id());
                // The album's name travels under the key "from".
                new_intent2.putExtra("from", data2.getName());
                startActivity(new_intent2);

                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    private void playMP3Song(ImageView playIcon1, View view) {
        // The position comes from the row's key tag and is passed on to the playback handler.
        final int pos = (int) view.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) view.getTag(R.string.data);
        // The previous icon is reset first, so when the same song is tapped again the branch below
        // sets its icon explicitly.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            notifyAdapter();
        }

        // A tap on the playing song pauses it. Any other tap clears the play flag on every song in
        // the current songs list before marking this one as playing.
        if (data_playing.is_playing()) {

            saveIntoPrefs("playing_song_type", "");
            playIcon1.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            notifyAdapter();
        } else {
            for (int i = 0; i < songs_arrlistlist_layout_global_search.size(); i++) {
                songs_arrlistlist_layout_global_search.get(i).setIs_playing(false);
            }

            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            playIcon1.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            notifyAdapter();
        }
        seekbar.setVisibility(View.VISIBLE);

        // Remembered so the next tap can reset this icon.
        previous_view = playIcon1;

        // Actual play and pause are handed to playPauseButtonClickListener along with the song
        // type from the app config, the song's ISRC and id, the icon, the seek bar and the row
        // position.
        playPauseButtonClickListener(getAppConfigJson().getSong_type().getSONG(), playIcon1, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, pos);
    }

    @Override
    public void notifyAdapter() {
        if (globalSearchSongsAdapter_ob != null)
            globalSearchSongsAdapter_ob.notifyDataSetChanged();
    }
}
