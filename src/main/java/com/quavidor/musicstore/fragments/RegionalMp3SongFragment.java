/*
 * Shows a pageable list of regional MP3 songs, either by starting letter or by a search term from
 * the launching intent. The song list and its adapter live on the hosting Mp3RegionalActivity, so
 * this fragment and that activity share one list. The two background tasks fetch a page of JSON
 * through the activity, parse it with Gson, and then either replace the list with a new adapter or
 * append to it. A scroll listener moves the start offset forward by QuavidorConstants.LIMIT and
 * starts the next fetch when the user nears the bottom. The fetch is skipped while the previous
 * page has not yet grown the item count.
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
import com.quavidor.musicstore.adapter.RegionalMp3SongsListingAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class RegionalMp3SongFragment extends Fragment {

    private View view;
    private Mp3RegionalActivity ctx;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    /**
     * Scroll metrics are kept in fields and refreshed on every onScrolled call;
     * firstVisibleItemPosition is reset to 0 when a fetch returns no rows.
     */
    private int firstVisibleItemPosition = 0;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Item count at which the last page request was made; loading stays true until the adapter
     * count grows past it, and it is reset to 0 whenever the list is replaced.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Offset of the page to fetch; it is 0 for a fresh list and grows by LIMIT per
     * scroll-triggered page.
     */
    private int start = 0;
    private RecyclerView recyclerView;
    private String asyncTaskUrl;
    /**
     * Letter parameter sent as alpha; it is empty until a letter is picked, so the first load
     * sends an empty alpha value.
     */
    private String str_alphbet = "";
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * These flags are set in onResume; onCreateView only auto-loads when the fragment was seen
     * visible without a resume-time load having already run.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Filled from the intent's search_text once search results arrive, and passed to each new
     * adapter.
     */
    private String search_word="";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fragment_mp3_songs, container, false);
        ctx = (Mp3RegionalActivity) getActivity();
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView) view.findViewById(R.id.mp3_landing_list);
        // A notification_url extra takes precedence over the regular url extra as the base address
        // for letter browsing.
        if (getActivity().getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("url");
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
        /**
         * shows alphabets list; selecting a letter reloads the songs for it*/
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped letter is lowercased and converted by the activity into the alpha
                // value; the shared list is emptied and the offset reset so the response takes the
                // replace path rather than the append path.
                str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                ctx.arrdata.clear();
                if (ctx.regionalSongsFragmentAdapter != null) {
                    ctx.regionalSongsFragmentAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetRegionalSongs().execute();
                // Positions the letter bubble next to the tapped row; onPostExecute hides it again
                // when the fetch finishes.
                ctx.setBubblePosition(view, rowTextView, position);
            }
        });

        // When the activity was opened from search, the trimmed search text is the query and
        // letter browsing is not loaded here.
        if (getActivity().getIntent().getStringExtra("coming_from") != null
                && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
        }else {
            // Loads the first letter page only if onResume has not already loaded and the shared
            // list is non-null and empty.
            if (!fragmentResume && fragmentVisible && ctx.arrdata != null && ctx.arrdata.size() == 0)
                new GetRegionalSongs().execute();
        }

        // The layout manager is attached after the tasks are started; the scroll listener later
        // casts it to LinearLayoutManager.
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    /**
     * It is used to set adapter
     *
     * @param databean - ArrayList of data
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> databean) {
        // The adapter is stored on the activity so the letter click handler and the append path
        // can notify the same instance.
        ctx.regionalSongsFragmentAdapter = new RegionalMp3SongsListingAdapter(ctx, databean, "regional",search_word);
        recyclerView.setAdapter(ctx.regionalSongsFragmentAdapter);
        ctx.regionalSongsFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Attaches a listener each time it is called; clearOnScrollListeners removes them when a fetch
     * returns zero rows.
     */
    private void addScrollListner() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger paging, so layout passes and upward scrolls
                // never fetch.
                if (dy > 0) //check for scroll down
                {
                    if (loading) {
                        // The first scroll after a page arrives sees a larger count and reopens
                        // paging; for example, previousTotal 20 and a count of 40 sets loading
                        // false and previousTotal 40.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With 40 items, 8 attached children and the first visible at 27, 40 - 8 = 32
                    // is not above 27 + 5 = 32, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        // Paging continues the search only when search_text has more than two
                        // characters after trimming; otherwise it continues letter browsing.
                        if (getActivity().getIntent().getStringExtra("search_text") != null
                                && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2){
                            new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim().replaceAll(" ", "%20"));
                        }else {
                            new GetRegionalSongs().execute();
                        }
                        // Blocks further requests until the item count grows past previousTotal.
                        loading = true;
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A visible, resumed fragment with an empty shared list loads immediately; setting
        // fragmentResume keeps onCreateView from starting a second load.
        if (this.isVisible() && this.isResumed() && ctx.arrdata != null && ctx.arrdata.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null
                    && getActivity().getIntent().getStringExtra("coming_from").equals("search")){
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            }else {
                new GetRegionalSongs().execute();
            }
        } else {
            if (this.isVisible()) {
                fragmentResume = false;
                fragmentVisible = true;
                fragmentOnCreated = true;
            } else if (!this.isVisible() && fragmentOnCreated) {
                fragmentVisible = false;
                fragmentResume = false;
            }
        }
    }

    /**
     * Fetches one page of songs for the current letter and offset and merges it into the
     * activity's shared list.
     */
    private class GetRegionalSongs extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ctx.hideSoftKeyboard();
            // The loading dialog is shown only when online; offline, a failure dialog appears, but
            // doInBackground still runs.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
                        ctx.getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                // The request URL is the base URL with start, limit and alpha appended, so the
                // second page for letter b uses start=LIMIT and alpha set from b.
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl +
                                "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet)
                        , MP3HindiSongPojo.class);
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
            // All list updates happen only while a connection is reported.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // The page is appended only when both rows exist and the offset is
                            // past 0; the insert range runs from the old size to the new size.
                            if (ctx.arrdata.size() > 0 && start > 0) {
                                int insertStart = ctx.arrdata.size();
                                ctx.arrdata.addAll(basePojo.getData().getList());
                                ctx.regionalSongsFragmentAdapter.notifyItemRangeInserted(insertStart, ctx.arrdata.size() - insertStart);
                            } else {
                                // The first page, or a reload after a letter change, swaps in the
                                // parsed list and builds a new adapter.
                                ctx.arrdata.clear();
                                ctx.arrdata = basePojo.getData().getList();
                                setAdapter(ctx.arrdata);
                                previousTotal = 0;
                            }
                        }
                        // Paging is enabled only on a true status; otherwise the server's error
                        // text is shown and no listener is added.
                        if (basePojo.getStatus()) {
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page resets paging to the top, removes the scroll listeners and
                        // shows the no-data toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        recyclerView.clearOnScrollListeners();
                        recyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Runs the inner search for a query passed as params[0]. It uses the song content type from
     * the app config, the regional_films mode and the intent's languageid, defaulting to 0.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the letter index, since results are for a search rather than a letter.
            alphabetslist.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... params) {
            if (!isCancelled()) {
                basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?"
                        + "type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() + "&query=" + params[0] +
                        "&mode=regional_films&lang=" + getActivity().getIntent().getIntExtra("languageid",0) +
                        "&start=" + start + "&limit=" + QuavidorConstants.LIMIT)
                        , MP3HindiSongPojo.class);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // search_word is set before the branch below, so a freshly built adapter
                    // receives the current search term.
                    search_word =getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // The same rule as letter browsing applies: append only when rows
                            // exist and the offset is past 0; otherwise replace the list and
                            // adapter.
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
                            // Notifies the range from the adapter's reported count to the shared
                            // list size, then enables paging.
                            ctx.regionalSongsFragmentAdapter.notifyItemRangeInserted(ctx.regionalSongsFragmentAdapter.getItemCount(), ctx.arrdata.size() - ctx.regionalSongsFragmentAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty search page resets paging and scrolls to the top without a
                        // toast, unlike letter browsing.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        recyclerView.clearOnScrollListeners();
                        recyclerView.scrollToPosition(0);
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }
}
