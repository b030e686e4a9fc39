/*
 * Shows a paged, vertically scrolling list of ghazal and sufi albums in a RecyclerView. The list
 * is filtered by a letter tapped in a side alphabet list, or it shows search results when the
 * activity was opened from search. onCreateView builds the base request URL from the intent or
 * stored prefs, wires the alphabet list and may start the first fetch; onResume starts it instead
 * when the fragment is visible with an empty list. Two AsyncTasks fetch JSON through the activity
 * and parse it with Gson, then either install a new adapter (first page) or append rows. The
 * fields start, str_alphbet, arrdata, previousTotal and loading carry the paging state shared by
 * the tasks and the scroll listener, which advances start by LIMIT to request each next page.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GajalSufiActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class GajalSufiAlbumFragment extends Fragment {


    private View view;

    /**
     * Rows backing the adapter; the first page replaces this reference with the parsed list, so
     * the adapter and the field can point at a new list after each letter change.
     */
    private ArrayList<MP3HindiAlbumListPojo> arrdata;

    /**
     * Stays null until a first page arrives, because setAdapter is the only place it is created.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    /**
     * Base list URL without paging; the album task appends start, limit and alpha to it on every
     * request.
     */
    private String asyncTaskUrl;
    private GajalSufiActivity ctx;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;

    /**
     * Scroll paging state: with visibleThreshold 5, 20 loaded rows, 6 on screen and the first
     * visible at 10, 20 - 6 = 14 <= 10 + 5, so the next page is requested.
     */
    private int firstVisibleItemPosition = 0;
    private int visibleThreshold = 5;
    private int visibleItemCount, totalItemCount;
    /**
     * Starts true so the first downward scroll only records previousTotal before any page is
     * requested.
     */
    private boolean loading = true;
    private int previousTotal = 0;


    /**
     * Offset of the next page to request; reset to 0 on a letter tap or an empty result, so the
     * next result is treated as a first page.
     */
    private int start = 0;
    /**
     * Empty until a letter is tapped, so the first album request sends an empty alpha value.
     */
    private String str_alphbet = "";
    private TextView rowTextView;


    private ListView alphabetslist;


    /**
     * Set in onResume; onCreateView only auto-loads when fragmentVisible is true and
     * fragmentResume is false.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    private String search_word="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);

        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        ctx = (GajalSufiActivity) getActivity();
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Created only once, so rows survive view recreation and the empty-size checks below
        // decide whether a fetch is needed.
        if (arrdata == null){
            arrdata = new ArrayList<>();
        }

        // The "ghazals_sufi" album push gives the list URL in the notification extra.
        // Otherwise the URL is built from the stored d_type, the intent's c_type (default 1) and
        // the configured song type.
        if (getActivity().getIntent().getStringExtra("notification_key") != null && getActivity().getIntent().getStringExtra("notification_key").equals("ghazals_sufi")) {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        } else {
            // With a stored d_type of 2 and no c_type extra, this gives BASE_URL +
            // "album?d_type=2&c_type=1&song_type=" followed by the configured SONG value.
            asyncTaskUrl = QuavidorConstants.BASE_URL + "album?d_type=" + ctx.getIntFromPrefs(QuavidorConstants.D_TYPE) + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1) + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG();
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);

        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Clearing the rows and notifying empties the screen at once; start is reset so
                // the fetched page replaces the list and gets a new adapter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                arrdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetGajalSuflAlbumList().execute();
                ctx.setBubblePosition(itemView, rowTextView, position);
            }

        });

        // Search results load only while the list is empty, so returning to an already filled view
        // does not refetch.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search") && arrdata != null && arrdata.size() == 0) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else  if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new GetGajalSuflAlbumList().execute();
            }
        }
        return view;
    }

    /**
     * Fetches one page of albums for the current letter, starting at start with
     * QuavidorConstants.LIMIT rows.
     */
    private class GetGajalSuflAlbumList extends AsyncTask<Void, Void, Void> {

        private Mp3HindiAlbumPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown only when online; offline, d stays null and the null
            // checks below skip dismissal.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // Each call asks for LIMIT rows from offset start for the current letter; a null parse
            // result is handled in onPostExecute as a server error.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet),
                    Mp3HindiAlbumPojo.class);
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
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // If the connection is gone by the time the task ends, the parsed result is dropped
            // without any message.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Append case: with 20 rows and a 20-row page, oldSize is 20 and
                            // notifyItemRangeInserted(20, 20) adds only the new rows, keeping the
                            // scroll position.
                            if (arrdata.size() > 0 && start > 0) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                // First page: the parsed list becomes arrdata, and previousTotal
                                // is zeroed so the scroll listener's growth check counts from the
                                // new list size.
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);

                                previousTotal = 0;
                            }
                        }

                        // When status is true, the scroll listener that requests the next page is
                        // registered; otherwise the server's error text is shown.
                        if (basePojo.getStatus()) {

                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // No rows: paging stops by removing scroll listeners and resetting the
                        // offset, and the list jumps back to the top.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null parse result shows the generic server error from the app config.
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Same flow as the album task, but it queries inner_search with the query passed to execute,
     * shows no loading dialog and hides the alphabet list.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            // Unlike the album task, this URL sends no alpha value, so letter selection does not
            // affect search pages.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM() + "&query=" + params[0] + "&mode=ghazal_sufi&start=" + start + "&limit=" + QuavidorConstants.LIMIT),
                    Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // search_word is set before setAdapter so the adapter created for the first
                    // page receives it.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0 ) {
                        if (basePojo.getData().getList()!=null) {
                            if (arrdata.size() > 0 && start > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);

                                previousTotal =0;
                            }
                        }

                        if (basePojo.getStatus()) {

                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // Empty search result: paging stops as in the album task, but no toast is
                        // shown.
                        start =0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> ltData) {
        // Each call builds a new adapter on the given list, tagged "gajal_sufi" and given the
        // current search word.
        mAdapter = new Mp3HindiAlbumAdapter(ctx, ltData,"gajal_sufi",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }


    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger loading.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // The item count growing past previousTotal means the requested page has
                        // arrived, which clears loading so another page may be requested.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {

                        start = start + QuavidorConstants.LIMIT;
                        // A trimmed search text longer than 2 characters pages through search
                        // results; otherwise album pages for the current letter are fetched.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length()>2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        } else {
                            new GetGajalSuflAlbumList().execute();
                        }
                        // Blocks further requests until the item count grows past previousTotal
                        // again.
                        loading = true;
                    }
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // ctx is only set in onCreateView, so it can be null here.
        if (ctx!=null){
            ctx.hideSoftKeyboard();
        }

        // Visible, resumed and still empty: load now and mark that onResume started it; the return
        // skips the flag updates below.
        if (isVisible() && isResumed()){
            if (arrdata != null && arrdata.size() == 0){
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;

                if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search") && arrdata != null && arrdata.size() == 0) {
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                } else {
                    new GetGajalSuflAlbumList().execute();
                }
                return;
            }
        }

        // Visible with data present: fragmentVisible lets a later onCreateView start a fetch if
        // the list is empty then.
        if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }
}
