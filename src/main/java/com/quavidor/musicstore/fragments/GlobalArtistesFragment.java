/*
 * Lists artist results for the search text handed to GlobalSearchTabListActivity, fetching them
 * one page at a time into a RecyclerView. onCreateView creates the shared list, starts the first
 * GetArtisteList task and then sets up the view. Each task requests the page at the current start
 * offset in the background and, on the main thread, binds a new adapter for the first page or
 * appends later pages. A scroll listener added after each successful page moves start forward and
 * launches the next task near the end of the list. Empty pages reset paging, while an unparsable
 * reply steps the offset back so the page can be retried.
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

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.GlobalSearchTabListActivity;
import com.quavidor.musicstore.adapter.GlobalArtistAdapter;
import com.quavidor.musicstore.pojo.GlobalArtistSearchListPojo;
import com.quavidor.musicstore.pojo.GlobalArtistSearchPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class GlobalArtistesFragment extends Fragment {


    private View view;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private int visibleItemCount;
    private int totalItemCount, firstVisibleItemPosition = 0;
    /**
     * Number of items from the end at which scrolling triggers the next request.
     */
    private int visibleThreshold = 1;
    /**
     * Item count when loading was last cleared; reset to 0 whenever a first page gets a new
     * adapter.
     */
    private int previousTotal = 0;
    /**
     * Starts true so no page is requested until the listener sees the item count rise past
     * previousTotal; set true again after every request.
     */
    private boolean loading = true;

    private String search_txt;
    private ArrayList<GlobalArtistSearchListPojo> arrdata;
    private GlobalSearchTabListActivity ctx;
    /**
     * Written by onResume; onCreateView reads fragmentResume and fragmentVisible to decide on a
     * second fetch.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * True from onPreExecute until onPostExecute or onCancelled; onResume uses it to avoid
     * starting a second task.
     */
    private boolean fetchPending = false;

    /**
     * This is the offset sent as "start". It grows by QuavidorConstants.LIMIT per page and resets
     * to 0 when a page is empty.
     */
    private int start = 0;

    public GlobalArtistesFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_global_artistes, container, false);

        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        // The cast requires this activity, which also provides the network call, JSON parsing and
        // app config the task uses.
        ctx = (GlobalSearchTabListActivity) getActivity();

        // The text is percent-encoded where the query URL is built; the adapter gets it as typed.
        // The "search_text" extra must be present.
        search_txt = ctx.getIntent().getStringExtra("search_text");

        // Only a missing list is created, so results held by this instance survive a new view.
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }

        // Starting the task before the RecyclerView is set up works because onPostExecute runs on
        // the main thread only after this method returns.
        new GetArtisteList().execute();

        // Fetches again only if an earlier onResume marked the fragment visible without fetching
        // and the list is still empty.
        if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new GetArtisteList().execute();
            }
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.global_artistes_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        return view;
    }

    //Adding Scroll Listner
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Relies on the LinearLayoutManager installed in onCreateView.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();


                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // A count above previousTotal shows the requested page has landed, so
                        // requests are allowed again.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Example: 40 items, 10 child views, first visible 29 gives 40 - 10 = 30 <= 29
                    // + 1 = 30, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached

                        start = start + QuavidorConstants.LIMIT;
                        new GetArtisteList().execute();

                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible() && isResumed()) {
            // Flags are updated even while a fetch is pending, but a new task starts only when
            // none is.
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                if (!fetchPending) {
                    new GetArtisteList().execute();
                }
            } else {
                if (isVisible()) {
                    fragmentResume = false;
                    fragmentVisible = true;
                    fragmentOnCreated = true;
                } else if (!isVisible() && fragmentOnCreated) {
                    fragmentVisible = false;
                    fragmentResume = false;
                }
            }
        } else {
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


    private class GetArtisteList extends AsyncTask<Void, Void, Void> {

        private GlobalArtistSearchPojo basePojo;
        /**
         * Created only when a connection was detected in onPreExecute; otherwise it stays null.
         */
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fetchPending = true;
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Avoids the network call for a task cancelled before it ran.
            if (isCancelled())
                return null;

            // With a LIMIT of 20, the second page sends start=20&limit=20; the content type here
            // is the Artist constant rather than a config value.
            String resp = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + Uri.encode(search_txt) + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT);

            // Gson returns null for a null or empty response, and a body that is not JSON is
            // treated the same. onPostExecute reports that as a server error.
            basePojo = ctx.parseJson(resp, GlobalArtistSearchPojo.class);

            return null;
        }

        /**
         * Runs instead of onPostExecute, so the pending flag and dialog are cleared here as well.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            fetchPending = false;
            if (d != null && d.isShowing()) {
                d.dismiss();
            }

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            fetchPending = false;
            if (d != null && d.isShowing()) {
                d.dismiss();
            }

            // Connectivity is checked again once the request has finished.
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    // Assumes getData() is non-null whenever the parsed object is.
                    if (basePojo.getData().getCount() > 0) {
                        // Taken before appending so the insert notice spans only the new rows.
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            if (arrdata.size() > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                // For a first page oldSize becomes the new list's size, so the
                                // notice below covers zero rows and the freshly bound adapter
                                // shows the list.
                                oldSize = arrdata.size();
                                mAdapter = new GlobalArtistAdapter(ctx, arrdata, "global_artist", search_txt);
                                mRecyclerView.setAdapter(mAdapter);

                                previousTotal = 0;
                            }
                        }

                        if (basePojo.getStatus()) {
                            // Example: 20 rows plus 20 more notifies 20 insertions starting at
                            // position 20.
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }

                    } else {
                        // An empty page stops automatic paging by removing the scroll listeners
                        // and returns the offset and view to the top.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                    // Example: a failed request at start 40 steps back to 20, and clearing loading
                    // lets the next qualifying scroll add LIMIT and retry offset 40.
                    if (start > 0) {
                        start = start - QuavidorConstants.LIMIT;
                        loading = false;
                    }
                }

            } else if (d != null) {
                // Only reached when the connection was present in onPreExecute but lost by
                // completion, since d exists only then.
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");
            }
        }
    }

}
