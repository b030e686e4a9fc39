/*
 * Lists classical music artists one page at a time. The list is browsed by initial letter or, when
 * the intent's "coming_from" is "search", filled from a search. The "from" extra picks the
 * Hindustani or Carnatic d_type, and the browse URL comes either from a "notification_url" extra
 * or from config values. Picking a letter clears the list and fetches its first page. Both
 * background tasks replace the list on a first page and append on later ones, then attach a scroll
 * listener that requests the next page with whichever task matches the intent. onResume fetches
 * when the fragment is visible but empty, outside search.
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
import com.quavidor.musicstore.adapter.HindustaniArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class HindustaniArtistFragment extends Fragment {

    /**
     * The hosting activity, which must be a ClassicalHindustaniActivity for the cast to succeed.
     * It supplies config, network fetch, letter conversion, keyboard hiding and bubble placement.
     */
    private ClassicalHindustaniActivity ctx;

    //paging variables
    private int firstVisibleItemPosition =0, visibleItemCount, totalItemCount;
    /**
     * Paging works as in the songs search: a fetch starts when rows off screen are at most the
     * first visible position plus this value.
     */
    private int visibleThreshold =1;
    private boolean loading=true;
    private int previousTotal=0,start=0;

    //views
    private RecyclerView mRecyclerView;
    /**
     * Null until the first page sets an adapter, which is why the letter click checks it before
     * notifying.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Letter index on the side of the list. It is hidden once a search task starts.
     */
    private ListView alphabetslist;

    private View view;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;
    /**
     * Owned by this fragment. A first page replaces the list object with the server's list, so the
     * adapter and this field refer to that new list afterwards.
     */
    private ArrayList<ClassHindArtistListPojo> arrdata;
    /**
     * Bubble showing the chosen letter. It is hidden after each response.
     */
    private TextView rowTextView;


    /**
     * asyncTaskUrl holds the browse URL without paging. str_alphbet stays empty until a letter is
     * picked, so the first browse request sends an empty alpha value.
     */
    private String asyncTaskUrl, str_alphbet = "",d_type;
    /**
     * onCreateView fetches only when fragmentVisible is true and fragmentResume is false. On the
     * first creation both are false, so the first browse load comes from onResume.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private boolean flag_editText = false;
    /**
     * Stays empty while browsing. After a search response it holds the trimmed search text, which
     * is passed to the adapter and reused for later search pages.
     */
    private String search_word = "";

    public HindustaniArtistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (ClassicalHindustaniActivity) getActivity();
        dialog = new QuavidorDialogs(getActivity());
        cd = new ConnectionDetector(getActivity());
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        // Any other value of "from", including a missing extra, selects the Carnatic type.
        // Appending "" turns the config value into a String.
        if (getActivity().getIntent().getStringExtra("from")!=null && getActivity().getIntent().getStringExtra("from").equals("Hindustani"))
           d_type = ctx.getAppConfigJson().getD_type().getHINDUSTANI()+"";
        else
            d_type = ctx.getAppConfigJson().getD_type().getCARNATIC()+"";


        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        /*setting for first time data*/
        if (ctx.getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = ctx.getIntent().getStringExtra("notification_url");
        } else {
            // If the intent has no "c_type" extra, 1 is sent.
            asyncTaskUrl =  QuavidorConstants.BASE_URL + "artist?d_type="+d_type+"&song_type="+ctx.getAppConfigJson().getSong_type().getSONG()+"&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1);
        }

        if (arrdata == null)
            arrdata = new ArrayList<>();

        // Declared final so the click listener below can mark the chosen letter on it.
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);

        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                /*getAlphabet*/
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // The old letter's rows are cleared and the adapter notified before the request.
                // Resetting start to 0 below makes the response take the replace path, not the
                // append path.
                arrdata.clear();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                alpha_adapter.setSelectedIndex(position);
                /*setting up paging, loading time */
                start = 0;
                new GetSongsList().execute();

                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            String query = getActivity().getIntent().getStringExtra("search_text").trim();
            new GetSearchSongsList().execute(query);
        } else {
            // Only runs when onResume has already seen this fragment visible and non-empty, then
            // the view was created again, and the list is somehow empty.
            if (!fragmentResume && fragmentVisible) {
                if (arrdata != null && arrdata.size() == 0) {
                    new GetSongsList().execute();
                }
            }
        }

        return view;
    }

    /**
     * Builds a new adapter for each first page. search_word is passed in, so it must be set before
     * this call; GetSearchSongsList does so.
     */
    private void setAdapter(ArrayList<ClassHindArtistListPojo> arrdata) {
        mAdapter = new HindustaniArtistAdapter(ctx, arrdata,"hindustani_mp3",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The next page uses the search task with search_word when the intent came from search, and
     * the browse task otherwise. Both read the start value advanced here.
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

                if(dy >0){ //check for scroll down
                    if(loading){

                        if(totalItemCount >previousTotal){
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if(!loading && (totalItemCount-visibleItemCount)<=(firstVisibleItemPosition+visibleThreshold)){
                        start = start + QuavidorConstants.LIMIT;
                        if ("search".equals(getActivity().getIntent().getStringExtra("coming_from")))
                            new GetSearchSongsList().execute(search_word);
                        else
                            new GetSongsList().execute();
                        loading = true;
                    }


                }


            }


        });
    }

    /**
     * Fetches one browse page for the current letter and offset, with a progress dialog while it
     * runs.
     */
    private class GetSongsList extends AsyncTask<Void,Void,Void> {
        private ClassHindArtistPojo basePojo;
        ProgressDialog d;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Offline still runs doInBackground, and d stays null. onPostExecute then drops the
            // result, because it checks the connection again.
            if(cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            }else{
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,ctx.getAppConfigJson().getInternat_fail()+"\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {


            if(isCancelled())
                return null;

            Gson gson = new Gson();
            // Gson returns null for a null response string, which leads to the server-error dialog
            // in onPostExecute.
            basePojo = gson.fromJson(ctx.getAsyncTaskData(asyncTaskUrl + "&start="+start+"&limit="+ QuavidorConstants.LIMIT+"&alpha="+ str_alphbet), ClassHindArtistPojo.class);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(d!=null && d.isShowing())
                d.dismiss();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if(d!=null && d.isShowing())
                d.dismiss();
            //setting up adapter and paging if internet is there
            if(cd.isConnectingToInternet()) {
                if (basePojo != null) {

                    if (basePojo.getData().getCount() > 0) {

                        if (basePojo.getData().getList() != null) {

                            // Appends only for a later page of an already filled list. A letter
                            // click resets start to 0, so its first page replaces the previous
                            // letter's rows.
                            if (arrdata.size() > 0 && start > 0 ) {
                                // For example, 20 rows plus a page of 20 notifies positions 20 to
                                // 39.
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal=0;
                            }
                        }

                        if (basePojo.getStatus()) {
                                mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() -mAdapter.getItemCount());
                                addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // No rows came back: the offset is reset, paging stops and a toast is
                        // shown. Any rows already shown stay in place.
                        start=0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx,QuavidorConstants.NO_DATA,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }

        }
    }

    /**
     * Runs the artist search with the query as its single parameter. It shows no progress dialog.
     */
    private class GetSearchSongsList extends AsyncTask<String,Void,Void> {
        private ClassHindArtistPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Searching hides the letter index, because the alpha filter is not sent with this
            // request.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {

            if (isCancelled())
                return null;

            Gson gson = new Gson();
            // search_text comes with its spaces as %20 (DevotionalSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            basePojo = gson.fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype="+QuavidorConstants.Artist+"&query="+Uri.encode(params[0].replace("%20", " "))+"&mode=classical&d_type="+d_type+"&start="+start+"&limit="+ QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if(cd.isConnectingToInternet()) {
                if (basePojo != null) {

                    // Set before the list is rebuilt, so setAdapter gets the search term, and the
                    // scroll listener's next search sends the same trimmed text.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();

                    if (basePojo.getData().getCount() > 0) {

                        if (basePojo.getData().getList() != null) {

                            if (arrdata.size() > 0 && start > 0 ) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal=0;
                            }
                        }

                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() -mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // Unlike browsing, an empty search page shows no toast.
                        start=0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }

                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Checked because ctx is only assigned in onCreateView.
        if (ctx != null)
            ctx.hideSoftKeyboard();

        // Fetch when the fragment is shown and resumed but still empty, unless onCreateView has
        // started a search (its results would be mixed with the whole list). The flags set here
        // decide whether onCreateView fetches when the view is created again.
        if (isVisible() && isResumed() && arrdata!=null && arrdata.size() ==0 && !"search".equals(getActivity().getIntent().getStringExtra("coming_from"))) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            new GetSongsList().execute();
        } else if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }


}
