/*
 * Shows a paged list of albums that can be filtered by a starting letter, fetched as JSON from a
 * URL passed in the launching intent, and reacts to taps on album rows and add-to-cart buttons.
 * onCreate builds the RecyclerView and an alphabet ListView, then runs GetSongsList, which adds
 * start, limit and the chosen letter to the URL, parses the reply with Gson off the main thread
 * and, back on it, either installs a new adapter or appends to arrdata. The scroll listener and
 * GetSongsList share start, loading and previousTotal: each scroll near the bottom moves start on
 * by one page and starts another fetch. Picking a letter clears the rows and resets start to 0
 * before fetching.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

/**
 * Also handles clicks for views with ids albumLL and album_addtocart, reading the album from each
 * view's R.string.data tag.
 */
public class BuyAnyAlbumListing extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows on screen; the first page's list replaces it outright and is then passed to setAdapter,
     * while later pages are added to it.
     */
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private ConnectionDetector cd;
    private BuyAnyAlbumListing ctx = this;
    /**
     * Offset sent as &start=; it grows by QuavidorConstants.LIMIT per scroll-triggered fetch (0,
     * LIMIT, 2×LIMIT…) and returns to 0 on a letter pick or an empty reply.
     */
    private int start = 0;
    private String asyncTaskUrl;
    private QuavidorDialogs dialog;
    private int firstVisibleItemPosition = 0;
    private TextView rowTextView;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Number of rows before the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * True while a page is awaited; cleared only once the item count exceeds previousTotal.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private ListView alphabetslist;
    /**
     * Letter filter sent as &alpha=; empty until a letter is picked.
     */
    private String str_alphbet = "";
    private String search_word = "";

    /**
     * Defaults to 1 when absent; forwarded to the detail screen and the price popup.
     */
    private int c_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_any_album_listing);
        cd = new ConnectionDetector(ctx);
        c_type = getIntent().getIntExtra("c_type", 1);
        dialog = new QuavidorDialogs(this);
        // A launch from a notification gets a fixed heading; otherwise the languagename extra is
        // used, or a default heading when it is absent.
        if (getIntent().getStringExtra("notification_key") == null) {
            if (getIntent().getStringExtra("languagename") == null)
                setDrawerAndToolbarWithDropDown("Ghazals & Sufi");
            else
                setDrawerAndToolbarWithDropDown(getIntent().getStringExtra("languagename"));

        } else {
            setDrawerAndToolbarWithDropDown("Regional Album");
        }

        // A notification URL takes precedence over the url extra; either one must already hold a
        // query string, since GetSongsList appends parameters with "&".
        if (ctx.getIntent().getStringExtra("notification_url") != null)
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        else
            asyncTaskUrl = getIntent().getStringExtra("url");
        QuavidorConstants.ACTIVITIES.add(ctx);
        mRecyclerView = (RecyclerView) findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        arrdata = new ArrayList<>();
        rowTextView = (TextView) findViewById(R.id.row_text_view);
        alphabetslist = (ListView) findViewById(R.id.mp3_landing_list);
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View clickedView,
                                    final int position, long id) {
                // Rows are cleared and the adapter notified before fetching, so the old letter's
                // rows vanish at once; start is reset so the new letter begins at its first page.
                str_alphbet = convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                arrdata.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                start=0;
                new GetSongsList().execute();

                // The letter bubble stays visible until the next fetch finishes, when
                // onPostExecute hides it.
                setBubblePosition(clickedView, rowTextView, position);
            }
        });
        // Initial load: start 0 and an empty letter filter.
        new GetSongsList().execute();


    }

    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> list) {

        // A new adapter is built on every call, which returns the list to its top.
        mAdapter = new Mp3HindiAlbumAdapter(ctx, list, "buyanyalbum_gazal", search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                // Worked case: 20 items, 8 children attached, first visible 8 gives 20−8=12 ≤
                // 8+5=13, so the next page is requested.
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger paging.
                if (dy > 0) {

                    if (loading) {
                        // Ends the wait once the adapter holds more items than at the last fetch,
                        // so each page triggers at most one request.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        new GetSongsList().execute();
                        // Set after starting the task so further scroll events do nothing until
                        // the new page raises the item count.
                        loading = true;
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.albumLL:
                hideSoftKeyboard();
                Intent _intent = new Intent(ctx, RegionalMp3AlbumDetail.class);
                // The album id comes from the row's tag; c_type and languagename are passed on,
                // and "buy_album" marks where the detail screen was opened from.
                _intent.putExtra("album_id", ((MP3HindiAlbumListPojo) view.getTag(R.string.data)).getAlbum_id());
                _intent.putExtra("c_type", c_type);
                _intent.putExtra("languagename", getIntent().getStringExtra("languagename"));
                _intent.putExtra("from", "buy_album");
                startActivity(_intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.album_addtocart:
                MP3HindiAlbumListPojo pojo= (MP3HindiAlbumListPojo) view.getTag(R.string.data);
                // The checkbox stored under addtocart_id serves as the anchor for the price popup.
                CheckBox chkbox=   (CheckBox) view.getTag(R.string.addtocart_id);
                setupQuickActionAlbumLeft(pojo.getAlbum_id(),c_type,pojo.getCurrency(),pojo.getPrice(),pojo.getPrice_hd()).show(chkbox);
                break;

            default:
                break;
        }
    }

    /**
     * Reads start, str_alphbet and asyncTaskUrl when it runs, so callers set those before
     * execute().
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideSoftKeyboard();
            // When offline only a dialog is shown, but the fetch still runs; onPostExecute then
            // skips all list updates.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(BuyAnyAlbumListing.this);
                d.setCanceledOnTouchOutside(false);
            } else {

                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (isCancelled())
                return null;

            // For example, start 20 gives asyncTaskUrl + "&start=20&limit=…&alpha=…"; a null or
            // empty reply leaves basePojo null, which is reported as a server error.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), Mp3HindiAlbumPojo.class);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (d != null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing())
                d.dismiss();
            if (cd.isConnectingToInternet()) {


                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Later pages are appended and only the new range is announced: 20
                            // rows plus a page of 20 inserts 20 items from position 20.
                            if (arrdata.size() > 0) {
                                int insertedFrom = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(insertedFrom, arrdata.size() - insertedFrom);

                            } else {
                                // First page: the returned list is adopted and a new adapter
                                // built; previousTotal goes back to 0 so the scroll listener's
                                // wait check starts over.
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }

                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            // A scroll listener is added after each successful load.
                            addScrollListner();
                        } else dialog.displayCommonDialog(basePojo.getError());
                    } else {
                        // No results: paging resets and every scroll listener is removed, so
                        // nothing more loads until a letter pick or another load succeeds.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Search variant: the query arrives as params[0] and uses the same start, arrdata and
     * previousTotal as GetSongsList, but builds its own URL from BASE_URL.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            String data;
            // Without languagename the search runs in ghazal_sufi mode; otherwise it runs in
            // regional_films mode with the languageid extra, which defaults to 0.
            if (getIntent().getStringExtra("languagename") == null)
                data = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM() + "&query=" + params[0] + "&mode=" + "ghazal_sufi" + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT);
            else
                data = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM() + "&query=" + params[0] + "&mode=" + "regional_films" + "&lang=" + getIntent().getIntExtra("languageid", 0) + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT);
            basePojo = gson.fromJson(data, Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet())
                if (basePojo != null) {

                    if (basePojo.getData().getCount() > 0) {

                        if (basePojo.getData().getList() != null) {
                            // Appends only when rows exist and start is past 0; any other case
                            // replaces the list, so a search from offset 0 drops earlier rows.
                            if (arrdata.size() > 0 && start > 0) {

                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                previousTotal = 0;
                            }
                        }
                        // Unlike GetSongsList, the adapter is always rebuilt, then the list is
                        // scrolled back to firstVisibleItemPosition so the user keeps their place.
                        if (basePojo.getStatus()) {
                            setAdapter(arrdata);
                            mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                            addScrollListner();
                        } else dialog.displayCommonDialog(basePojo.getError());

                    } else {
                        // Empty result resets the paging state like GetSongsList but shows no
                        // toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
        }
    }
}
