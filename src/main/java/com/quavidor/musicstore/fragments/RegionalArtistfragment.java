/*
 * Shows a paged, scrollable list of regional film artists inside Mp3RegionalActivity, fetched from
 * the server as JSON and parsed with Gson. The launching intent decides whether it runs a search
 * query or browses by letter. Tapping a letter in the alphabet list clears the rows and requests
 * the first page for that letter. Both background tasks read the shared start offset: they replace
 * the list on the first page and append to it on later pages, then attach a scroll listener that
 * moves start forward by QuavidorConstants.LIMIT and fetches again near the bottom. The host
 * activity supplies the network call, the app config and the keyboard and bubble helpers.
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
import com.quavidor.musicstore.activity.Mp3RegionalActivity;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.HindustaniArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class RegionalArtistfragment extends Fragment {
    private View view;

    private RecyclerView mRecyclerView;// The actual view which will show our cards
    private RecyclerView.Adapter mAdapter;// Helps RecyclerView to Populate data
    private RecyclerView.LayoutManager mLayoutManager;// Helper class to position each view
    private int visibleItemCount;// Specifies how many visible items to be query
    private int totalItemCount;// Specifies how many items in total when RecyclerView is Scroll the view
    private int firstVisibleItemPosition;// The item position in whole data set
    /**
     * Offset sent as the start= parameter; 0 marks a first page, which makes both tasks replace
     * the list instead of appending to it.
     */
    private int start = 0;
    private int visibleThreshold = 1;// Do this since we want to load data before Recyclerview reach end or we can interpret this as when to make next request and how many item before we end the list
    /**
     * Starting as true means the first downward scroll only records the current item count and
     * does not request a page.
     */
    private boolean loading = true;// Some flag to make sure everything is right in the current state and  not fall into a loop
    private int previousTotal = 0;// Remember that the data set can change and not only increase (add more data) but also decrease (remove less data)
    private ArrayList<ClassHindArtistListPojo> arrdata;
    private ConnectionDetector cd;
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * Letter code sent as alpha=; it stays empty until a letter is tapped, so the first browse
     * request sends an empty alpha.
     */
    private String str_alphbet = "";
    private Mp3RegionalActivity ctx;
    private QuavidorDialogs dialog;
    /**
     * These three flags are set only in onResume; fragmentResume and fragmentVisible decide
     * whether onCreateView fetches, and fragmentOnCreated is read only in onResume.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Passed to every adapter built by setAdapter; it is set from search_text only when a search
     * response arrives, so browse adapters get "".
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);

        // The cast requires the host to be Mp3RegionalActivity, otherwise it throws
        // ClassCastException.
        ctx = (Mp3RegionalActivity) getActivity();
        dialog = new QuavidorDialogs(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);
        cd = new ConnectionDetector(getActivity());
        // Fields outlive the view, so rows already loaded are kept when the view is recreated.
        if (arrdata == null) {
            arrdata = new ArrayList<>();
        }
        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // position indexes QuavidorConstants.items, the same array that feeds
                // alpha_adapter, so the tapped letter is lowercased and converted for the alpha=
                // parameter.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // The activity's and this fragment's lists are cleared and start is reset to 0, so
                // the fetch below replaces the rows instead of appending to them.
                ctx.arrdata.clear();
                arrdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();

                ctx.setBubblePosition(arg1, rowTextView, position);// method to set the bubble position when item clicked on alphabet tag
            }
        });
        // A launch with coming_from equal to "search" hides letter browsing and queries with the
        // trimmed search_text instead.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        } else {
            // On first creation fragmentVisible is still false, so this fetch is skipped and
            // onResume loads the first page; it runs when the view is recreated after onResume
            // marked the fragment visible and the activity's list is empty.
            if (!fragmentResume && fragmentVisible && ctx.arrdata != null && ctx.arrdata.size() == 0) {
                new GetSongsList().execute();
            }
        }
        return view;
    }

    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private ClassHindArtistPojo basePojo;
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ctx.hideSoftKeyboard();
            // The loading dialog is shown only when connected, so d can stay null, which is why
            // every dismissal checks it.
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

            // Builds the artist URL from languageid (default 0), the regional d_type and song type
            // from the app config, start, LIMIT, alpha and c_type (default 1), and parses the
            // response off the main thread.
            basePojo = gson.fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "artist?lang=" + ctx.getIntent().getIntExtra("languageid", 0) + "&d_type=" + ctx.getAppConfigJson().getD_type().getREGIONAL_FILMS() + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG() + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet + "&c_type=" + ctx.getIntent().getIntExtra("c_type", 1)), ClassHindArtistPojo.class);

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
            // Hides the letter bubble once a response has been handled.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // When offline nothing is shown and the list is left unchanged.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData() != null && basePojo.getData().getCount() > 0) {
                        int inserted = 0;
                        if (basePojo.getData().getList() != null) {
                            // Rows are appended only when some already exist and start is past 0;
                            // otherwise the response list becomes arrdata, gets a new adapter, and
                            // previousTotal is reset so scroll counting starts from this list.
                            if (arrdata.size() > 0 && start > 0) {
                                // Example: 20 rows shown and 10 returned gives inserted 10 and a
                                // size of 30, so the range notified below starts at 20 and covers
                                // 10 rows; on a first page inserted stays 0 because setAdapter
                                // already refreshed the view.
                                inserted = basePojo.getData().getList().size();
                                arrdata.addAll(basePojo.getData().getList());
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }

                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(arrdata.size() - inserted, inserted);
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty result resets the offset and drops the scroll listeners, so no
                        // further pages are requested until a new fetch succeeds.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null basePojo means no parsable response came back, so the config's server
                    // error text is shown.
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Search variant: it shows no loading dialog and hides the alphabet list before querying.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private ClassHindArtistPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            Gson gson = new Gson();
            // The query is inserted as passed: the first call passes trimmed text, and
            // scroll-triggered calls replace spaces with %20; the mode is fixed to regional_films.
            basePojo = gson.fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + params[0] + "&mode=regional_films&lang=" + getActivity().getIntent().getIntExtra("languageid", 0) + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Set before setAdapter runs, so a search adapter receives the query text.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData() != null && basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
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
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // Same reset as the browse task on an empty result, but without a toast.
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

    /**
     * The parameter shadows the field; the adapter is built from the list passed in, the
     * "regional_mp3" tag and the current search_word.
     */
    private void setAdapter(ArrayList<ClassHindArtistListPojo> arrdata) {
        mAdapter = new HindustaniArtistAdapter(ctx, arrdata, "regional_mp3", search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ctx != null) {
            ctx.hideSoftKeyboard();
        }
        // On a resume with an empty list, the matching kind of fetch starts and the method returns
        // before the visibility flags below are rewritten.
        if (isVisible() && isResumed()) {
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                    new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                } else {
                    new GetSongsList().execute();
                }
                return;
            }
        }
        // When the list already has rows, visibility is recorded: visible sets fragmentVisible so
        // a later onCreateView may fetch, and hidden after creation clears both flags.
        if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolling can trigger a page request.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // A total above previousTotal means the last requested page has arrived,
                        // so loading is cleared and the new count is remembered.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example: 20 items, 8 on screen, first visible at 11 gives 20-8=12 <=
                    // 11+1=12, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        // Search paging continues only while search_text is longer than 2
                        // characters after trimming; otherwise the letter browse is paged.
                        if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim().replaceAll(" ", "%20"));
                        } else {
                            new GetSongsList().execute();
                        }
                        // Set right after the request so later scroll events wait until the item
                        // count grows.
                        loading = true;
                    }
                }
            }
        });
    }
}
