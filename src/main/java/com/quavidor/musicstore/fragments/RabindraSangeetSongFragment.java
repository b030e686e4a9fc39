/*
 * Shows a paged song list in a RecyclerView, filled from JSON that a web service returns and Gson
 * parses, with a side list of letters that filters it by initial, or with search results when the
 * screen is opened from a search. The song list and its adapter are held on the host activity, and
 * each fetch task either replaces that list or appends a page to it. onCreateView builds the base
 * URL from intent extras and may start the first load. onResume starts it when the fragment is
 * visible and the list is empty. A scroll listener moves the start offset by one page and runs the
 * next fetch.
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
import com.quavidor.musicstore.activity.RabindraSangeetActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.RabindraSangeetSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

/**
 * Paging state (start, previousTotal, loading) lives here and is shared by both fetch tasks and
 * the scroll listener.
 */
public class RabindraSangeetSongFragment extends Fragment {
    private View view;
    private RabindraSangeetActivity ctx;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Refreshed on every scroll event and read only by the listener in addScrollListner.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItemPosition;
    /**
     * A page is requested once the rows below the first visible one number no more than this
     * threshold beyond the visible ones.
     */
    private int visibleThreshold = 1;
    /**
     * Starts true so the first downward scroll after a load only records the new total before
     * paging can fire again.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    /**
     * Offset sent as the start parameter; it grows by LIMIT per page and returns to 0 on a letter
     * click or an empty page.
     */
    private int start = 0;
    private TextView rowTextView;
    private ListView alphabetslist;
    private String mode, d_type, asyncTaskUrl;
    /**
     * Sent as the alpha parameter; it stays empty until a letter is picked.
     */
    private String str_alphbet = "";
    /**
     * These flags are set in onResume; onCreateView reads fragmentResume and fragmentVisible to
     * decide whether to load.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Handed to the adapter in setAdapter; it is filled only after a search response arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());

        // The host must be a RabindraSangeetActivity, or this cast throws ClassCastException.
        ctx = (RabindraSangeetActivity) getActivity();

        // If the "from" extra is absent, mode and d_type stay null, and string concatenation then
        // writes "null" into the URLs.
        if (getActivity().getIntent().getStringExtra("from") != null) {
            // The match ignores case; any other value selects the second mode and its d_type.
            if (getActivity().getIntent().getStringExtra("from").equalsIgnoreCase("Rabindra Sangeet")) {
                mode = "rabindra_sangeet";
                // Appending "" turns the config value into the String used in the query.
                d_type = ((RabindraSangeetActivity) getActivity()).getAppConfigJson().getD_type().getRABINDRA_SANGEET() + "";
            } else {
                mode = "nazrul_geet";
                d_type = ((RabindraSangeetActivity) getActivity()).getAppConfigJson().getD_type().getNAZRUL_GEET() + "";
            }
        }

        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());

        // The URL of a song push (the one sent without a notification key; artiste pushes send
        // one) replaces the built URL. Paging parameters are appended with "&", so that URL must
        // already carry a query string.
        if (getActivity().getIntent().getStringExtra("notification_url") != null
                && getActivity().getIntent().getStringExtra("notification_key") == null) {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        } else {
            // When the intent has no c_type extra, 1 is sent.
            asyncTaskUrl = QuavidorConstants.BASE_URL + "song?d_type=" + d_type + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1) + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG();
        }

        // The list belongs to the activity and is created only when missing, so rows already
        // loaded survive a new fragment view.
        if (ctx.arrdata == null) {
            ctx.arrdata = new ArrayList<MP3HindiSongListPojo>();
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The letter is lowercased and mapped by the activity; the result goes into the
                // alpha parameter of later requests.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // Old rows are cleared and shown as gone before the fetch; with start back at 0,
                // onPostExecute takes its replace path for the new letter.
                ctx.arrdata.clear();
                if (ctx.rabindra_sangeet_adapter != null)
                    ctx.rabindra_sangeet_adapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        // The search_text extra must be present whenever coming_from is "search", since it is
        // trimmed without a null check.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else if (!fragmentResume && fragmentVisible && ctx.arrdata != null && ctx.arrdata.size() == 0) {
            new GetSongsList().execute();
        }
        return view;
    }

    /**
     * A new adapter is made on each call and stored on the activity, so the tasks and the activity
     * notify the same one; it takes search_word as it is at this moment.
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> arrlist) {
        ctx.rabindra_sangeet_adapter = new RabindraSangeetSongAdapter(ctx, arrlist, "rabindra", search_word);
        mRecyclerView.setAdapter(ctx.rabindra_sangeet_adapter);
        ctx.rabindra_sangeet_adapter.notifyDataSetChanged();
    }

    /**
     * AsyncTask to get all songs from websevice asynchronously and update UI
     * thread
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {

        /**
         * Set only when a connection exists, which is why every dismiss checks it for null first.
         */
        ProgressDialog d;
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }
        }

        @Override
        protected Void doInBackground(Void... data) {
            if (isCancelled())
                return null;

            // The page parameters follow the base query; after two pages, for example, start is 2
            // × LIMIT and alpha is empty if no letter was picked.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), MP3HindiSongPojo.class);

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
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing())
                d.dismiss();
            // With no connection the list is left as it was and no message is shown here.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    int oldSize = ctx.arrdata.size();
                    if (basePojo.getData().getList() != null) {
                        // A page is appended only when rows exist and start is past the first
                        // page; otherwise the response replaces the list.
                        if (ctx.arrdata.size() > 0 && start > 0) {
                            ctx.arrdata.addAll(basePojo.getData().getList());
                        } else {
                            ctx.arrdata.clear();
                            // ctx.arrdata now points at the response's list, which the new adapter
                            // wraps; setting oldSize to its size makes the range notice below
                            // cover no rows.
                            ctx.arrdata = basePojo.getData().getList();
                            setAdapter(ctx.arrdata);
                            oldSize = ctx.arrdata.size();
                            // Resetting previousTotal lets the scroll gate measure growth against
                            // the new list.
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        // A count of zero or less ends paging: start resets, scroll listeners are
                        // removed and the list returns to the top.
                        if (basePojo.getData().getCount() > 0) {
                            // The range starts at the list's size before this page was appended and
                            // covers the rows added. If the list held 20 and now holds 40, rows 20
                            // to 39 are announced.
                            ctx.rabindra_sangeet_adapter.notifyItemRangeInserted(oldSize, ctx.arrdata.size() - oldSize);
                            addScrollListner();
                        } else {
                            start = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A false status shows the error text from the response instead of
                        // changing the list further.
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This cast matches the LinearLayoutManager set in onCreateView.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = linearLayoutManager.getItemCount();
                firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can record growth or request a page.
                if (dy > 0) {
                    if (loading) {
                        // loading clears only once the item count has grown past the last recorded
                        // total, that is, after the requested page has arrived.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // With 20 items, 8 visible and the first visible at 11, the check is 20 − 8 =
                    // 12 ≤ 11 + 1 = 12, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        // The search continues only when the trimmed search text is longer than
                        // two characters; otherwise the normal list pages on.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        } else {
                            new GetSongsList().execute();
                        }
                        // This blocks further requests until the item count grows again.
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
        //make the fragment autoload when it is visible the first time
        if (isVisible() && isResumed() && (ctx.arrdata != null && ctx.arrdata.size() == 0)) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            } else {
                new GetSongsList().execute();
            }
        }
        // only visible
        else if (isVisible()) {
            // Visible with rows already present: no load, but the flags let a later onCreateView
            // load if the list is then empty.
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        }
        // only created
        else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    /**
     * Fetches search results for the current mode; it shows no progress dialog and hides the
     * letter list, since letter filtering does not apply to a search.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... data) {
            if (isCancelled())
                return null;

            // The query from data[0] is put into the URL as given, together with mode and the
            // current start offset.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() + "&query=" + data[0] + "&mode=" + mode + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), MP3HindiSongPojo.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            rowTextView.setVisibility(View.GONE);

            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // search_word is set before the replace path calls setAdapter, so a new
                    // adapter receives it; on the append path the existing adapter keeps its
                    // earlier value.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getList() != null) {
                        if (ctx.arrdata.size() > 0 && start > 0) {
                            ctx.arrdata.addAll(basePojo.getData().getList());
                        } else {
                            ctx.arrdata.clear();
                            ctx.arrdata = basePojo.getData().getList();
                            setAdapter(ctx.arrdata);
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            ctx.rabindra_sangeet_adapter.notifyItemRangeInserted(ctx.rabindra_sangeet_adapter.getItemCount(), ctx.arrdata.size() - ctx.rabindra_sangeet_adapter.getItemCount());
                            addScrollListner();
                        } else {
                            // Unlike the list task, an empty result here ends paging without
                            // showing a toast.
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
