/*
 * Shows a paged list of regional film albums inside Mp3RegionalActivity, browsed by a chosen
 * starting letter or narrowed by a search text carried in the launching intent. onCreateView
 * builds the recycler view and letter list and picks the base URL. GetSongsList and
 * GetSearchSongsList fetch JSON in the background and parse it with Gson. In onPostExecute they
 * either replace arrdata behind a new adapter when start is 0, or append to it for later pages.
 * addScrollListner moves start forward by QuavidorConstants.LIMIT and fires the next fetch near
 * the end of the list, while onResume and the fragment flags decide when a first load runs.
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
import com.quavidor.musicstore.activity.Mp3RegionalActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class RegionalMoviesAlbumFragment extends Fragment {
    private Mp3RegionalActivity ctx;
    private View view;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private String asyncTaskUrl;
    private TextView rowTextView;
    /**
     * Scroll bookkeeping, refreshed from the layout manager on every scroll event.
     */
    private int firstVisibleItemPosition = 0, totalItemCount, visibleItemCount;
    /**
     * Rows left before the end that trigger the next page: with 20 items, 8 on screen and the
     * first visible at 7, 20 - 8 = 12 <= 7 + 5, so a page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Stays true after a page request until the item count grows past previousTotal, which keeps
     * repeated scroll events from firing the same page twice.
     */
    private boolean loading = true;
    /**
     * Item count seen when the last page arrived; reset to 0 whenever a fresh first page replaces
     * the list.
     */
    private int previousTotal = 0;
    /**
     * Offset of the next page. It is advanced by QuavidorConstants.LIMIT per page and reset to 0
     * for a fresh list.
     */
    private int start = 0;
    /**
     * Letter filter sent as the alpha parameter; empty until a letter is tapped.
     */
    private String str_alphbet = "";
    private ListView alphabetslist;
    /**
     * Flags shared by onCreateView and onResume to decide whether the initial load should run.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Passed to each new adapter; set from the intent's search_text once a search result arrives.
     */
    private String search_word = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (Mp3RegionalActivity) getActivity();
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        // A notification URL, when present, replaces the built album URL; both already carry a
        // query string, so GetSongsList appends its paging parameters with '&'.
        if(getActivity().getIntent().getStringExtra("notification_url")!=null){
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        }else {
            // Language id defaults to 0 and c_type to 1 when the intent lacks them; the d_type and
            // song_type values come from the activity's app config.
            asyncTaskUrl = QuavidorConstants.BASE_URL + "album" + "?lang="
                    + getActivity().getIntent().getIntExtra("languageid", 0) + "&d_type="
                    + ctx.getAppConfigJson().getD_type().getREGIONAL_FILMS() + "&c_type="
                    + getActivity().getIntent().getIntExtra("c_type", 1) + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG();
        }

        // Created only on the first view creation, so an existing list survives a later
        // onCreateView on the same fragment.
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap clears both this list and the activity's list and resets start to 0, so
                // the fetch counts as a fresh first page and installs a new adapter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                ctx.arrdata.clear();
                arrdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });
        // A search launch takes priority; otherwise the first load runs only when the fragment is
        // flagged visible, not resumed, and the activity's list is empty.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else if (!fragmentResume && fragmentVisible && ctx.arrdata != null && ctx.arrdata.size() == 0) {
            new GetSongsList().execute();
        }
        return view;
    }

    /**
     * Used only for a fresh first page; later pages are added to arrdata and announced through the
     * current adapter.
     */
    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> mdata) {
        mAdapter = new Mp3HindiAlbumAdapter(ctx, mdata,"regional",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Paging listener, attached after each page whose status is true.
     */
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can request more rows.
                if (dy > 0) //check for scroll down
                {
                    // The first scroll after new rows arrive records the larger count and reopens
                    // paging.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached
                        start = start + QuavidorConstants.LIMIT;
                        // Paging goes to the search endpoint only when the trimmed search text is
                        // longer than 2 characters; spaces are sent as %20.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim().replaceAll(" ", "%20"));
                        } else {
                            new GetSongsList().execute();
                        }
                        loading = true;

                    }
                }
            }
        });
    }

    /**
     * Fetches one page of search results for the query passed as the first argument, at the
     * current start offset.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The letter list is hidden because letter browsing does not apply to search results.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled())
                return null;
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL
                    + "inner_search" + "?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM()+"&query=" + params[0]
                    + "&mode=" + "regional_films" + "&lang=" + getActivity().getIntent().getIntExtra("languageid", 0) + "&start=" + start + "&limit="+QuavidorConstants.LIMIT),
                    Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void avoid) {
            super.onPostExecute(avoid);
            rowTextView.setVisibility(View.GONE);
            // Results are handled only while a connection is detected; otherwise the task ends
            // with nothing shown.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Later pages are appended; anything else, including start 0, replaces
                            // the list and resets previousTotal.
                            if (arrdata.size() > 0 && start > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page ends paging: start returns to 0, scroll listeners are
                        // removed so no further requests fire, and the list jumps to the top.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    // A null parse result shows the server error text from the app config.
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Fetches one page for the browse URL, with the current start offset and the selected letter,
     * behind a loading dialog.
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private Mp3HindiAlbumPojo basePojo;
        ProgressDialog d;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ctx.hideSoftKeyboard();
            // The loading dialog appears only when a connection is detected, so d can stay null
            // and is checked before dismissal.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;
            // Page size is QuavidorConstants.LIMIT; start is read when the task runs, so it
            // reflects the latest scroll or letter change.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit="+QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), Mp3HindiAlbumPojo.class);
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
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            if (arrdata.size() > 0 && start > 0) {
                                // Count taken before addAll so the insert range is exact: 20 old
                                // rows plus 20 new gives notifyItemRangeInserted(20, 20).
                                int oldCount = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldCount, arrdata.size() - oldCount);
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // Same end-of-data handling as the search task, plus a short no-data
                        // toast.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(ctx != null){
            ctx.hideSoftKeyboard();
        }
        if (isVisible() && isResumed()) {
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                } else {
                    new GetSongsList().execute();
                }
                return;
            }
        }
        // Otherwise only the flags are updated: visible marks the fragment ready, and a hidden
        // fragment that was already created clears both resume and visibility.
        if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentResume = false;
            fragmentVisible = false;
        }
    }
}
