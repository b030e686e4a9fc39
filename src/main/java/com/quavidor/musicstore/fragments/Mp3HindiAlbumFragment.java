/*
 * Shows a paged list of Hindi film albums in a RecyclerView, filtered either by a letter tapped in
 * an alphabet ListView or by a search text passed in the activity's intent. A letter tap, the
 * first onResume with an empty list, or a scroll near the end of the list starts GetSongsList or
 * GetSearchSongsList. Each task fetches JSON through the host activity and parses it with Gson. A
 * first page replaces arrdata and rebuilds the adapter, and later pages are appended with a
 * range-insert notification. The tasks and the scroll listener share start, loading,
 * previousTotal, search_word and arrdata.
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
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class Mp3HindiAlbumFragment extends Fragment {
    private View view;
    private ConnectionDetector cd;
    private Mp3HindiLandingActivity ctx;
    private QuavidorDialogs dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private int firstVisibleItemPosition = 0;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * With a threshold of 1, the next page is requested once the first visible position plus 1
     * reaches the count of items not on screen.
     */
    private int visibleThreshold = 1;
    /**
     * While true, scroll-triggered loads are blocked; it is cleared only when the item count has
     * grown past previousTotal.
     */
    private boolean loading = true;
    /**
     * Item count seen when the last page arrived; reset to 0 whenever a first page replaces the
     * list.
     */
    private int previousTotal = 0;
    /**
     * Offset sent as the start parameter; grows by LIMIT per page and returns to 0 on a letter tap
     * or when a page comes back empty.
     */
    private int start = 0;
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private ListView alphabetslist;
    private TextView rowTextView;
    private String str_alphbet = "";
    /**
     * These three flags are set in onResume; onCreateView starts a load only when fragmentVisible
     * is true and fragmentResume is false.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Once non-empty, scroll paging calls GetSearchSongsList instead of GetSongsList; it is set
     * only after a search result arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        // The cast requires the host to be Mp3HindiLandingActivity, otherwise it throws
        // ClassCastException.
        ctx = (Mp3HindiLandingActivity) getActivity();
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is cleared and the adapter notified before the new load, so old rows
                // vanish at once; start goes back to 0 so onPostExecute takes the replace branch.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                arrdata.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });
        // Fields outlive the view, so an existing list is kept when the view is recreated.
        if (arrdata == null)
            arrdata = new ArrayList<MP3HindiAlbumListPojo>();
        if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new GetSongsList().execute();
            }
        }
        return view;
    }

    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> arrdata) {
        // A fresh adapter wraps the given list itself, so later appends to arrdata show after a
        // notify call.
        mAdapter = new Mp3HindiAlbumAdapter(ctx, arrdata, "hindi", search_word);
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
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 20 items, 8 on screen, first visible 11 gives 20 - 8 = 12 <= 11 +
                    // 1, so start moves from 0 to LIMIT and the next page is fetched.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        if (!search_word.isEmpty()) {
                            new GetSearchSongsList().execute(search_word);
                        } else {
                            new GetSongsList().execute();
                        }
                        // Blocks repeated requests until the next scroll sees a larger item count.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On a resume with an empty list, search results are loaded when the intent's coming_from
        // equals "search", otherwise the letter list is loaded; the early return keeps the flag
        // updates below from overriding this.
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

        // Records visibility so a later onCreateView knows whether to start the first load itself.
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
     * Async task GetSongsList to load a page of Hindi film albums for the selected alphabet
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        /**
         * The loading dialog is created only when online, so it may be null in onCancelled and
         * onPostExecute.
         */
        ProgressDialog d;
        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ctx.hideSoftKeyboard();
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            // Runs off the main thread and reads start and str_alphbet as they were when it ran;
            // c_type falls back to 1 when the intent lacks it.
            String jsonData = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "album?d_type=" + ctx.getAppConfigJson().getD_type().getHINDI_FILMS() + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1) + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG()
                    + "&alpha=" + str_alphbet);
            basePojo = gson.fromJson(jsonData, Mp3HindiAlbumPojo.class);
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
            // Hides the letter bubble shown by setBubblePosition once any load finishes.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing())
                d.dismiss();
            // When offline, the result is ignored.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // A count of 0 is treated as the end of the list: paging stops by removing
                    // every scroll listener, the view returns to the top, and a no-data toast is
                    // shown.
                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            // Appending happens only for a later page onto existing rows; a first
                            // page (start 0) or an emptied list takes the replace branch.
                            if (arrdata.size() > 0 && start > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                // Clearing before reassigning empties the list object the previous
                                // adapter held.
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // oldSize is set to the new size, so the insert notice below
                                // covers 0 rows, because the new adapter already shows them;
                                // previousTotal 0 lets the scroll gate reopen.
                                oldSize = arrdata.size();
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            // Example: after appending 20 rows to 20, this notifies 20 rows
                            // inserted at position 20.
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            // A listener is added after every successful page, including appended
                            // ones.
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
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

    /**
     * Loads a page of album search results for the query given as the first parameter; it shows no
     * loading dialog and hides the alphabet list while searching.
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
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            // search_text comes with its spaces as %20 (HindiFilmsSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            String jsonData = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM() + "&query=" + Uri.encode(params[0].replace("%20", " "))
                                        + "&mode=hindi_films" + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT);
            basePojo = gson.fromJson(jsonData, Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // The stored word is taken from the intent, not from the task parameter, and
                    // from then on switches scroll paging to search.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            if (arrdata.size() > 0 && start > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                oldSize = arrdata.size();
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }
}
