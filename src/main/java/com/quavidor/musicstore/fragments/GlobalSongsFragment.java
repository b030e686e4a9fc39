/*
 * Shows a paged list of songs that match the search text from the hosting activity's intent. The
 * rows and the adapter are kept on that activity, and the fragment reads and replaces them there.
 * Each page is fetched by a background task: onCreateView starts the first request, and onResume
 * asks again only while the shared list is empty and no request is outstanding. Once a page
 * arrives with a true status, a scroll listener watches downward scrolling. Near the end of the
 * list it moves start forward by one page size and requests the next page.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GlobalSearchTabListActivity;
import com.quavidor.musicstore.adapter.GlobalSongsAdapter;
import com.quavidor.musicstore.pojo.GlobalSongspojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class GlobalSongsFragment extends Fragment {

    /**
     * Read from the intent's "search_text" extra in onCreateView, and used both in the request
     * query and by the adapter.
     */
    private String search_txt;
    /**
     * The hosting activity, which must be a GlobalSearchTabListActivity or the cast in
     * onCreateView throws. It provides config, network fetch and JSON parsing, and owns arrdata
     * and globalSearchSongsAdapter.
     */
    private GlobalSearchTabListActivity ctx;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    //paging variables
    private int firstVisibleItemPosition = 0, visibleItemCount, totalItemCount;
    /**
     * The next page is requested once rows not on screen (total minus visible) are at most the
     * first visible position plus this value. For example, with 20 rows, 8 visible and the first
     * visible at 11: 12 <= 12, so a fetch starts.
     */
    private int visibleThreshold = 1;
    /**
     * Starts true, so the first scroll event only records previousTotal. It is set true again
     * after each request, and stays true until the item count has grown past previousTotal.
     */
    private boolean loading = true;
    /**
     * start is the row offset sent to the server and grows by LIMIT per page. previousTotal is the
     * item count seen when the last page landed.
     */
    private int previousTotal = 0, start = 0;

    private View view;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;

    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Set in onPreExecute and cleared when the task finishes or is cancelled, so onResume does not
     * start a second request while one is running.
     */
    private boolean requestPending = false;

    public GlobalSongsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_global_songs, container, false);
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        ctx = (GlobalSearchTabListActivity) getActivity();
        // The query is URL-encoded where the request URL is built, so "old songs" is sent as
        // "old%20songs". The adapter receives the text as typed.
        search_txt = ctx.getIntent().getStringExtra("search_text");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.global_songs_recycler_view);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Reuses a list the activity already holds instead of replacing it, so rows kept on the
        // activity are not thrown away when the view is created again.
        if (ctx.arrdata == null)
            ctx.arrdata = new ArrayList<>();
        //for first time data setup
        new GetGlobalSongslist().execute();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Request again when the fragment is shown and resumed but still has no rows and no request
        // is pending.
        if (isVisible() && isResumed() && ctx.arrdata != null && ctx.arrdata.size() == 0 && !requestPending) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            new GetGlobalSongslist().execute();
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
     * Fetches one page at the current start offset and merges it into the activity's list, or
     * reports an empty or failed result.
     */
    private class GetGlobalSongslist extends AsyncTask<Void, Void, Void> {
        private GlobalSongspojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestPending = true;

            // When offline, only a dialog is shown and doInBackground still runs. In that case d
            // stays null, which is why both dismiss sites check for null.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (isCancelled())
                return null;

            // The query is start=0 for the first page, then LIMIT, 2×LIMIT and so on as the scroll
            // listener advances start. A null parse result takes the server-error branch in
            // onPostExecute.
            basePojo = ctx.parseJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() + "&query=" + Uri.encode(search_txt) + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), GlobalSongspojo.class);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            requestPending = false;
            if (d != null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            requestPending = false;
            if (d != null && d.isShowing())
                d.dismiss();
            //setting up adapter and paging

            if (basePojo != null) {

                if (basePojo.getData().getCount() > 0) {

                    // The size is taken before adding, so the notify below covers only the new
                    // rows. For example, 20 rows plus 20 new gives notifyItemRangeInserted(20,
                    // 20).
                    int insertedFrom = ctx.arrdata.size();
                    if (basePojo.getData().getList() != null) {

                        if (ctx.arrdata.size() > 0) {
                            ctx.arrdata.addAll(basePojo.getData().getList());
                        } else {
                            // An empty list is replaced by the server's list, and a new adapter is
                            // built around it. previousTotal is reset so the scroll check counts
                            // from this new list.
                            ctx.arrdata.clear();
                            ctx.arrdata = basePojo.getData().getList();
                            ctx.globalSearchSongsAdapter = new GlobalSongsAdapter(ctx, ctx.arrdata, search_txt);
                            mRecyclerView.setAdapter(ctx.globalSearchSongsAdapter);
                            previousTotal = 0;
                        }
                    }

                    if (basePojo.getStatus()) {
                        ctx.globalSearchSongsAdapter.notifyItemRangeInserted(insertedFrom, ctx.arrdata.size() - insertedFrom);
                        // Paging starts only after a page has arrived with a true status, because
                        // that is the only place the listener is attached.
                        addScrollListner();
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    // No rows came back. The offset is reset, paging stops because every scroll
                    // listener is removed, and the list returns to the top.
                    start = 0;
                    firstVisibleItemPosition = 0;
                    mRecyclerView.clearOnScrollListeners();
                    mRecyclerView.scrollToPosition(0);
                    Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                }
            } else {
                dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                // A later page failed, so start steps back one page and loading is cleared. The
                // next scroll that triggers a fetch asks for the same offset again: with start 40
                // and LIMIT 20, it drops to 20, then goes back to 40 on the retry.
                if (start > 0) {
                    start = start - QuavidorConstants.LIMIT;
                    loading = false;
                }
            }

        }
    }

    /**
     * Attaches the listener that decides when to request the next page. It uses the loading,
     * previousTotal and visibleThreshold fields together with the layout manager's counts.
     */
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Upward scrolls never trigger a fetch.
                if (dy > 0) { //check for scroll down
                    if (loading) {

                        // A larger item count than previousTotal means the last requested page has
                        // landed, so new requests are allowed again.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        new GetGlobalSongslist().execute();
                        // Blocks further requests until the item count grows past previousTotal,
                        // so one scroll burst starts only one page.
                        loading = true;
                    }


                }


            }


        });
    }
}
