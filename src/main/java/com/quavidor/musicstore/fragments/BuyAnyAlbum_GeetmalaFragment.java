/*
 * Shows a paged, searchable list of albums fetched from the server, filling the RecyclerView.
 * GetSongsList downloads one page in the background using the current start offset, parses it with
 * Gson and, on the main thread, appends it to arrdata and rebinds a new adapter. A scroll listener
 * advances start by one page and starts another task near the list end. The search box filters
 * arrdata locally, and the onResume flags decide whether the first load starts from onResume or
 * from onCreateView.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.BuyAnyAlbumHindiLanding;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class BuyAnyAlbum_GeetmalaFragment extends Fragment {

    private BuyAnyAlbumHindiLanding ctx;
    private View view;
    private RecyclerView mRecyclerView;
    private Mp3HindiAlbumAdapter adapter;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ConnectionDetector cd;
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private QuavidorDialogs dialog;

    private EditText mp3song_search;
    /**
     * Server offset of the next page to request; grows by QuavidorConstants.LIMIT per page and
     * returns to 0 when an empty page arrives.
     */
    private int start = 0;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItemPosition = 0;
    /**
     * Number of items before the end at which the next page is requested.
     */
    private int visibleThreshold = 1;
    /**
     * Starts true so that no page is requested until a scroll finds the item count above
     * previousTotal.
     */
    private boolean loading = true;
    /**
     * Item count seen when the last page finished loading, used to tell when a new page has
     * arrived.
     */
    private int previousTotal = 0;
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (BuyAnyAlbumHindiLanding) getActivity();
        cd = new ConnectionDetector(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mp3song_search = (EditText) view.findViewById(R.id.search_song);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        dialog = new QuavidorDialogs(getActivity());
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }
        // Both flags start false, so the first load normally comes from onResume; this branch
        // loads only when an earlier onResume saw the fragment visible with an empty list.
        if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new GetSongsList().execute();
            }
        }
        mp3song_search.setHint("Search Albums");
        ctx.softKeyboardDoneClickListener(mp3song_search);
        mp3song_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is a case-insensitive substring match on album name over all loaded
                // pages, so typing "dil" keeps "Dilwale"; an empty box rebinds the full list.
                if (mp3song_search.getText().toString().length() > 0 && arrdata != null) {
                    ArrayList<MP3HindiAlbumListPojo> tempList = new ArrayList<>();
                    for (int i = 0; i < arrdata.size(); i++) {
                        if (arrdata.get(i).getAlbum_name().toLowerCase().contains((mp3song_search.getText().toString().toLowerCase()))) {
                            tempList.add(arrdata.get(i));
                        }
                    }
                    // A fresh adapter is bound on each keystroke, so the list shows only the
                    // filtered copy until the text is cleared.
                    adapter = new Mp3HindiAlbumAdapter(ctx, tempList, "buyanyalbum", "");
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new Mp3HindiAlbumAdapter(ctx, arrdata, "buyanyalbum", "");
                    mRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return view;
    }

    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                // Upward scrolls never trigger paging.
                if (dy > 0) //check for scroll down
                {

                    // While a page is pending, the flag is cleared only once the adapter holds
                    // more items than at the last load, meaning the page has arrived.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With 20 items, 8 children on screen and the first visible at 11, 20 - 8 = 12
                    // <= 11 + 1, so the next page is fetched.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // near the end of the list: load the next page
                        start = start + QuavidorConstants.LIMIT;
                        new GetSongsList().execute();
                        // Set right after starting the task so that further scroll events cannot
                        // request the same page again.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A visible, resumed fragment with nothing loaded fetches at once and returns before the
        // flag updates below.
        if (isVisible() && isResumed()) {
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                new GetSongsList().execute();
                return;
            }
        }

        if (isVisible() == true) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;

        } else if (!isVisible()) {
            if (fragmentOnCreated) {
                fragmentVisible = false;
                fragmentResume = false;

            }
        }
    }

    // calling Hindi Mp3 song api in Asyntask
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        private Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is created only when a connection exists, so d can be null in
            // onCancelled and onPostExecute.
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);

            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }

            // Blocking request built from the current start, the page limit, c_type from the
            // activity intent (1 when absent) and the song type from the app config; the parsed
            // result is handed to onPostExecute through basePojo.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "album" + "?" + "d_type=" + 24 + "&" + "start=" + start +
                    "&" + "limit=" + QuavidorConstants.LIMIT + "&" + "c_type=" + getActivity().getIntent().getIntExtra("c_type", 1) + "&" + "song_type=" + ctx.getAppConfigJson().getSong_type().getSONG()), Mp3HindiAlbumPojo.class);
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
            // Without a connection the result is dropped silently and no message is shown.
            if (cd.isConnectingToInternet()) {
                if (d != null && d.isShowing()) {
                    d.dismiss();
                }
                    /*
                      check how much data is available to show on screen
                      and append the new page to the list accordingly
                     */
                if (basePojo != null) {
                    // A positive count means the page has albums; zero is treated as the end of
                    // the data.
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Clearing the search text fires onTextChanged, which rebinds the full
                            // list before the new page is merged.
                            mp3song_search.setText("");
                            // The first page takes over the server's list object as arrdata; later
                            // pages are appended to it.
                            if (arrdata.size() > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata = basePojo.getData().getList();
                            }
                        }
                        if (basePojo.getStatus()) {
                            // pass the album list to the adapter
                            mAdapter = new Mp3HindiAlbumAdapter(ctx, arrdata, "buyanyalbum", "");
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                            // The new adapter resets the view, so the list is returned to the
                            // first visible position recorded by the scroll listener.
                            mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                            /*
                             call to add scroll listener, if user scrolls upto end of screen
                             it will go to next page search for data
                             */
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // Reaching the end resets the offset, drops the scroll listeners so no
                        // more pages are requested, and jumps to the top.
                        start = 0;


                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null result from parsing shows the server error text taken from the app
                    // config.
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }
}
