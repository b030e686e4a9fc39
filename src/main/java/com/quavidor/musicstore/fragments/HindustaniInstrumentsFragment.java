/*
 * Shows a paged list of instruments in a RecyclerView, filtered either by a letter picked from a
 * side alphabet list or by search text passed in the activity's intent. Two AsyncTasks build a
 * request URL, fetch it through the activity's getAsyncTaskData, parse the JSON with Gson and
 * append each page to arrdata. A scroll listener then requests the next page by moving start
 * forward by QuavidorConstants.LIMIT. The tasks and the listener share start, loading,
 * previousTotal, arrdata and search_word, so a new filter must reset start to 0 and clear arrdata
 * before the first fetch.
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
import com.quavidor.musicstore.activity.ClassicalHindustaniActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.HindustaniInstrumentAdapter;
import com.quavidor.musicstore.pojo.ClassHindInstrumentListPojo;
import com.quavidor.musicstore.pojo.ClassHindInstrumentPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class HindustaniInstrumentsFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * listview alphabet
     */
    private ListView alphabetslist;

    private int visibleItemCount; // number of items currently visible on screen
    private int totalItemCount; // total number of items present in adapter
    private int start = 0; // no of items to skip
    private int firstVisibleItemPosition = 0; // position of the 1st visible item in the list
    private int visibleThreshold = 1; // number of items to preload after the last loaded item, if total > visible items + threshold then load next set of items from server
    private boolean loading = true; // handles dual scroll events when loading items start
    /**
     * Item count seen when the last page was taken as arrived; the scroll listener compares it
     * with the adapter's count and the first page resets it to 0.
     */
    private int previousTotal = 0;

    private TextView rowTextView;

    /**
     * Letter filter sent as the alpha parameter; empty until a letter is picked, and set from the
     * activity's convertAlphabet on the lowercased item.
     */
    private String str_alphbet = "";

    /**
     * These three flags record how the last onResume found the fragment; onCreateView runs the
     * first load only when fragmentVisible is true and fragmentResume is false.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private View view;
    private QuavidorDialogs dialog;
    /**
     * Rows shown by the adapter; after the first page arrives it is the very list parsed from the
     * server, so later pages are added to that same list.
     */
    private ArrayList<ClassHindInstrumentListPojo> arrdata;
    private ClassicalHindustaniActivity ctx;
    /**
     * Once non-empty, scrolling to the end loads more search results instead of the
     * letter-filtered list; it is also handed to the adapter in setAdapter.
     */
    private String search_word = "";
    private ConnectionDetector cd;
    /**
     * The intent extra "from" picks the d_type: "Hindustani" uses the HINDUSTANI value and
     * anything else, including a missing extra, uses CARNATIC.
     */
    private String d_type;

    public HindustaniInstrumentsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (ClassicalHindustaniActivity) getActivity();
        dialog = new QuavidorDialogs(getActivity());
        cd = new ConnectionDetector(getActivity());
        if (getActivity().getIntent().getStringExtra("from")!=null && getActivity().getIntent().getStringExtra("from").equals("Hindustani")) {
            d_type = ctx.getAppConfigJson().getD_type().getHINDUSTANI() + "";
        } else {
            d_type = ctx.getAppConfigJson().getD_type().getCARNATIC() + "";
        }

        mRecyclerView = view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        alphabetslist = view.findViewById(R.id.mp3_landing_list);

        rowTextView = (TextView) view.findViewById(R.id.row_text_view);

        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }

        // Picking a letter empties the list, marks the letter in the alphabet adapter, resets
        // start to 0 so the first page of that letter is fetched, and moves the bubble text next
        // to the tapped row.
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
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

        // A search launch fetches matches at once; otherwise the first page loads only when
        // onResume has marked the fragment visible and nothing is loaded yet.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else {
            if (!fragmentResume && fragmentVisible) {
                if (arrdata != null && arrdata.size() == 0) {
                    new GetSongsList().execute();
                }
            }
        }
        return view;
    }

    /**
     * A new adapter is built each time, so it picks up the current list and search_word.
     */
    private void setAdapter(ArrayList<ClassHindInstrumentListPojo> arrdata) {
        mAdapter = new HindustaniInstrumentAdapter("instrument", ctx, arrdata, search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged(); // notify observers that data has changed and show them the  updated list
    }

    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private ClassHindInstrumentPojo basePojo;
        ProgressDialog d;

        /**
         * The loading dialog is shown only when a connection is found; doInBackground still runs
         * when there is none.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (ctx != null)
                ctx.hideSoftKeyboard();
            /**
             * Internet Connection status
             */
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            // The offset start and the limit page the results; alpha is the picked letter and
            // c_type defaults to 1 when the intent does not carry it.
            String url =  QuavidorConstants.BASE_URL+"instruments?d_type=" + d_type + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG() + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1);
            basePojo = gson.fromJson(ctx.getAsyncTaskData(url), ClassHindInstrumentPojo.class);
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
            // Results are handled only if the connection is still up; otherwise nothing past the
            // dialog dismissal happens.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            // A non-empty list means a later page, which is appended; an empty one
                            // means the first page, whose list replaces arrdata and gets a fresh
                            // adapter.
                            if (arrdata.size() > 0) {
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // Setting oldSize to the new size makes the insert notification
                                // below cover zero rows, as the fresh adapter already shows the
                                // whole first page.
                                oldSize = arrdata.size();
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            // For a later page, with 20 rows held and 20 rows received, this
                            // reports 20 rows inserted from position 20.
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page, whether first or past the end, resets paging and removes
                        // the scroll listeners so no further pages are requested.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Runs the same paging as GetSongsList but against the search endpoint, hiding the alphabet
     * list since a letter filter does not apply.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private ClassHindInstrumentPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... str) {
            if (isCancelled())
                return null;
            Gson gson = new Gson();
            // str[0] is the trimmed search text; start is the same offset used for alphabet
            // paging.
            // search_text comes with its spaces as %20 (DevotionalSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            String url =  QuavidorConstants.BASE_URL + "inner_search?type=search&query=" + Uri.encode(str[0].replace("%20", " ")) + "&mode=classical&d_type=" + d_type + "&classical_tag=instuments&start=" + start + "&limit=" + QuavidorConstants.LIMIT;
            basePojo = gson.fromJson(ctx.getAsyncTaskData(url), ClassHindInstrumentPojo.class);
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
            if (cd.isConnectingToInternet()) {
                if (d != null && d.isShowing())
                    d.dismiss();
                if (basePojo != null) {
                    // Saving the search text here makes the scroll listener keep loading search
                    // pages rather than letter pages.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    // The same append-or-replace logic as GetSongsList follows, so the first
                    // search page gets its own adapter and later pages are added to it.
                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = arrdata.size();
                        if (basePojo.getData().getList() != null) {
                            if (arrdata.size() > 0) {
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
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Each call registers another listener on the RecyclerView; an empty page clears them all.
     */
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //check for scroll down
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount(); // number of items currently visible on screen
                totalItemCount = layoutManager.getItemCount(); // total number of items present in adapter
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition(); // position of the 1st visible item in the list
                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    // While loading is true, a load is in flight; a total above previousTotal
                    // means its page has arrived, so loading is cleared and the new total is
                    // remembered.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With 20 rows, 8 visible and the first visible at 11, 20 - 8 = 12 is at most
                    // 11 + 1, so the next page is requested; loading is set afterwards to block
                    // repeat requests until the rows arrive.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached
                        start = start + QuavidorConstants.LIMIT;
                        // search_word is the trimmed search text, sent to the search task as its
                        // query.
                        if (!search_word.isEmpty())
                            new GetSearchSongsList().execute(search_word);
                        else
                            new GetSongsList().execute();
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }

        // reload the list when the visible fragment has no data yet, unless onCreateView has
        // started a search (its results would be mixed with the whole list)
        if (isVisible() && isResumed() && !"search".equals(getActivity().getIntent().getStringExtra("coming_from"))) {
            // Setting fragmentResume here keeps onCreateView from starting a second load for the
            // same empty list.
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                new GetSongsList().execute();
                return;
            }
        }
        // Otherwise the flags only track visibility; the invisible branch applies only after an
        // earlier onResume has set fragmentOnCreated.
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
