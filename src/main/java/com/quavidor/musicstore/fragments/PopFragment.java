/*
 * Shows a paged list of songs fetched from the server, filtered either by a letter chosen from an
 * alphabet list or by a search text carried in the host activity's intent. The song list and its
 * adapter are stored on the host activity (arrdata_pop, pop_adapter), not on the fragment. Two
 * AsyncTasks build a query URL, parse the JSON reply with Gson into MP3HindiSongPojo, and then
 * either replace the list (first page) or append to it (later pages). A scroll listener raises
 * start by LIMIT near the end of the list and runs the matching task again. onCreateView and
 * onResume use the fragmentResume/fragmentVisible/fragmentOnCreated flags to decide when an empty
 * list triggers the first fetch.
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

public class PopFragment extends Fragment {
    private View view;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private OtherHindiSongLanding ctx;
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * Paging state read and updated by the scroll listener in addScrollListner.
     */
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItemPosition = 0;
    /**
     * The next page is requested once the last item is within this many rows of the first visible
     * one.
     */
    private int visibleThreshold = 1;
    /**
     * While true, no new page is requested; it clears only after the item count grows past
     * previousTotal, which stops one scroll from firing duplicate requests.
     */
    private boolean loading = true;
    /**
     * Item count when the last page arrived; reset to 0 whenever the list is replaced, so the next
     * load is detected from scratch.
     */
    private int previousTotal = 0;
    /**
     * Offset sent to the server; 0 marks a first page, which onPostExecute treats as "replace the
     * list" rather than "append".
     */
    private int start = 0;
    /**
     * Letter filter sent as the alpha parameter; empty until a letter is picked.
     */
    private String str_alphbet = "";
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Passed to each new adapter in setAdapter; filled only after a search reply arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        // Cast requires the host to be OtherHindiSongLanding, because the list, adapter and helper
        // methods used throughout live there.
        ctx = (OtherHindiSongLanding) getActivity();
        if (ctx.arrdata_pop == null)
            ctx.arrdata_pop = new ArrayList<>();
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(),
                QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[i].toLowerCase());
                // The old rows are cleared and the adapter notified before the fetch, so stale
                // songs vanish while the new letter loads.
                ctx.arrdata_pop.clear();
                if (ctx.pop_adapter != null) {
                    ctx.pop_adapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(i);
                // Resetting start makes the next reply replace the list instead of appending to
                // it.
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view,rowTextView,i);
            }
        });

        // Search mode is chosen when the intent's coming_from extra equals "search"; the query is
        // the trimmed search_text extra.
        if (getActivity().getIntent().getStringExtra("coming_from") != null
                && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().
                    getStringExtra("search_text").trim());
        } else if (!fragmentResume && fragmentVisible) {
            // Fetch only when the shared list is empty, so a recreated view reuses rows already
            // held by the activity.
            if (ctx.arrdata_pop != null && ctx.arrdata_pop.size() == 0) {
                new GetSongsList().execute();
            }
        }

        return view;
    }

    /**
     * A fresh adapter is built for every replaced list and stored on the activity, so the letter
     * handler and the tasks can notify it.
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> data) {
        ctx.pop_adapter = new Mp3HindiSongAdapter(ctx, data, "others", search_word);
        mRecyclerView.setAdapter(ctx.pop_adapter);
        ctx.pop_adapter.notifyDataSetChanged();
    }



    @Override
    public void onResume() {
        super.onResume();
        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }
        // Visible with an empty list: fetch the first page and mark that the resume path did the
        // loading.
        if (isVisible() && isResumed() && ctx.arrdata_pop != null && ctx.arrdata_pop.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            new GetSongsList().execute();
        } else if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }


    /**
     * Fetches one page of songs for the current letter and offset, then merges it into the shared
     * list.
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private MP3HindiSongPojo basePojo;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is shown only when online, so progressDialog can stay null; the
            // dismiss code checks for that.
            if (cd.isConnectingToInternet()) {
                progressDialog = QuavidorDialogs.showLoading(getActivity());
                progressDialog.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... urls) {
            if (isCancelled()) {
                return null;
            }
            // The URL combines config values from the activity, the languageid intent extra (0
            // when absent), the offset start, the page size LIMIT and the letter.
            String stringData = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "song?d_type=" + ctx.getAppConfigJson()
                    .getD_type().getPOP_SONGS()+ "&c_type="+
                    ctx.getAppConfigJson().getC_type().getSONG()
                    + "&song_type=" +
                    ctx.getAppConfigJson().getSong_type().getSONG()+
                    "&lang="+ctx.getIntent().getIntExtra("languageid",0)+ "&start=" + start + "&limit=" +QuavidorConstants.LIMIT+"&alpha="+str_alphbet);
            Gson gson = new Gson();
            // If parsing yields no object, basePojo stays null and onPostExecute shows the server
            // error dialog.
            basePojo = gson.fromJson(stringData, MP3HindiSongPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the letter bubble shown by setBubblePosition.
            rowTextView.setVisibility(View.GONE);
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    int addedCount = 0;
                    if (basePojo.getData().getList() != null) {
                        // Append only when rows exist and this is a later page; e.g. 20 rows held
                        // and start = LIMIT, so addedCount takes the new page's size.
                        if (ctx.arrdata_pop.size() > 0 && start > 0) {
                            addedCount = basePojo.getData().getList().size();
                            ctx.arrdata_pop.addAll(basePojo.getData().getList());
                        } else {
                            // First page: the old list object is emptied and replaced by the
                            // parsed one, with addedCount left at 0 because setAdapter already
                            // shows every row.
                            ctx.arrdata_pop.clear();
                            ctx.arrdata_pop = basePojo.getData().getList();
                            setAdapter(ctx.arrdata_pop);
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            // Notifies only the new tail: with 20 old rows and 20 added, size is
                            // 40 and the range inserted is 20..39; after a replace the range is
                            // empty.
                            ctx.pop_adapter.notifyItemRangeInserted(ctx.arrdata_pop.size() - addedCount, addedCount);
                            addScrollListner();
                        } else {
                            // A count of 0 ends paging: the offset resets, all scroll listeners
                            // are removed and the list returns to the top.
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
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

    /**
     * Registers the listener that asks for the next page when the user scrolls near the end.
     */
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                // Only downward scrolls (dy > 0) can trigger a page load.
                if (dy > 0) {
                    if (loading) {
                        // Growth past previousTotal means the requested page has arrived, so
                        // loading may start again.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 40 items, 8 visible, first visible at 31 gives 32 <= 32, so the
                    // next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start=start+QuavidorConstants.LIMIT;
                        // A trimmed search text longer than two characters selects the search
                        // endpoint; otherwise the letter listing is paged.
                        if (getActivity().getIntent().getStringExtra("search_text") != null
                                && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent()
                                    .getStringExtra("search_text").trim());
                        } else {
                            new GetSongsList().execute();
                        }
                        // Blocks further requests until the item count rises past previousTotal.
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Fetches one page of search results; the search text arrives as the first execute argument,
     * and the alphabet list is hidden.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... urls) {
            if (isCancelled()) {
                return null;
            }
            String stringData = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL+"inner_search?type=search&ctype="+
                    ctx.getAppConfigJson().getC_type().getSONG()+"&query="+
                    Uri.encode(urls[0].replace("%20", " "))+"&mode=others&d_type="+ctx.getAppConfigJson().getD_type().getPOP_SONGS()+"&lang="+
                    ctx.getIntent().getIntExtra("languageid",0)+"&start="+start+"&limit="+
                    QuavidorConstants.LIMIT);
            Gson gson = new Gson();
            basePojo = gson.fromJson(stringData, MP3HindiSongPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Stored before setAdapter runs below, so a first page's adapter receives the
                    // search word.
                    search_word = ctx.getIntent().getStringExtra("search_text").trim();
                    int addedCount = 0;
                    // Same replace-or-append rule as GetSongsList: append only when rows exist and
                    // start > 0.
                    if (basePojo.getData().getList() != null) {
                        if (ctx.arrdata_pop.size() > 0 && start > 0) {
                            addedCount = basePojo.getData().getList().size();
                            ctx.arrdata_pop.addAll(basePojo.getData().getList());
                        } else {
                            ctx.arrdata_pop.clear();
                            ctx.arrdata_pop = basePojo.getData().getList();
                            setAdapter(ctx.arrdata_pop);
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            ctx.pop_adapter.notifyItemRangeInserted(ctx.arrdata_pop.size() - addedCount, addedCount);
                            addScrollListner();
                        } else {
                            // No results end paging as in GetSongsList, but without the no-data
                            // toast.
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
}
