/*
 * Shows a paged list of albums for the host activity, fetched from the URL in the launching intent
 * and filtered by a letter picked from a side list. GetSongsList fetches one page on a background
 * thread and parses the JSON with Gson. On the UI thread it either replaces the list with the
 * first page or appends a later page. A scroll listener raises start by LIMIT and starts another
 * fetch when the user nears the end, while loading and previousTotal keep one fetch per page.
 * onCreateView and onResume decide when the first fetch runs, and onDestroyView cancels the task
 * in flight.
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
import com.quavidor.musicstore.activity.BuyAnyAlbumHindiLanding;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class BuyAnyAlbum_AlbumFragment extends Fragment {

    private View view;
    private QuavidorDialogs dialog;
    /**
     * The host must be a BuyAnyAlbumHindiLanding, because onCreateView casts getActivity() to it;
     * any other host throws ClassCastException.
     */
    private BuyAnyAlbumHindiLanding ctx;
    private ConnectionDetector cd;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ListView alphabetslist;
    private String asyncTaskUrl;
    /**
     * start is the paging offset sent as the start parameter, with 0 meaning the first page; the
     * scroll listener raises it by LIMIT and a letter pick or an empty page resets it to 0.
     */
    private int start = 0, firstVisibleItemPosition = 0;
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private TextView rowTextView;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * The next page is requested once no more than this many rows lie below the last visible row.
     */
    private int visibleThreshold = 5;
    /**
     * While true, the scroll listener waits for the item count to grow past previousTotal before
     * it may ask for another page.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * Until a letter is picked this stays empty, so the first request ends with an empty alpha
     * value.
     */
    private String str_alphbet = "";
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private String search_word = "";
    /**
     * Points to the GetSongsList that ran onPreExecute most recently, so onDestroyView can cancel
     * it and close its dialog.
     */
    private GetSongsList songsTask;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);

        ctx = (BuyAnyAlbumHindiLanding) getActivity();
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);


        // A notification URL in the intent wins over the plain url extra, and either one becomes
        // the base for every page request.
        if (getActivity().getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("url");
        }

        // arrdata is a field of the fragment, so rows already loaded survive when the view is
        // rebuilt and are not reset here.
        if (arrdata == null)
            arrdata = new ArrayList<>();

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a letter restarts paging at 0 and empties the shown list, so the new
                // letter's first page replaces the old rows in onPostExecute.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                start = 0;
                arrdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                new BuyAnyAlbum_AlbumFragment.GetSongsList().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        // The first fetch starts here only when the fragment is marked visible and onResume has
        // not already started one; the empty check avoids loading the same rows twice.
        if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new BuyAnyAlbum_AlbumFragment.GetSongsList().execute();
            }
        }
        return view;
    }

    /**
     * The new adapter gets the very list passed in, so later addAll calls on arrdata change what
     * the adapter shows without a new adapter.
     */
    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> arrdata) {
        mAdapter = new Mp3HindiAlbumAdapter(ctx, arrdata, "buyanyalbum",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }

        // On resume with no rows, a fetch starts and the method returns early, so the visibility
        // flags below are left as set here.
        if (isResumed()) {
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                new BuyAnyAlbum_AlbumFragment.GetSongsList().execute();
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


    @Override
    public void onDestroyView() {
        // Cancelling stops onPostExecute from running against a destroyed view, and the loading
        // dialog is closed by hand because onCancelled may not run before the view is gone.
        if (songsTask != null) {
            songsTask.cancel(true);
            if (songsTask.d != null && songsTask.d.isShowing()) {
                songsTask.d.dismiss();
            }
            songsTask = null;
        }
        super.onDestroyView();
    }

    /**
     * Every call adds another listener, and the clearOnScrollListeners call after an empty page is
     * what removes them.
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

                if (dy > 0) {
                    //Check for scroll down

                    if (loading) {
                        // For example, after a first page of 20 rows with previousTotal at 0,
                        // loading turns false and previousTotal becomes 20.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With 20 rows, 8 on screen and the first visible at 8, 20 - 8 = 12 is at most
                    // 8 + 5 = 13, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        //End has been reached
                        start = start + QuavidorConstants.LIMIT;
                        new BuyAnyAlbum_AlbumFragment.GetSongsList().execute();
                        loading = true;
                    }
                }
            }
        });
    }


    /**
     * Fetches one page for the current start, LIMIT and letter, then merges it into arrdata on the
     * UI thread.
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private Mp3HindiAlbumPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            songsTask = this;
            // The loading dialog opens only when a connection is found, so d stays null offline
            // and every dismiss checks for null.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if (isCancelled()) {
                return null;
            }
            Gson gson = new Gson();
            // Despite its name, url holds the response body that the host returns for the built
            // query string.
            String url = ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet);
            // Gson returns null for a null or empty body, which onPostExecute reports with the
            // server error dialog.
            basePojo = gson.fromJson(url, Mp3HindiAlbumPojo.class);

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

            // When offline, the result is dropped without any message, and only the dialog has
            // been closed.
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // A page with start above 0 is appended after the existing rows;
                            // otherwise it replaces the list, as after a letter pick.
                            if (arrdata.size() > 0 && start > 0) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                arrdata.clear();
                                // arrdata now refers to the parsed list itself, which setAdapter
                                // then hands to a new adapter.
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // Resetting previousTotal lets the scroll logic count from zero
                                // again for the new list.
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted((mAdapter.getItemCount()), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page ends paging: the offset resets, the scroll listeners are
                        // removed so no further pages are asked for, and the list scrolls back to
                        // the top.
                        start = 0;
                        firstVisibleItemPosition = 0;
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
     * Runs the same merge as GetSongsList for an inner search by album type, with the query text
     * taken from the first argument, but shows no loading dialog.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private Mp3HindiAlbumPojo basePojo;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {

            if (isCancelled()) {
                return null;
            }

            Gson gson = new Gson();
            String url = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getALBUM()
                    + "&query=" + strings[0] + "&mode=hindi_films&start=" + start + "&limit=" + QuavidorConstants.LIMIT);
            basePojo = gson.fromJson(url, Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            rowTextView.setVisibility(View.GONE);

            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Unlike GetSongsList, appended rows are not announced with a range
                            // notification here before the status check.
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
                            mAdapter.notifyItemRangeInserted((mAdapter.getItemCount()), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty result resets paging and drops the scroll listeners just as
                        // GetSongsList does, but shows no toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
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
