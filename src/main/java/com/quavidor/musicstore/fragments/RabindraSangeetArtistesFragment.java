/*
 * Shows a paged, endlessly scrolling list of artistes in RabindraSangeetActivity, in
 * "rabindra_sangeet" or "nazrul_geet" mode, either browsed through an alphabet index or found by a
 * search text passed in the intent. onCreateView builds the request URL and wires up the index.
 * GetSongsList (browse) or GetSearchSongsList (search) then fetches one page through the activity,
 * parses it with Gson, and either replaces or extends songslistdata, the list the adapter shows.
 * Scrolling near the end moves start forward by one page and reruns the task that matches the
 * intent. Tapping an index letter resets start to 0 and reloads.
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
import com.quavidor.musicstore.adapter.RabindraSangeetArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class RabindraSangeetArtistesFragment extends Fragment{
    private RecyclerView mRecyclerView;
    private String asyncTaskUrl;
    private ArrayList<ClassHindArtistListPojo> songslistdata;
    private String from;
    private RecyclerView.LayoutManager mLayoutManager;
    private QuavidorDialogs dialog;
    private RecyclerView.Adapter mAdapter;
    private RabindraSangeetActivity ctx;
    private ConnectionDetector cd;
    private TextView tvScrollBubble;
    private View view;
    /**
     * Index letter sent as the alpha parameter of browse requests. It stays empty until a letter
     * is tapped.
     */
    private String str_alphbet="";
    private String mode,d_type;
    private ListView alphabetslist;
    /**
     * Set only by onResume. onCreateView starts a browse load only when fragmentVisible is true
     * and fragmentResume is false, so on a first creation, with both still false, the load comes
     * from onResume.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private int totalItemCount,visibleItemCount;
    /**
     * Trimmed search text, set by the search task before it builds an adapter and passed to every
     * adapter built afterwards.
     */
    private String search_word ="";
    /**
     * start is the row offset of the next page request. visibleThreshold is how close to the last
     * row the scroll must get before the next page is requested.
     */
    private int start =0, firstVisibleItemPosition=0,visibleThreshold = 1;

    @Override
    public View onCreateView(LayoutInflater inflator,  ViewGroup container, Bundle savedInstanceState)
    {
        view = inflator.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (RabindraSangeetActivity)getActivity();
        dialog = new QuavidorDialogs(getActivity());
        cd =  new ConnectionDetector(getActivity());
        mRecyclerView = (RecyclerView)view.findViewById(R.id.mp3songs_recycler_view);
        tvScrollBubble = (TextView)view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView)view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        tvScrollBubble = (TextView) view.findViewById(R.id.row_text_view);
        // A missing "from" extra counts as empty, which selects the Nazrul Geet branch below.
        from = getActivity().getIntent().getStringExtra("from");
        if (from == null)
            from = "";
        if(from.equals("Rabindra Sangeet"))
        {
            mode="rabindra_sangeet";
            d_type=""+((RabindraSangeetActivity)getActivity()).getAppConfigJson().getD_type().getRABINDRA_SANGEET();
        }
        else
        {
            d_type=""+((RabindraSangeetActivity)getActivity()).getAppConfigJson().getD_type().getNAZRUL_GEET();
            mode="nazrul_geet";
        }
        // The URL of an artiste push (sent with its notification key) replaces the built one. It
        // must already carry a query string, because the page parameters are appended with "&".
        if(getActivity().getIntent().getStringExtra("notification_url")!=null && getActivity().getIntent().getStringExtra("notification_key")!=null)
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        else
            asyncTaskUrl = QuavidorConstants.BASE_URL+"artist?d_type="+d_type+"&c_type="+ getActivity().getIntent().getIntExtra("c_type",1)+"&song_type="+ctx.getAppConfigJson().getSong_type().getSONG();

        // Created only when null, so rows this fragment instance already holds survive a rebuilt
        // view.
        if(songslistdata == null)
                songslistdata = new ArrayList<>();

        AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // The shown list is emptied at once. With start reset to 0, the reply then takes
                // the replace branch rather than appending.
                songslistdata.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                ctx.setBubblePosition(view,tvScrollBubble,position);

            }
        });
        // A search handed over in the intent runs instead of the browse load, and the search task
        // hides the index.
        if(getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }
        else {
            if(!fragmentResume && fragmentVisible){
                if(songslistdata != null) {
                    if (songslistdata.size() == 0)
                        new GetSongsList().execute();
                }
            }
        }
        return view;
    }
    /**
     * The adapter wraps the given list itself, so later addAll calls on that list appear once they
     * are notified.
     */
    private void setAdapter(ArrayList<ClassHindArtistListPojo> data) {
        mAdapter = new RabindraSangeetArtistAdapter(ctx,data,"rabindrasangeet_mp3",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
    /**
     * loading is true while a page is awaited. It turns false once the item count grows past
     * previousTotal, the count recorded at the previous load.
     */
    private boolean loading = true;
    private int previousTotal = 0;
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
                    // Example: with 20 rows, 8 children on screen and row 11 first visible, 20 - 8
                    // = 12 <= 11 + 1, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached, load the next page
                        start = start + QuavidorConstants.LIMIT;
                        // A search text longer than two characters keeps paging the search.
                        // Otherwise the browse request is paged.
                        if(getActivity().getIntent().getStringExtra("search_text") != null && (getActivity().getIntent().getStringExtra("search_text").trim().length() > 2)) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                        }
                        else{
                            new GetSongsList().execute();
                        }
                        // loading stays true until a later onScrolled sees the item count rise
                        // above previousTotal, which blocks duplicate requests for the same page.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A visible, resumed fragment with no rows loads its first page here, as a search or a
        // browse depending on the intent, and skips the flag updates below.
        if (isVisible() && isResumed() && songslistdata!=null && songslistdata.size()==0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                return;
            }
            new GetSongsList().execute();
            return;
        }
        // Records visibility for the check in onCreateView when the first load did not happen
        // here.
        if (this.isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        }
        else if (!this.isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    // Loads a page of artists, optionally filtered by the selected alphabet
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private ClassHindArtistPojo basePojo;
        ProgressDialog d;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline, no loading dialog is made, so d stays null and the dismiss calls below do
            // nothing.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,ctx.getAppConfigJson().getInternat_fail()+"\n");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (isCancelled()) return null;
            // The page parameters are appended to the prepared URL. For example, after two scroll
            // loads the request carries start=2*LIMIT together with the current index letter.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl+"&start="+start+"&limit="+QuavidorConstants.LIMIT+"&alpha="+str_alphbet), ClassHindArtistPojo.class);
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
            tvScrollBubble.setVisibility(View.GONE);
            if (d != null && d.isShowing())
                d.dismiss();

            // Offline replies are ignored here, because the offline dialog was already shown in
            // onPreExecute.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if(basePojo.getData().getCount()>0) {
                        // The row count before this page marks where the new rows start.
                        int insertedFrom = songslistdata.size();
                        if (basePojo.getData().getList() != null) {
                            // A non-empty list on a later page is extended. The first page, or a
                            // reload from offset 0, replaces the list with the server's list and
                            // builds a new adapter on it.
                            if(songslistdata.size()>0 && start>0 )
                                songslistdata.addAll(basePojo.getData().getList());
                            else {
                                songslistdata.clear();
                                songslistdata = basePojo.getData().getList();
                                setAdapter(songslistdata);
                                previousTotal=0;
                                // After a replace the new adapter already holds every row, so
                                // setting insertedFrom to the new size makes the inserted range
                                // below empty.
                                insertedFrom = songslistdata.size();
                            }

                        }
                        if (basePojo.getStatus()) {
                            // Example: 20 rows shown and a page of 20 more gives insertedFrom 20
                            // and count 40 - 20 = 20.
                            mAdapter.notifyItemRangeInserted(insertedFrom,songslistdata.size() - insertedFrom);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page resets paging, removes the scroll listeners so no more
                        // pages are requested, and returns to the top.
                        start =0;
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

    // Loads a page of artists matching the search text
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private ClassHindArtistPojo basePojo;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search results are not split by letter, so the index is hidden.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            if (isCancelled()) return null;
            // The search text from the caller goes into the query parameter, along with the mode
            // chosen in onCreateView and the current page offset.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + arg0[0] + "&mode="+mode+"&start="+ start+"&limit="+QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            tvScrollBubble.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Stored before any adapter is built below, so the new adapter receives the
                    // search word.
                    search_word=getActivity().getIntent().getStringExtra("search_text").trim();
                    if(basePojo.getData().getCount()>0) {
                        if (basePojo.getData().getList() != null) {
                            // Unlike the browse task, this appends whenever rows already exist,
                            // without checking start.
                            if(songslistdata.size()>0)
                                songslistdata.addAll(basePojo.getData().getList());
                            else {
                                songslistdata.clear();
                                songslistdata = basePojo.getData().getList();
                                setAdapter(songslistdata);
                                previousTotal=0;
                            }

                        }
                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(),songslistdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        }else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty search page stops paging and scrolls to the top without showing
                        // a toast.
                        start =0;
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
