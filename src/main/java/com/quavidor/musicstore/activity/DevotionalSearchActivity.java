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
import com.quavidor.musicstore.adapter.SearchArtisteAdapter;
import com.quavidor.musicstore.adapter.SearchInstrumentAdapter;
import com.quavidor.musicstore.adapter.SearchSongsAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.pojo.ClassHindInstrumentListPojo;
import com.quavidor.musicstore.pojo.ClassHindInstrumentPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

/**
 * Searches one category, named by the "search_from" extra ("devotional", "classical_hindustani"
 * or "others"), and lists the first page of each result kind the search adapters show for it:
 * songs for devotional and others, artistes for devotional and classical, instruments for
 * classical. "View all" and an instrument row open the category screen in search mode
 * (coming_from "search" and search_text), with the extras this screen was started with. It is
 * opened by the toolbar search of Mp3Devotional, OtherHindiSongLanding and
 * ClassicalHindustaniActivity.
 */
public class DevotionalSearchActivity extends BaseActivity implements View.OnClickListener {

    private DevotionalSearchActivity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private EditText search_text;
    private LinearLayout songs_layout, artistes_layout, instruments_layout;
    private ListView songs_list, artistes_list, instruments_list;
    private String search_from;
    /**
     * The inner_search mode, with the classical d_type appended for the classical search.
     */
    private String mode;
    /**
     * The trimmed search text with spaces as %20, as the category screens take it.
     */
    private String search_keyword = "";
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private GetSearchList searchTask;
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            searchTask = new GetSearchList();
            searchTask.execute();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devotional_search);
        setDrawerAndToolbar("Search");
        QuavidorConstants.ACTIVITIES.add(ctx);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);

        search_from = getIntent().getStringExtra("search_from");
        // The classical search uses the d_type the classical fragments use: Hindustani only when
        // "from" is exactly "Hindustani", otherwise Carnatic.
        if (search_from.equals("classical_hindustani")) {
            if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("Hindustani"))
                mode = "classical&d_type=" + getAppConfigJson().getD_type().getHINDUSTANI();
            else
                mode = "classical&d_type=" + getAppConfigJson().getD_type().getCARNATIC();
        } else {
            mode = search_from;
        }

        search_text = findViewById(R.id.devotional_search_text);
        songs_layout = findViewById(R.id.songs_layout_devotional_search);
        artistes_layout = findViewById(R.id.artistes_layout_devotional_search);
        instruments_layout = findViewById(R.id.instruments_layout_devotional_search);
        songs_list = findViewById(R.id.songs_list_devotional_search);
        artistes_list = findViewById(R.id.artistes_list_devotional_search);
        instruments_list = findViewById(R.id.instruments_list_devotional_search);
        for (TextView viewall : new TextView[]{findViewById(R.id.songs_view_all), findViewById(R.id.artistes_view_all), findViewById(R.id.instruments_view_all)}) {
            viewall.setPaintFlags(viewall.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            viewall.setOnClickListener(this);
        }

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit drops the pending search, so only text left unchanged for 700 ms is
                // queried. A query needs at least 3 non-blank characters; shorter text hides every
                // section.
                searchHandler.removeCallbacks(searchRunnable);
                if (search_text.getText().toString().trim().length() > 2) {
                    search_keyword = search_text.getText().toString().trim().replaceAll(" ", "%20");
                    searchHandler.postDelayed(searchRunnable, 700);
                } else {
                    if (searchTask != null)
                        searchTask.cancel(true);
                    songs_layout.setVisibility(View.GONE);
                    artistes_layout.setVisibility(View.GONE);
                    instruments_layout.setVisibility(View.GONE);
                }
            }
        });
        // Set after the watcher is added, so a passed-in term of 3 or more characters is searched.
        // A category screen in search mode passes its own search_text, with spaces as %20.
        if (getIntent().getStringExtra("search_text") != null)
            search_text.setText(getIntent().getStringExtra("search_text").replace("%20", " "));
        search_text.setSelection(search_text.getText().length());
        softKeyboardDoneClickListener(search_text);
    }

    @Override
    protected void onDestroy() {
        searchHandler.removeCallbacks(searchRunnable);
        if (searchTask != null)
            searchTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Opens the category screen of search_from in search mode for text (spaces as %20, which its
     * fragments turn back into spaces before they encode it into their URLs) on the tab named by
     * fragment_pos. It gets this screen's extras too (from, c_type, url, languageid, ...), which
     * its fragments read.
     */
    private void navigateToCategory(String text, String fragment_pos) {
        Intent intent;
        if (search_from.equals("devotional"))
            intent = new Intent(ctx, Mp3Devotional.class);
        else if (search_from.equals("others"))
            intent = new Intent(ctx, OtherHindiSongLanding.class);
        else
            intent = new Intent(ctx, ClassicalHindustaniActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("coming_from", "search");
        intent.putExtra("search_text", text);
        intent.putExtra("fragment_pos", fragment_pos);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onClick(View v) {
        hideSoftKeyboard();
        switch (v.getId()) {
            case R.id.songs_view_all:
                navigateToCategory(search_keyword, "songs");
                break;
            case R.id.artistes_view_all:
                navigateToCategory(search_keyword, "artistes");
                break;
            case R.id.instruments_view_all:
                navigateToCategory(search_keyword, "instruments");
                break;
            // An artiste row (SearchArtisteAdapter) opens that artiste's songs.
            case R.id.classhindustani_artist_albumLL:
                ClassHindArtistListPojo artist = (ClassHindArtistListPojo) v.getTag(R.string.data);
                Intent artistIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artistIntent.putExtra("artist_id", artist.getId());
                artistIntent.putExtra("header", artist.getName());
                artistIntent.putExtra("from", "Artist");
                artistIntent.putExtra("c_type", getIntent().getIntExtra("c_type", 1));
                startActivity(artistIntent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
            // Any other view is an instrument row (SearchInstrumentAdapter).
            default:
                navigateToCategory(((ClassHindInstrumentListPojo) v.getTag(R.string.data)).getTag_name().trim().replaceAll(" ", "%20"), "instruments");
                break;
        }
    }

    /**
     * Runs the inner search once per result kind of search_from, first page only.
     */
    private class GetSearchList extends AsyncTask<Void, Void, Void> {
        private MP3HindiSongPojo songsPojo;
        private ClassHindArtistPojo artistesPojo;
        private ClassHindInstrumentPojo instrumentsPojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(ctx);
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            String query = QuavidorConstants.BASE_URL + "inner_search?type=search&query=" + Uri.encode(search_keyword.replace("%20", " ")) + "&mode=" + mode
                    + "&start=0&limit=" + QuavidorConstants.LIMIT;
            if (!search_from.equals("classical_hindustani"))
                songsPojo = gson.fromJson(getAsyncTaskData(query + "&ctype=" + getAppConfigJson().getC_type().getSONG()), MP3HindiSongPojo.class);
            if (!search_from.equals("others"))
                artistesPojo = gson.fromJson(getAsyncTaskData(query + "&ctype=" + QuavidorConstants.Artist), ClassHindArtistPojo.class);
            if (search_from.equals("classical_hindustani"))
                instrumentsPojo = gson.fromJson(getAsyncTaskData(query + "&classical_tag=instuments"), ClassHindInstrumentPojo.class);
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
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            if (cd.isConnectingToInternet()) {
                if (songsPojo == null && artistesPojo == null && instrumentsPojo == null) {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    return;
                }
                // A section is shown only when its search ran and found at least one row.
                boolean found = false;
                if (songsPojo != null && songsPojo.getStatus() && songsPojo.getData().getCount() > 0) {
                    songs_list.setAdapter(new SearchSongsAdapter(ctx, songsPojo.getData().getList(), search_keyword, search_from));
                    BaseActivity.ListUtils.setDynamicHeight(songs_list);
                    songs_layout.setVisibility(View.VISIBLE);
                    found = true;
                } else {
                    songs_layout.setVisibility(View.GONE);
                }
                if (artistesPojo != null && artistesPojo.getStatus() && artistesPojo.getData().getCount() > 0) {
                    artistes_list.setAdapter(new SearchArtisteAdapter(ctx, artistesPojo.getData().getList(), search_keyword, search_from));
                    BaseActivity.ListUtils.setDynamicHeight(artistes_list);
                    artistes_layout.setVisibility(View.VISIBLE);
                    found = true;
                } else {
                    artistes_layout.setVisibility(View.GONE);
                }
                if (instrumentsPojo != null && instrumentsPojo.getStatus() && instrumentsPojo.getData().getCount() > 0) {
                    instruments_list.setAdapter(new SearchInstrumentAdapter(ctx, instrumentsPojo.getData().getList(), search_keyword, search_from));
                    BaseActivity.ListUtils.setDynamicHeight(instruments_list);
                    instruments_layout.setVisibility(View.VISIBLE);
                    found = true;
                } else {
                    instruments_layout.setVisibility(View.GONE);
                }
                if (!found) {
                    dialog.displayCommonDialogWithHeader("Search", "No results found for '" + search_text.getText().toString().trim() + "' Please check if you have entered the correct spelling or try a different keyword.");
                }
            } else
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }
}
