/*
 * Shows a paged list of artists fetched as JSON, either the ghazal/sufi listing filtered by a
 * chosen letter or, when the activity was opened from search, the artist search results for the
 * intent's search text. onCreateView builds the views and the listing URL and may start the first
 * load, and onResume starts it when the fragment is visible and its list is still empty. Both
 * AsyncTasks parse the response into ClassHindArtistPojo with Gson. For the first page they
 * replace arrdata and install a new adapter, and for later pages they append to it. After each
 * successful page a scroll listener is registered that raises start by QuavidorConstants.LIMIT and
 * fetches the next page near the end of the list.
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
import com.quavidor.musicstore.activity.GajalSufiActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.HindustaniArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class GajalSufiArtisteFragment extends Fragment {
    private ConnectionDetector cd;
    private GajalSufiActivity ctx;
    private View view;
    private QuavidorDialogs dialog;
    private RecyclerView.Adapter mAdapter;
    private ArrayList<ClassHindArtistListPojo> arrdata;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * Paging state shared by the scroll listener and both tasks; start is the offset sent as
     * &start= and is reset to 0 on a letter pick or an empty response.
     */
    private int totalItemCount;
    private int visibleItemCount;
    private int start = 0;
    private int firstVisibleItemPosition = 0, visibleThreshold = 1;
    /**
     * While true, no new page is requested; it turns false once the adapter's item count grows
     * past previousTotal, meaning the requested page has arrived.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * Empty until a letter is tapped; sent as the &alpha= filter on every listing request.
     */
    private String str_alphbet = "";
    /**
     * Listing URL without paging or letter parameters, which GetGajalSufiArtiste appends per
     * request.
     */
    private String asyncTaskUrl;
    /**
     * These three flags let onResume and onCreateView agree on which of them starts the first
     * listing load, so it is not started twice.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Handed to the adapter; stays empty for the plain listing and is set from the intent once a
     * search response arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        dialog = new QuavidorDialogs(getActivity());
        mRecyclerView = view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = view.findViewById(R.id.row_text_view);
        alphabetslist = view.findViewById(R.id.mp3_landing_list);
        ctx = (GajalSufiActivity) getActivity();
        mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getActivity());

        // A "ghazals_sufi_artist" notification, like any other launch, loads the artist listing
        // built from app config. c_type falls back to 1 when the launching intent does not carry it.
        asyncTaskUrl = QuavidorConstants.BASE_URL + "artist?d_type=" + ctx.getAppConfigJson().getD_type().getGHAZALS_SUFI() + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG() + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1);

        // Only created when null, so a list held by this fragment instance survives a recreated
        // view.
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a letter restarts paging from offset 0 with an emptied list, so the
                // response replaces the rows instead of appending to the old letter's rows.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                arrdata.clear();
                // mAdapter is null until the first page has loaded, hence the check.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetGajalSufiArtiste().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });


        // The search request runs only when the activity came from search and nothing is loaded
        // yet; otherwise the listing loads only if an earlier onResume marked the fragment visible
        // without loading it.
        if ((getActivity().getIntent().getStringExtra("coming_from") != null) && getActivity().getIntent().getStringExtra("coming_from").equals("search") && (arrdata != null && arrdata.size() == 0)) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else if (!fragmentResume && fragmentVisible) {
            if (arrdata != null && arrdata.size() == 0) {
                new GetGajalSufiArtiste().execute();
            }
        }

        return view;
    }

    private void setAdapter(ArrayList<ClassHindArtistListPojo> arr_data) {
        // A fresh adapter on every first page, so the RecyclerView starts over from the new list
        // object.
        mAdapter = new HindustaniArtistAdapter(ctx, arr_data, "gajal_sufi", search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void onResume() {
        super.onResume();
        if (ctx != null)
            ctx.hideSoftKeyboard();
        // Loads when the fragment is visible with an empty list; setting fragmentResume stops
        // onCreateView from starting a second load.
        if (this.isVisible() && this.isResumed() && arrdata != null && arrdata.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                if (arrdata != null && arrdata.size() == 0) {
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                }
            } else {
                new GetGajalSufiArtiste().execute();
            }
        } else if (this.isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!this.isVisible() && (fragmentOnCreated)) {

            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Relies on the LinearLayoutManager installed in onCreateView.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                if (dy > 0) { //Check for scroll down

                    if (loading) {
                        // The count growing past previousTotal means the last requested page was
                        // inserted, so paging may continue.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Fetches when the rows left below the view are within visibleThreshold; e.g.
                    // 20 items, 7 on screen, first visible 12 gives 13 <= 13, so the next page is
                    // requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {

                        start = start + QuavidorConstants.LIMIT;
                        // Search text longer than two characters after trimming pages the search;
                        // otherwise the listing pages.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        } else {
                            new GetGajalSufiArtiste().execute();
                        }
                        loading = true;
                    }

                }
            }
        });
    }

    private class GetGajalSufiArtiste extends AsyncTask<Void, Void, Void> {
        private ClassHindArtistPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is only shown when online; d then stays null, which the dismiss
            // checks allow for.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            } else {
                // Paging and letter parameters are added per request; basePojo stays null when
                // Gson yields nothing, which onPostExecute reports as a server error.
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), ClassHindArtistPojo.class);
            }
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // When offline at this point the result is silently dropped.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData() != null) {
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            // Appends only for a later page onto a filled list; otherwise the
                            // response list becomes arrdata itself, and oldSize is set to its size
                            // so the insert notification below covers zero rows.
                            if (arrdata.size() > 0 && start > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                oldSize = arrdata.size();
                                // Resets scroll tracking so the new list's count is measured from
                                // zero.
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            // E.g. 20 rows before and 40 after an append notifies 20 rows inserted
                            // at position 20.
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // A response without data ends paging: offsets reset, scroll listeners
                        // removed so no further page is requested, and the list returns to the
                        // top.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(getActivity(), QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }


    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private ClassHindArtistPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search results are not filtered by letter, so the alphabet index is hidden.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... query) {
            if (isCancelled()) {
                return null;
            } else {
                // query[0] is the intent's search text, already trimmed by every caller; the start
                // and limit parameters page it like the listing.
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search" + "&ctype=" + QuavidorConstants.Artist + "&query=" + query[0] + "&mode=ghazal_sufi" + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Set before setAdapter runs below, so a new adapter receives the search word.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData() != null) {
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
                        // Same end-of-paging reset as the listing, but without the no-data toast.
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
