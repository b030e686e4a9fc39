/*
 * Shows devotional mantra songs in a RecyclerView, fetched in pages of QuavidorConstants.LIMIT
 * either by a chosen alphabet letter or, when the activity was opened with coming_from "search",
 * by the search text. The song list and its adapter live on the hosting Mp3Devotional activity as
 * arrdata_mantras and adapter_mantras, so this fragment and the activity share them. Picking a
 * letter clears that list and loads from offset zero. Each AsyncTask parses the reply with Gson,
 * replaces the list and adapter on the first page or appends on later pages, and then attaches a
 * scroll listener. That listener moves start forward by one page and runs the matching task again
 * when the end of the list comes near.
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
import com.quavidor.musicstore.activity.Mp3Devotional;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class Mantras_Devotional_Fragment extends Fragment {


    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ListView alphabetslist;
    private TextView rowTextView;

    /**
     * Paging state for the scroll listener: start is the offset sent as the start parameter, and
     * loading blocks new requests until the item count grows past previousTotal.
     */
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItemPosition = 0;
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private int visibleThreshold = 1;
    private boolean loading = true;
    private int previousTotal = 0;
    private int start = 0;
    /**
     * Letter filter sent as the alpha parameter; it stays empty until a letter is picked.
     */
    private String str_alphbet = "";

    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    /**
     * Host activity that holds the shared song list, adapter and app config; the cast in
     * onCreateView fails unless the host is an Mp3Devotional.
     */
    private Mp3Devotional ctx;

    /**
     * Flags that onResume sets so onCreateView knows whether a load already ran on resume.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    private View view;
    /**
     * Search term passed to each new adapter; it is set only after a search page arrives.
     */
    private String search_word="";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);


        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());

        ctx = (Mp3Devotional) getActivity();
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(),QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewItem, int position, long id) {
                // The upper-case letter from QuavidorConstants.items is lowered and then converted
                // by the activity before it is sent as alpha.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // The old rows are cleared and the adapter notified at once, so the previous
                // letter's songs vanish before the new page arrives.
                ctx.arrdata_mantras.clear();
                if (ctx.adapter_mantras != null)
                    ctx.adapter_mantras.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                // Resetting the offset to zero makes onPostExecute take its replace branch,
                // because that branch is chosen when start is 0.
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(viewItem,rowTextView,position);
            }
        });

        // A search launch loads search results instead of the letter list.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }
        else {
            // On a fresh fragment both flags are false, so this load runs only after an earlier
            // onResume marked the fragment visible; onResume covers the first load.
            if (!fragmentResume && fragmentVisible) {
                if (ctx.arrdata_mantras != null && ctx.arrdata_mantras.size() == 0) {
                    new GetSongsList().execute();
                }
            }
        }
        return view;
    }

    private void setAdapter(ArrayList<MP3HindiSongListPojo> arrdata) {
        // A new adapter is built for each first page, with the current search_word, and stored on
        // the activity so the alphabet click can notify it.
        ctx.adapter_mantras = new Mp3HindiSongAdapter(ctx,arrdata,"devotional",search_word);
        mRecyclerView.setAdapter(ctx.adapter_mantras);
        ctx.adapter_mantras.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the fragment is shown and the shared list is empty; otherwise it only
        // records visibility for onCreateView.
        if (isVisible() && isResumed() && ctx.arrdata_mantras != null && ctx.arrdata_mantras.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            }
            else {
                new GetSongsList().execute();
            }
        } else if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;

        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;

        }
    }

    private void addScrollListner() {
        // Old listeners are removed first, because this runs after every page, and stacked
        // listeners would each start a load on the same scroll.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger paging.
                if (dy > 0) //check for scroll down
                {
                    // Once a requested page has grown the adapter past previousTotal, the lock is
                    // released and the new total becomes the baseline.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 20 items, 8 on screen and the first visible at 11 give 12 <= 12, so
                    // the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;

                        // The search query is used when the search_text extra has more than 2
                        // characters after trimming; otherwise the letter list is used.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2)
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        else
                            new GetSongsList().execute();

                        // Locks paging until this page raises the item count.
                        loading = true;
                    }
                }
            }
        });
    }

    /**
     * Steps the offset back after a page that did not arrive, so the same page can be requested again.
     */
    private void restorePaging() {
        // The guard keeps the offset from going negative: start 0 stays 0, and start equal to
        // LIMIT goes back to 0.
        if (start >= QuavidorConstants.LIMIT) {
            start = start - QuavidorConstants.LIMIT;
        }
        // Clearing the lock lets the next scroll request the same page again.
        loading = false;
    }





    /**
     * Loads one page of songs for the current letter at offset start, showing a progress dialog
     * while it runs.
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {

        /**
         * Created only when online, so it may be null in onCancelled and onPostExecute.
         */
        ProgressDialog d;
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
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

            // The query carries the devotional, mantras and song type values from the app config,
            // c_type from the intent (1 when absent), the paging offset and limit, and the letter;
            // the text from ctx.getAsyncTaskData is mapped onto MP3HindiSongPojo.
            basePojo = (new Gson()).fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "song?d_type=" + ctx.getAppConfigJson().getD_type().getDEVOTIONAL() + "&e_id=" + ctx.getAppConfigJson().getDev_song().getMANTRAS() + "&c_type="+getActivity().getIntent().getIntExtra("c_type",1) +"&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG() + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), MP3HindiSongPojo.class);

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
            // Hides the letter bubble text shown by setBubblePosition.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // Connectivity is checked again, so a request made while offline ends in restorePaging
            // with no dialog.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        // Taken before appending so notifyItemRangeInserted covers only the new
                        // rows.
                        int oldSize = ctx.arrdata_mantras.size();
                        if (basePojo.getData().getList() != null) {
                            // Appends only for a later page onto a non-empty list; a first page or
                            // an empty list replaces the list object and the adapter.
                            if (ctx.arrdata_mantras.size() > 0 && start > 0) {
                                ctx.arrdata_mantras.addAll(basePojo.getData().getList());
                            } else {
                                ctx.arrdata_mantras.clear();
                                ctx.arrdata_mantras = basePojo.getData().getList();
                                setAdapter(ctx.arrdata_mantras);
                                // With a fresh adapter, setting oldSize to the full size makes the
                                // insert notification below cover zero rows, and previousTotal is
                                // reset for the new list.
                                oldSize = ctx.arrdata_mantras.size();
                                previousTotal = 0;
                            }
                        }
                        // The scroll listener is attached only when the server reports success;
                        // otherwise its error text is shown.
                        if (basePojo.getStatus()) {
                            ctx.adapter_mantras.notifyItemRangeInserted(oldSize, ctx.arrdata_mantras.size() - oldSize);
                            addScrollListner();
                        } else
                            dialog.displayCommonDialog(basePojo.getError());
                    } else {
                        // An empty page ends paging: the offset resets, the scroll listener is
                        // removed and the list returns to the top.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No parsed reply: the offset steps back so the page can be retried, and the
                    // config's server error text is shown.
                    restorePaging();
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            } else {
                restorePaging();
            }
        }
    }

    /**
     * Loads one page of search results for the text passed to execute, with no progress dialog.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The alphabet filter does not apply to search results, so it is hidden.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled())
                return null;
            // search_text comes with its spaces as %20 (DevotionalSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            basePojo = (new Gson()).fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?" +
                    "type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() + "" +
                    "&query=" + Uri.encode(params[0].replace("%20", " ")) + "" +
                    "&mode=devotional&e_id=5" +
                    "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), MP3HindiSongPojo.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Stored before setAdapter runs in the replace branch, so a new adapter gets
                    // the current term; appended pages keep the existing adapter and its term.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();

                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = ctx.arrdata_mantras.size();
                        // Same append-or-replace rule as the letter list; see GetSongsList.
                        if (basePojo.getData().getList() != null) {
                            if (ctx.arrdata_mantras.size() > 0 && start > 0) {
                                ctx.arrdata_mantras.addAll(basePojo.getData().getList());
                            } else {
                                ctx.arrdata_mantras.clear();
                                ctx.arrdata_mantras = basePojo.getData().getList();
                                setAdapter(ctx.arrdata_mantras);
                                oldSize = ctx.arrdata_mantras.size();
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            ctx.adapter_mantras.notifyItemRangeInserted(oldSize, ctx.arrdata_mantras.size() - oldSize);
                            addScrollListner();
                        } else
                            dialog.displayCommonDialog(basePojo.getError());
                    } else {
                        // An empty search page ends paging as in the letter list, but shows no
                        // toast.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    // The offset steps back so the page can be retried, and the server error is
                    // shown.
                    restorePaging();
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            } else {
                restorePaging();
            }
        }
    }
}
