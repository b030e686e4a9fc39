/*
 * Lists raagas in a RecyclerView, fetched page by page from the server either by starting letter
 * or by a search query passed in the activity's intent. onCreateView sets up an alphabet ListView.
 * A tap on a letter clears the shown rows and starts GetRaagasList for that letter; when the
 * intent says it came from search, GetRaagasSearchList runs instead. Both AsyncTasks build a URL
 * from d_type, start and QuavidorConstants.LIMIT and parse the JSON with Gson off the main thread.
 * Back on the main thread they either hand the first page to setAdapter or append later pages to
 * arrdata, and the listener from addScrollListner asks for further pages.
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

public class HindustaniRaagasFragment extends Fragment {

    private View view;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    /**
     * Host activity, which supplies the app config, the network fetch, keyboard hiding and the
     * letter bubble; the cast in onCreateView throws ClassCastException if the fragment is
     * attached to any other activity.
     */
    private ClassicalHindustaniActivity ctx;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Offset sent as the start parameter of both requests; it grows by QuavidorConstants.LIMIT per
     * extra page and goes back to 0 on a letter tap or an empty page.
     */
    private int start = 0;
    private int firstVisibleItemPosition = 0;

    /**
     * How many rows from the end of the list the last visible row may be before the next page is
     * requested.
     */
    private int visibleThreshold = 1;

    /**
     * loading stays true from a page request until the adapter's item count grows past
     * previousTotal, so one scroll gesture cannot fire the same page twice.
     */
    private boolean loading = true;
    private int previousTotal = 0;

    private int visibleItemCount;
    private int totalItemCount;

    /**
     * Server-side category id, chosen once in onCreateView from the intent's "from" extra.
     */
    private String d_type;

    private ListView alphabetslist;
    private TextView rowTextView;

    private String str_alphbet = "";
    /**
     * These flags coordinate onResume with onCreateView so that only one of them starts the
     * initial load; only onResume sets them.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    /**
     * Rows shown by the adapter; the first page of a load replaces this reference with the parsed
     * list, and later pages are appended to it.
     */
    private ArrayList<ClassHindInstrumentListPojo> arrdata;

    /**
     * Set only when search results arrive; while non-empty, paging on scroll repeats the search
     * instead of the letter listing.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
        // getActivity() is read here, after attachment, so ctx is non-null for the rest of the
        // view's life.
        ctx = (ClassicalHindustaniActivity) getActivity();
        dialog = new QuavidorDialogs(getActivity());
        cd = new ConnectionDetector(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Only an exact "Hindustani" value selects HINDUSTANI; a missing or different "from" extra
        // falls back to CARNATIC. Both the letter list and the search use this value.
        if(getActivity().getIntent().getStringExtra("from")!=null && getActivity().getIntent().getStringExtra("from").equals("Hindustani"))
            d_type = ""+ctx.getAppConfigJson().getD_type().getHINDUSTANI();
        else
            d_type = ""+ctx.getAppConfigJson().getD_type().getCARNATIC();

        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);

        // Instance fields outlive the view, so rows loaded before a view recreation are kept
        // instead of being replaced.
        if(arrdata==null)
            arrdata = new ArrayList<>();

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);

        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // The tapped entry of QuavidorConstants.items, lowercased and passed through
                // ctx.convertAlphabet, becomes the alpha parameter of the next GetRaagasList
                // request.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());

                //clearing data before loading the selected letter
                arrdata.clear();
                if(mAdapter!=null)
                    mAdapter.notifyDataSetChanged();
                // Resetting start makes the new letter load from its first page; the now-empty
                // arrdata makes onPostExecute build a fresh adapter.
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetRaagasList().execute();
                ctx.setBubblePosition(v, rowTextView, position);
            }
        });


        // A search launch skips the letter listing entirely; onResume checks the same extra so
        // that it does not also start a letter load.
        if (getActivity().getIntent().getStringExtra("coming_from")!=null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {

            new GetRaagasSearchList().execute((getActivity()).getIntent().getStringExtra("search_text").trim());

        } else if(!fragmentResume && fragmentVisible){
            if(arrdata!=null && arrdata.size()==0){
                new GetRaagasList().execute();
            }
        }

        return view;
    }


    private class GetRaagasSearchList extends AsyncTask<String, Void, Void> {

        ProgressDialog d;
        private ClassHindInstrumentPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search results are not grouped by letter, so the alphabet column is hidden for them.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled())
                return null;

            // search_text comes with its spaces as %20 (DevotionalSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            String jsonString = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&query="+Uri.encode(params[0].replace("%20", " "))+"&mode=classical&d_type="+d_type+"&classical_tag=raagas&start=" + start+ "&limit="+ QuavidorConstants.LIMIT);
            Gson gson = new Gson();
            basePojo = gson.fromJson(jsonString, ClassHindInstrumentPojo.class);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(d!=null && d.isShowing())
                d.dismiss();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hides the letter bubble set by ctx.setBubblePosition once results are in.
            rowTextView.setVisibility(View.GONE);

            // Results are applied only while a connection is reported; otherwise the parsed page
            // is dropped without a message.
            if (cd.isConnectingToInternet()) {

                if(d!=null && d.isShowing())
                    d.dismiss();


                // A null basePojo, as Gson returns for a null or empty response, is reported with
                // the server error text from the app config.
                if(basePojo != null)
                {
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        // oldSize lets notifyItemRangeInserted report only the new rows: with 20
                        // rows shown and 20 more arriving, it is called with (20, 20); on a first
                        // page it is (0, page size).
                        int oldSize = arrdata.size();

                        if(basePojo.getData().getList()!=null){

                              if (arrdata.size() > 0) {
                                arrdata.addAll(basePojo.getData().getList());

                            } else{
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // Resetting previousTotal lets the scroll listener treat the new
                                // list's count as fresh growth and clear loading.
                                previousTotal = 0;
                            }
                        }

                        if(basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);

                            addScrollListner();

                        } else
                            dialog.displayCommonDialog(basePojo.getError());

                    } else {

                        // An empty page ends paging: the scroll listeners are removed so no
                        // further requests fire, and start returns to 0 for the next load.
                        firstVisibleItemPosition = 0;
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }


                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    private class GetRaagasList extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        private ClassHindInstrumentPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(ctx!=null)
                ctx.hideSoftKeyboard();

            // The loading dialog is shown only when a connection is reported; without one, a
            // notice is shown and the request still runs.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);

            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n" );
            }
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            if (isCancelled())
                return null;
            String jsonString = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "raaga?d_type="+d_type+"&start=" + start + "&limit=" + QuavidorConstants.LIMIT+"&alpha="+str_alphbet);
            Gson gson = new Gson();
            basePojo = gson.fromJson(jsonString, ClassHindInstrumentPojo.class);

            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(d!=null && d.isShowing())
                d.dismiss();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            // The dialog is dismissed before the connection check, so it closes even when the
            // result is then ignored.
            if(d!=null && d.isShowing())
                d.dismiss();
            if (cd.isConnectingToInternet()) {

                if(basePojo != null){
                    if (basePojo.getData().getCount() > 0) {
                        int oldSize = arrdata.size();

                        if(basePojo.getData().getList()!=null){
                            if (arrdata.size() > 0) {
                                arrdata.addAll(basePojo.getData().getList());

                            } else{
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }

                        if(basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            addScrollListner();

                        } else
                            dialog.displayCommonDialog(basePojo.getError());

                    } else {
                        firstVisibleItemPosition = 0;
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    private void setAdapter(ArrayList<ClassHindInstrumentListPojo> data) {
        // A new adapter is built for each first page with the current search_word, which the
        // search task sets before calling here; later pages reuse this adapter.
        mAdapter = new HindustaniInstrumentAdapter("raaga", ctx, data, search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(ctx!=null)
            ctx.hideSoftKeyboard();


        // An empty list on resume triggers the load here, unless onCreateView has started a search
        // (its results would be mixed with the whole list); fragmentResume is set so onCreateView
        // does not start a second load, and the return skips the flag updates below.
        if (isVisible() && isResumed() && !"search".equals(getActivity().getIntent().getStringExtra("coming_from"))) {
            if(arrdata!=null && arrdata.size()==0){
                fragmentResume=true;
                fragmentVisible=false;
                fragmentOnCreated=true;
                new GetRaagasList().execute();
                return;
            }
        }

        // Records visibility for the next onCreateView: visible sets fragmentVisible, and a hidden
        // fragment that was created before clears both flags.
        if (isVisible()) {

            fragmentResume=false;
            fragmentVisible=true;
            fragmentOnCreated=true;

        } else if (!isVisible() && fragmentOnCreated) {

            fragmentVisible = false;
            fragmentResume = false;

        }
    }


    private void addScrollListner() {
        // Each call registers one more listener on the same RecyclerView; an empty page removes
        // all of them.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls can request a page; upward scrolls and layout passes with
                // dy 0 do nothing.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // A page is requested when the last visible row is within visibleThreshold of
                    // the end. With 20 items, 6 children on screen and the first visible at 13, 20
                    // - 6 = 14 <= 13 + 1, so the next page loads.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // start is advanced before the task reads it, so the request asks for the
                        // rows right after those already shown.
                        start = start + QuavidorConstants.LIMIT;
                        if (!search_word.isEmpty())
                            new GetRaagasSearchList().execute(search_word);
                        else
                            new GetRaagasList().execute();
                        loading = true;
                    }
                }
            }
        });
    }

}
