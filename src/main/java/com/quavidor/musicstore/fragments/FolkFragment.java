/*
 * Shows a paged list of folk songs fetched from a server, filtered either by a chosen starting
 * letter or, when the host activity was opened from a search, by the search text. onCreateView
 * wires a letter list and a RecyclerView, then starts one of two AsyncTasks. Each task builds a
 * query from the current start offset, fetches the response text through the host activity, parses
 * it with Gson, and on the main thread either replaces or extends the song list. The list and its
 * adapter are fields on the host activity, so they survive a rebuilt view. The fields start,
 * str_alphbet and search_word shape every request, and scrolling near the end advances start by
 * QuavidorConstants.LIMIT and repeats the same task.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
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
import com.quavidor.musicstore.activity.OtherHindiSongLanding;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

/**
*
* This is the fragment file which shows list of folk songs
*/
public class FolkFragment extends Fragment {

    private View view;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ListView alphabetslist;
    private TextView rowTextView;

    /**
     * Paging state read by the scroll listener. start is the offset sent to the server. loading
     * stays true from a page request until the adapter count grows past previousTotal.
     */
    private int firstVisibleItemPosition = 0;
    private int totalItemCount;
    private int visibleItemCount;
    /**
     * With a threshold of 1, the next page is requested once the first visible position plus one
     * reaches the count of rows not on screen.
     */
    private int visibleThreshold = 1;
    private boolean loading = true;
    private int previousTotal = 0;
    private int start = 0;

    /**
     * Holds the converted letter sent as the alpha parameter. It stays at its initial value until
     * a letter is tapped.
     */
    private String str_alphbet = "";
    private OtherHindiSongLanding ctx;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;

    /**
     * Set in onResume and read in onCreateView. In a fresh instance onCreateView runs before
     * onResume, so both flags are still false and the first load comes from onResume rather than
     * from onCreateView. fragmentOnCreated only gates the reset done while the fragment is hidden.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private boolean flag_editText = false;
    /**
     * Passed to every new adapter built in setAdapter. It is filled from the search_text extra
     * only after a search response arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        mRecyclerView = view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = view.findViewById(R.id.row_text_view);
        alphabetslist = view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        // The host must be an OtherHindiSongLanding, because the cast throws otherwise. The shared
        // song list, its adapter and the network helper all live on that activity.
        ctx = (OtherHindiSongLanding) getActivity();


        /**
         * for displaying alphabets
         */
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);

        alphabetslist.setVisibility(View.VISIBLE);

        alphabetslist.setAdapter(alpha_adapter);
        /**
         * Get alphabets list by item click
         */
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped letter is lowercased and converted by the activity before use as the
                // alpha parameter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // The shared list is emptied and the adapter notified before the request, so songs
                // from the previous letter disappear while the new page loads.
                ctx.arrdata_folk.clear();
                if (ctx.folk_adapter != null) {
                    ctx.folk_adapter.notifyDataSetChanged();
                }
                /**
                 * get the alphabet position for displaying the selection
                 */
                alpha_adapter.setSelectedIndex(position);
                // Resetting the offset makes onPostExecute take its replace branch instead of
                // appending to the old letter's rows.
                start = 0;
                new GetSongsList().execute();
                /**
                 * show the selected alphabet
                 */
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        /**
         * If coming from search then get search songs list
         */
        if (getActivity().getIntent().getStringExtra("coming_from") !=null
                && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            // The trimmed search text becomes params[0]. The letter list is hidden by this task's
            // onPreExecute.
            new GetSearchSongsList().execute(getActivity().getIntent()
                    .getStringExtra("search_text").trim());

        } else {
            /**
             * Get songs list
             */
            if (!fragmentResume && fragmentVisible) {
                // Fetches only when the shared list is still empty, and only when a previous
                // onResume saw the fragment visible without starting a load itself.
                if (ctx.arrdata_folk != null
                        && ctx.arrdata_folk.size() == 0) {
                    new GetSongsList().execute();
                }
            }
        }

        return view;
    }

    /**
     * For setting the folk list
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> data) {
        // A new adapter is built on each full reload and stored on the activity, so both tasks and
        // the letter click handler notify the same instance. search_word is passed so the adapter
        // receives the current query.
        ctx.folk_adapter = new Mp3HindiSongAdapter(ctx, data, "others", search_word);
        mRecyclerView.setAdapter(ctx.folk_adapter);
        ctx.folk_adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        /**
         * for hiding soft keyboard
         */
        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }

        // A load starts only when the fragment is both visible and resumed, was not opened from a
        // search, and the shared list is still empty.
        if (FolkFragment.this.isVisible() && isResumed()
                && !"search".equals(getActivity().getIntent().getStringExtra("coming_from"))
                && ctx.arrdata_folk != null
                && ctx.arrdata_folk.size() == 0) {

            // Marks that onResume started the load, so a later onCreateView for this instance will
            // not start another one.
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            new GetSongsList().execute();
        } else if (FolkFragment.this.isVisible()) {

            // Visible, but the list is filled or the fragment came from a search, so nothing loads
            // here. The flags let a later onCreateView fetch if the list is empty by then.
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!FolkFragment.this.isVisible()) {

            // Resets the flags only after at least one visible onResume has run.
            if (fragmentOnCreated) {
                fragmentVisible = false;
                fragmentResume = false;
            }
        }
    }

    /**
     * On scroll down again get more songs list
     */
    private void addScrollListner() {
         /*
        Add on scroll listner for recyclerview
         */
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // downward scrolling

                if (dy > 0) {
                    // Latch example: previousTotal is 0 and a 20-row page arrives. The first
                    // downward scroll sees 20 > 0, so loading becomes false and previousTotal
                    // becomes 20.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }


                    // Example: 20 rows in total, 8 on screen, first visible position 11. Then 20 -
                    // 8 = 12 <= 11 + 1, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached
                        start = start + QuavidorConstants.LIMIT;
                        // Repeats whichever query opened the fragment, re-reading the search text
                        // from the intent each time.
                        if ("search".equals(getActivity().getIntent().getStringExtra("coming_from"))) {
                            new GetSearchSongsList().execute(getActivity().getIntent()
                                    .getStringExtra("search_text").trim());
                        } else {
                            new GetSongsList().execute();
                        }

                        // Set after the request starts, so further scroll events do nothing until
                        // the row count grows past previousTotal.
                        loading = true;
                    }
                }
            }
        });
    }

    private class GetSongsList extends AsyncTask<Void, Void, Void> {

        /**
         * Stays null when no connection is detected in onPreExecute, which is why both onCancelled
         * and onPostExecute check it before dismissing.
         */
        ProgressDialog d;
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only when a connection is detected, and onPostExecute
            // dismisses it whenever it is showing.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only returns early if the task was cancelled before the fetch began.
            if (isCancelled()) {
                return null;
            }

            Gson googleJson = new Gson();
            // Holds the response text from getAsyncTaskData, not a URL. The request is the
            // intent's url extra plus offset, page size and letter.
            String url = ctx.getAsyncTaskData(ctx.getIntent()
                    .getStringExtra("url") + "&start=" + start
                    + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet);
            // Gson returns null for null input. That leaves basePojo null, and onPostExecute then
            // shows the configured server error.
            basePojo = googleJson.fromJson(url, MP3HindiSongPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (d != null) {
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the letter bubble shown by setBubblePosition.
            rowTextView.setVisibility(View.GONE);
            if (d != null) {
                if (d.isShowing()) {
                    d.dismiss();
                }
            }
            // Without a detected connection the response is dropped.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {

                    if (basePojo.getData().getList() != null) {
                        // Appends only when rows already exist and the offset is past the first
                        // page. Example: 20 rows held, start 20 and a 20-row page give insertStart
                        // 20, so rows 20 to 39 are announced.
                        if (ctx.arrdata_folk.size() > 0
                                && start > 0) {

                            int insertStart = ctx.arrdata_folk.size();
                            ctx.arrdata_folk.addAll(basePojo.getData().getList());
                            ctx.folk_adapter.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());

                        } else {
                            // Replace branch, used for a first page, a new letter or an empty
                            // list. previousTotal is reset so the scroll latch counts from zero
                            // for the new adapter.
                            ctx.arrdata_folk.clear();
                            ctx.arrdata_folk = basePojo.getData().getList();
                            setAdapter(ctx.arrdata_folk);
                            previousTotal = 0;
                        }
                    }
                    // A true status with a positive count turns on scroll paging. A zero count
                    // stops paging: the offset is reset, all scroll listeners are removed, the
                    // list returns to the top and a toast says no data.
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            // The adapter shares the list, so its count already includes the rows
                            // added above (announced there); this reports no further rows.
                            ctx.folk_adapter
                                    .notifyItemRangeInserted(ctx.folk_adapter
                                                    .getItemCount(),
                                            ctx.arrdata_folk.size()
                                                    - ctx.folk_adapter
                                                    .getItemCount());
                            addScrollListner();
                        } else {
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A false status shows the error text supplied in the response.
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    // A null parse result shows the server error text from the activity's app
                    // config.
                    dialog.displayCommonDialog(ctx.getAppConfigJson()
                            .getServer_error());
                }
            }

        }
    }

    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search results are not filtered by letter, so the letter list is hidden. Unlike the
            // letter task, no loading dialog is shown.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            Gson googleJson = new Gson();

            // Each "%20" in the text is turned back into a space before Uri.encode. Otherwise the
            // percent sign would be encoded again as %25. The type and mode come from the app
            // config, and lang comes from the languageid extra, which defaults to 0.
            String url = ctx
                    .getAsyncTaskData(QuavidorConstants.BASE_URL
                            + "inner_search?type=search&ctype="
                            + ctx.getAppConfigJson().getC_type().getSONG()
                            + "&query="
                            + Uri.encode(params[0].replace("%20", " "))
                            + "&mode=others&d_type="
                            + ctx.getAppConfigJson().getD_type().getFOLK_SONGS()
                            + "&lang="
                            + ctx.getIntent().getIntExtra("languageid",0)
                            + "&start=" + start
                            + "&limit=" + QuavidorConstants.LIMIT);

            basePojo = googleJson.fromJson(url,
                    MP3HindiSongPojo.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Set before setAdapter runs below, so a newly built adapter gets the current
                    // trimmed query.
                    search_word=getActivity().getIntent().getStringExtra("search_text").trim();

                    if (basePojo.getData().getList() != null) {
                        if (ctx.arrdata_folk.size() > 0
                                && start > 0) {

                            int insertStart = ctx.arrdata_folk.size();
                            ctx.arrdata_folk.addAll(basePojo.getData().getList());
                            ctx.folk_adapter.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());

                        } else {
                            ctx.arrdata_folk.clear();
                            ctx.arrdata_folk = basePojo.getData().getList();
                            setAdapter(ctx.arrdata_folk);
                            previousTotal = 0;
                        }
                    }


                    // Same status handling as the letter task, except that no toast is shown when
                    // the count is zero.
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            ctx.folk_adapter
                                    .notifyItemRangeInserted(ctx.folk_adapter
                                                    .getItemCount(),
                                            ctx.arrdata_folk.size()
                                                    - ctx.folk_adapter
                                                    .getItemCount());
                            addScrollListner();
                        } else {
                            // Resetting start and removing the listeners stops further search
                            // pages from being requested by scrolling.
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                        }
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson()
                            .getServer_error());
                }
            }
        }
    }
}
