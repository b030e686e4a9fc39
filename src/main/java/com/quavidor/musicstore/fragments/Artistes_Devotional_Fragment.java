/*
 * Shows a paged list of devotional artists in a RecyclerView, filtered by a letter picked from a
 * side alphabet list, or shows artist search results when the host activity's intent has
 * "coming_from" set to "search". Each load runs an AsyncTask that fetches JSON through the
 * activity's getAsyncTaskData, parses it with Gson into ClassHindArtistPojo and, on the UI thread,
 * either replaces the list with a new adapter or appends a page. A scroll listener raises the
 * start offset by LIMIT and starts the next load. The tasks share arrdata, start, str_alphbet and
 * the loading/previousTotal pair, and are tracked in runningTasks so onDestroyView can cancel
 * them.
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
import com.quavidor.musicstore.adapter.HindustaniArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class Artistes_Devotional_Fragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private HindustaniArtistAdapter adapter;
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * The host activity cast to Mp3Devotional; any other host activity makes the cast in
     * onCreateView throw ClassCastException.
     */
    private Mp3Devotional ctx;
    private int totalItemCount, visibleItemCount;
    /**
     * Offset sent as "&start="; 0 means a fresh load that replaces the list, and a larger value
     * appends a page.
     */
    private int start=0;

    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private ArrayList<ClassHindArtistListPojo> arrdata;

    private View view;
    private String asyncTaskUrl;

    /**
     * Set from onResume; together they decide whether onCreateView starts the first load itself.
     */
    private boolean  fragmentResume = false;
    private boolean  fragmentVisible = false;
    private boolean  fragmentOnCreated = false;

    private int firstVisibleItemPosition = 0;

    /**
     * Rows left below the visible window before the next page is requested.
     */
    private int visibleThreshold = 1;
    /**
     * Load-more gate: while true, no new page is requested until the adapter's item count grows
     * past previousTotal.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private String str_alphbet = "";
    private String search_word = "";
    /**
     * Every task started since the view was created, kept so onDestroyView can cancel any still
     * pending.
     */
    private final ArrayList<AsyncTask<?, ?, ?>> runningTasks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        // Both branches below read the hosting activity's intent, so a search launch and a browse
        // launch share this fragment.
        ctx= (Mp3Devotional) getActivity();
        dialog = new QuavidorDialogs(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = view.findViewById(R.id.row_text_view);
        alphabetslist = view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        rowTextView = view.findViewById(R.id.row_text_view);
        cd=new ConnectionDetector(getActivity());

        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }
        else{
            // A "devotional_artist" notification value, like any other, loads this URL. It ends in
            // query parameters, so GetSongsList can append "&start=…" directly. c_type defaults to
            // 1 when the intent lacks it.
            asyncTaskUrl = QuavidorConstants.BASE_URL + "artist?d_type=" + ctx.getAppConfigJson().getD_type().getDEVOTIONAL() +
                    "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG() +
                    "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1);
        }
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }

        // Picking a letter restarts paging from offset 0 with that letter as the "alpha" filter.
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // The letter is lower-cased and mapped by the activity before it goes into the
                // "&alpha=" parameter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                arrdata.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                // Resetting start to 0 makes onPostExecute take the replace branch, so the
                // filtered page is not appended to the old one.
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(v,rowTextView,position);
            }
        });

        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }else if (!fragmentResume && fragmentVisible) {
            if(arrdata != null && arrdata.size() == 0){
                new GetSongsList().execute();
            }
        }
        return view;
    }

    private void setAdapter(ArrayList<ClassHindArtistListPojo> arrdata) {
        // Builds a new adapter around the given list, passing the current search_word.
        adapter=new HindustaniArtistAdapter(ctx, arrdata,"devotionl_mp3", search_word);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list while visible and resumed means nothing has loaded yet, so the load starts
        // here and the flag updates below are skipped.
        if(isVisible() && this.isResumed()){
            if(arrdata != null && arrdata.size() == 0){
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                }else{
                    new GetSongsList().execute();
                }
                return;
            }
        }
        if (this.isVisible()){
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        }

        else if (!this.isVisible() && fragmentOnCreated){
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    @Override
    public void onDestroyView() {
        // cancel(false) does not interrupt a running request; a cancelled task gets onCancelled
        // instead of onPostExecute, so no results reach a destroyed view.
        for (AsyncTask<?, ?, ?> task : runningTasks) {
            task.cancel(false);
        }
        runningTasks.clear();
        super.onDestroyView();
    }

    private void addScrollListner(){

        // Registers another listener on each call; onPostExecute calls this after each successful
        // page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can trigger a load.
                if(dy>0){
                    if (loading) {
                        // A larger item count than previousTotal shows the last requested page has
                        // arrived, which reopens the gate.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: totalItemCount 20, visibleItemCount 8, firstVisibleItemPosition 11
                    // and threshold 1 give 20 - 8 = 12 <= 12, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        // Search paging here depends only on a search_text longer than two
                        // characters, not on "coming_from".
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        } else {
                            new GetSongsList().execute();
                        }
                        // Closes the gate at once so further scroll events do not start duplicate
                        // requests for the same page.
                        loading = true;
                    }

                }
            }
        });
    }
    private class GetSongsList extends AsyncTask<Void, Void, Void> {

        private ClassHindArtistPojo basePojo;
        ProgressDialog d;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runningTasks.add(this);
// The loading dialog appears only when connected; otherwise d stays null, which is why each
// dismissal checks it.
if(cd.isConnectingToInternet()){
    d = QuavidorDialogs.showLoading(getActivity());
    d.setCanceledOnTouchOutside(false);
}
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }else{
                // Reads asyncTaskUrl, start and str_alphbet at run time, so the request uses
                // whatever values they hold when the background work begins.
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT+"&alpha="+str_alphbet), ClassHindArtistPojo.class);
            }

            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The letter bubble text is hidden once any load finishes.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // Without a connection the result is dropped and no message is shown.
            if (cd.isConnectingToInternet()){
                if (basePojo != null) {
                    if (basePojo.getData() != null && basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            //load more functionality
                            if ((arrdata.size()) > 0 && (start > 0)) {
                                int insertStart = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                adapter.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
                            } else {
                                arrdata.clear();
                                // A fresh load takes the parsed page's list as arrdata and builds
                                // a new adapter around it.
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // Reset so the gate detects the new list's first growth.
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            adapter.notifyItemRangeInserted(adapter.getItemCount(), arrdata.size() - adapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty result ends paging: offset and position return to 0, scroll
                        // listeners are removed and the list scrolls to the top.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null parse result, from the request or from Gson, shows the configured
                    // server error.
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
            runningTasks.add(this);
            // Search results hide the alphabet list, since letter filtering applies only to browse
            // mode.
            alphabetslist.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }else{
                // Any literal "%20" in the query becomes a space before Uri.encode, so pre-encoded
                // spaces are encoded once rather than as "%2520".
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL+"inner_search?type=search&ctype="+QuavidorConstants.Artist+"&query="+Uri.encode(params[0].replace("%20", " "))+"&mode=devotional&start=" + start + "&limit=" + QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            }

            return null;
        }


        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cd.isConnectingToInternet()){
            if (basePojo != null) {
                // Set before setAdapter so a fresh result list gets the current search term.
                search_word = ctx.getIntent().getStringExtra("search_text").trim();
                if (basePojo.getData() != null && basePojo.getData().getCount() > 0) {
                    if (basePojo.getData().getList() != null) {
                        //load more functionality
                        if ((arrdata.size()) > 0 && (start > 0)) {
                            int insertStart = arrdata.size();
                            arrdata.addAll(basePojo.getData().getList());
                            adapter.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
                        } else {
                            arrdata.clear();
                            arrdata = basePojo.getData().getList();
                            setAdapter(arrdata);
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        adapter.notifyItemRangeInserted(adapter.getItemCount(), arrdata.size() - adapter.getItemCount());
                        addScrollListner();
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    // Same end-of-paging reset as browse mode, but with no toast.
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
