/*
 * Shows a paged list of Hindi film songs in a RecyclerView, fetched from the server either from a
 * category URL with an optional alphabet filter or from a search query taken from the launching
 * intent. The song list and its adapter are kept on the host Mp3HindiLandingActivity, so this
 * fragment reads and replaces ctx.arrdata_mp3songs and ctx.mp3SongAdapter rather than owning them.
 * onCreateView picks the source, onResume or setData starts the first fetch when the shared list
 * is empty, and a scroll listener raises start by LIMIT to fetch each next page. Both AsyncTasks
 * replace the list on a first page and append on later ones.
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

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class Mp3HindiSongFragment extends Fragment  {

    View view;
    private String asyncTaskUrl;

    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private String from;
    private Mp3HindiLandingActivity ctx;

    //Recycler View
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Refreshed by the scroll listener on every scroll and compared there to decide when the next
     * page is due.
     */
    private int firstVisibleItemPosition = 0;
    private int visibleItemCount;
    private int totalItemCount;

    /**
     * Slack rows in the end-of-list test in addScrollListner; a larger value requests the next
     * page earlier.
     */
    private int visibleThreshold = 1;
    /**
     * loading stays true after a page request until the adapter's item count grows past
     * previousTotal, so one page is not requested twice while the first request is still pending.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * Offset sent to the server; 0 means a first page and makes both tasks replace the list
     * instead of appending.
     */
    private int start = 0;
    /**
     * Written by onResume; setData fetches only when fragmentVisible is true and fragmentResume is
     * false, so on a fresh fragment, where both start false, the call from onCreateView does not
     * fetch.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    private ListView alphabetslist;
    private TextView rowTextView;
    /**
     * Server form of the chosen letter, sent as &alpha= on category requests; empty until a letter
     * is picked.
     */
    private String str_alphbet = "";
    /**
     * Search text handed to each new adapter; set once a search result arrives.
     */
    private String search_word = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        // A missing extra becomes empty so the from.equals test below cannot throw.
        from = getActivity().getIntent().getStringExtra("from");
        if (from == null) {
            from = "";
        }

        // The cast ties this fragment to Mp3HindiLandingActivity as host; any other activity fails
        // here with a ClassCastException.
        ctx=((Mp3HindiLandingActivity) getActivity());
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The old rows are cleared and the adapter notified before the request, and start
                // returns to 0 so GetSongsList takes its replace branch for the new letter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                ctx.arrdata_mp3songs.clear();
                if (ctx.mp3SongAdapter != null) {
                    ctx.mp3SongAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        // A search launch fetches at once; other launches only choose asyncTaskUrl here and wait
        // for setData or onResume. The link extra is used as is and must already hold a query
        // string, since GetSongsList appends its parameters with &.
        if(getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }else if(getActivity().getIntent().getStringExtra("notification_url") != null){
            asyncTaskUrl = QuavidorConstants.BASE_URL + "song?d_type=" + ctx.getAppConfigJson().getD_type().getHINDI_FILMS() + "&c_type=" + ctx.getAppConfigJson().getC_type().getSONG();
        }else if(from.equals("mp3")){
            asyncTaskUrl = QuavidorConstants.BASE_URL + "song?d_type="+ ctx.getAppConfigJson().getD_type().getHINDI_FILMS() + "&c_type=" + ctx.getAppConfigJson().getC_type().getSONG();
        } else {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("link");
        }
        setData();

        return view;
    }

    /**
     * Called only when a first page replaces the list; the adapter is stored on the activity so
     * the tasks can notify it on later pages.
     */
    private void setAdapter(ArrayList< MP3HindiSongListPojo> arrdata_mp3songs) {
        ctx.mp3SongAdapter = new Mp3HindiSongAdapter(ctx, arrdata_mp3songs,"mp3_hindi", search_word);
        mRecyclerView.setAdapter(ctx.mp3SongAdapter);
        ctx.mp3SongAdapter.notifyDataSetChanged();
    }

    /**
     * Creates the shared list if absent, then starts a first fetch only when the visibility flags
     * allow it and the list is still empty.
     */
    private void setData() {
        if (ctx.arrdata_mp3songs == null) {
            ctx.arrdata_mp3songs = new ArrayList<>();
        }
        if (!fragmentResume && fragmentVisible) { //only when first time fragment is created
            if (ctx != null && ctx.arrdata_mp3songs != null && ctx.arrdata_mp3songs.size() == 0){

                if(getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                }else {
                    new GetSongsList().execute();
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // While showing with an empty shared list, the first fetch starts here and fragmentResume
        // is set so setData will not fetch; otherwise the flags only record visibility.
        if (isVisible() && isResumed()) { //only at fragment screen is resumed
            if (ctx != null && ctx.arrdata_mp3songs != null && ctx.arrdata_mp3songs.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                if(getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                    return;
                }
                new GetSongsList().execute();
                return;
            }
        }
        if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;

        }
    }

    /**
     * AsyncTask to get Songs list from server
     *
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {

        private MP3HindiSongPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only when online, so d may be null and is checked before
            // every dismissal.
            if (cd.isConnectingToInternet()) {

                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;

            // asyncTaskUrl already holds ?d_type=...&c_type=..., so paging and the letter are
            // appended with &; on the third page start equals 2 × LIMIT.
            String url = asyncTaskUrl+ "&start=" + start + "&limit="+ QuavidorConstants.LIMIT + "&alpha=" + str_alphbet;

            basePojo = ctx.parseJson(ctx.getAsyncTaskData(url), MP3HindiSongPojo.class);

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
            // The letter bubble placed by setBubblePosition is hidden once any response arrives,
            // success or not.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // Offline, nothing further happens: no dialog appears and the list keeps its rows.
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    int addedCount = 0;
                    if (basePojo.getData().getList() != null ) {

                        // Rows are appended only when some exist and start is past the first page;
                        // otherwise the server list replaces the shared one, gets a new adapter,
                        // and previousTotal resets so the scroll listener sees the new count as
                        // growth.
                        if (ctx.arrdata_mp3songs.size() > 0 && start > 0 ) {
                            addedCount = basePojo.getData().getList().size();
                            ctx.arrdata_mp3songs.addAll(basePojo.getData().getList());
                        } else {
                            ctx.arrdata_mp3songs.clear();
                            ctx.arrdata_mp3songs = basePojo.getData().getList();
                            previousTotal = 0;
                            setAdapter(ctx.arrdata_mp3songs);
                        }
                    }

                    // With 20 rows shown and a page of 20 appended, the size becomes 40 and rows
                    // 20 to 39 are reported inserted; on a first page addedCount stays 0 because
                    // setAdapter has already refreshed everything.
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {   // check if result is null or no data from server
                            // The inserted range covers the rows appended from this page, which
                            // end at the list's current size.
                            ctx.mp3SongAdapter.notifyItemRangeInserted(ctx.arrdata_mp3songs.size() - addedCount, addedCount);
                            addScrollListner();
                        } else {
                            // Resetting start means the next letter pick or fetch begins again
                            // from the first page.
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show(); // if no data is returned from server on scroll, disable scroll
                        }
                    } else {
                        // A false status shows the server's own error text; a null parse result
                        // instead shows the configured server error.
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());

                }
            }
        }
    }

    /**
     * AsyncTask to get search songs list from server
     *
     */
    private class GetSearchSongsList extends AsyncTask<String,Void, Void> {

        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search results take no letter filter, so the alphabet list is hidden.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled())
                return null;

            // The query is decoded from %20 to spaces before Uri.encode, so "tum%20hi" is sent as
            // tum%20hi and not double-encoded as tum%2520hi.
            String url = QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() +"&query=" + Uri.encode(params[0].replace("%20", " ")) +  "&mode=hindi_films&start="+start+"&limit=" + QuavidorConstants.LIMIT;

            basePojo = ctx.parseJson(ctx.getAsyncTaskData(url), MP3HindiSongPojo.class);

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                     // Read before the replace branch below so setAdapter passes the query to the
                     // new adapter.
                     search_word = ctx.getIntent().getStringExtra("search_text").trim();
                    int addedCount = 0;
                    if (basePojo.getData().getList() != null ) {

                        // Same append-or-replace rule as GetSongsList, but this task shows no
                        // loading dialog and no toast when a page is empty.
                        if (ctx.arrdata_mp3songs.size() > 0 && start > 0 ) {
                            addedCount = basePojo.getData().getList().size();
                            ctx.arrdata_mp3songs.addAll(basePojo.getData().getList());
                        } else {
                            ctx.arrdata_mp3songs.clear();
                            ctx.arrdata_mp3songs =basePojo.getData().getList();
                            setAdapter(ctx.arrdata_mp3songs);
                            previousTotal = 0;
                        }
                    }

                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0)
                        {   // check if result is null or no data from server
                            ctx.mp3SongAdapter.notifyItemRangeInserted(ctx.arrdata_mp3songs.size() - addedCount, addedCount);
                            addScrollListner();
                        } else {
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);

                        }
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());

                }
            }

        }

    }


    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Counts attached child views, which the end test below treats as the rows on
                // screen.
                visibleItemCount = recyclerView.getChildCount();

                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) //check for scroll down
                {
                    // The gate opens only after the item count has grown past the total seen at
                    // the last request, meaning the last page has been added.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // With 20 items, 8 on screen, the first visible at 11 and threshold 1: 20 - 8
                    // = 12 is not above 11 + 1 = 12, so the next page loads.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached, load the next page
                        start = start + QuavidorConstants.LIMIT;

                        // Search text longer than two characters after trimming pages through
                        // search results; shorter or missing text pages through the category list.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        }else {
                            new GetSongsList().execute();
                        }
                        // Set after the task starts so the gate above stays shut until the new
                        // rows raise the item count.
                        loading = true;
                    }
                }
            }
        });
    }
}
