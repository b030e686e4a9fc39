/*
 * Shows a paged list of fusion artists loaded from a server URL, with a first-letter filter.
 * onCreate takes the URL from the launching intent, wires the letter list and starts GetSongsList.
 * That task adds start, limit and alpha parameters to the URL and parses the JSON with Gson off
 * the UI thread. Back on the UI thread it either replaces arrdata or appends to it. After each
 * non-empty page a scroll listener is added, which raises start by LIMIT and runs the task again
 * near the bottom; tapping a letter resets start and the list, and tapping an artist row opens its
 * detail screen.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.HindustaniArtistAdapter;
import com.quavidor.musicstore.pojo.ClassHindArtistListPojo;
import com.quavidor.musicstore.pojo.ClassHindArtistPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

public class ClassicalFusionListActivity extends BaseActivity implements View.OnClickListener {
    private String asyncTaskUrl;
    /**
     * The activity itself, used wherever the tasks, adapters and dialogs need an Activity or
     * Context.
     */
    private Activity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;

    //Pagination and lazy loading
    private int start = 0;
    /**
     * Read from the intent with a default of 1 and only passed on to the detail screen in onClick.
     */
    private int c_type;

    /**
     * Rows loaded so far for the current letter; a first page replaces this reference with the
     * parsed list, and later pages are added to it.
     */
    private ArrayList<ClassHindArtistListPojo> arrdata;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private int firstVisibleItemPosition = 0;
    private int visibleItemCount;
    private int totalItemCount;
    /**
     * How close to the end of the list the first visible row may come before the next page is
     * requested.
     */
    private int visibleThreshold = 1;
    /**
     * True while a page request is outstanding; it starts true so the first scroll only records
     * the item count instead of requesting a page.
     */
    private boolean loading = true;
    /**
     * Item count when the listener last re-armed; reset to 0 whenever a first page replaces the
     * list.
     */
    private int previousTotal = 0;

    //Alphabet filter
    private ListView alphabetslist;
    private TextView rowTextView;
    /**
     * Sent as the alpha parameter on every request; empty until a letter is tapped.
     */
    private String str_alphbet = "";
    private String search_word = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classical_fusionlist);
        setDrawerAndToolbar(getIntent().getStringExtra("from"));
        QuavidorConstants.ACTIVITIES.add(ctx);

        // Defaults to 1 when the launcher sent no c_type.
        c_type = getIntent().getIntExtra("c_type", 1);
        mRecyclerView = (RecyclerView) findViewById(R.id.fusion_list_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);
        arrdata = new ArrayList<ClassHindArtistListPojo>();

        rowTextView = (TextView) findViewById(R.id.row_text_view);
        alphabetslist = (ListView) findViewById(R.id.mp3_landing_list);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);

        // A notification URL takes precedence over the regular url extra.
        if (ctx.getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getIntent().getStringExtra("url");
        }

        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.items);

        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                str_alphbet = convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // Clearing the list and setting start to 0 makes the result take the replace
                // branch in onPostExecute rather than appending to the old letter's rows.
                arrdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                alpha_adapter.setSelectedIndex(position);
                start = 0;
                new GetSongsList().execute();
                setBubblePosition(itemView, rowTextView, position);
            }
        });

        // First load runs with an empty alpha filter.
        new GetSongsList().execute();

    }


    /**
     * Builds a new adapter over the given list each time; it is called only when a first page
     * replaces the data.
     */
    private void setAdapter(ArrayList<ClassHindArtistListPojo> arrList) {
        mAdapter = new HindustaniArtistAdapter(ctx, arrList, "fusion_mp3", search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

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
                if (dy > 0) {
                    if (loading) {
                        // Re-arms only after the count has grown past what was seen last, e.g.
                        // previousTotal 20 and a new total of 40 sets loading false and
                        // previousTotal 40.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Example with threshold 1: total 20, 6 visible and first visible 13 gives 14
                    // <= 14, so the next page is requested.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        start = start + QuavidorConstants.LIMIT;
                        new GetSongsList().execute();
                        // Blocks further requests until a scroll sees a larger item count.
                        loading = true;
                    }

                }
            }
        });

    }

    /**
     * Expects the clicked row to carry its ClassHindArtistListPojo under the R.string.data tag;
     * the detail screen gets this screen's own from extra as its header.
     */
    @Override
    public void onClick(View view) {
        hideSoftKeyboard();
        switch (view.getId()) {
            case R.id.classhindustani_artist_albumLL:

                Intent artisgtintent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
                artisgtintent.putExtra("artist_id", ((ClassHindArtistListPojo) view.getTag(R.string.data)).getId());
                artisgtintent.putExtra("header", getIntent().getStringExtra("from"));
                artisgtintent.putExtra("from", "Artist");
                artisgtintent.putExtra("c_type", c_type);
                startActivity(artisgtintent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private ClassHindArtistPojo basePojo;
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline no loading dialog appears, but doInBackground still runs.
            if (cd.isConnectingToInternet()) {
                dialog = QuavidorDialogs.showLoading(ctx);
                dialog.setCanceledOnTouchOutside(false);
            } else {
                // Qualified because this task's own dialog field, a ProgressDialog, hides the
                // activity's QuavidorDialogs.
                ClassicalFusionListActivity.this.dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            Gson gson = new Gson();
            // Appends with & so the incoming URL must already contain a query string; the first
            // load sends start=0 and an empty alpha.
            basePojo = gson.fromJson(getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides the letter bubble that setBubblePosition showed.
            rowTextView.setVisibility(View.GONE);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Offline results are ignored here, because onPreExecute already showed the connection
            // message.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData() != null && basePojo.getData().getList() != null) {
                        // Appends only for a later page on a non-empty list; the first load and
                        // each letter tap fall to the else branch.
                        if (arrdata.size() > 0 && start > 0) {
                            int oldSize = arrdata.size();
                            arrdata.addAll(basePojo.getData().getList());
                            // Notifies just the new range, e.g. 20 old rows plus 20 new gives
                            // positions 20 to 39.
                            mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                        } else {
                            arrdata.clear();
                            arrdata = basePojo.getData().getList();
                            setAdapter(arrdata);
                            // Lets the scroll listener re-arm on the new list.
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            // An empty page resets paging, removes every scroll listener and
                            // returns to the top, so no more pages are requested until a letter is
                            // tapped again.
                            start = 0;
                            firstVisibleItemPosition = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                            Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A false status shows the server's own error text.
                        ClassicalFusionListActivity.this.dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    ClassicalFusionListActivity.this.dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }

            }
        }
    }

    /**
     * Fetches artists for the query passed as the first argument, with the same paging and result
     * handling as GetSongsList but without a loading dialog; dialog in this class means the
     * activity's QuavidorDialogs, since the task declares none of its own.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private ClassHindArtistPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... string) {
            if (isCancelled()) {
                return null;
            }

            Gson gson = new Gson();
            // Search requests use the fusion d_type from the app config and the current start
            // offset.
            basePojo = gson.fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + QuavidorConstants.Artist + "&query=" + string[0] + "&mode=" + "devotional" + "&d_type=" + getAppConfigJson().getD_type().getFUSION() + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT), ClassHindArtistPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getList() != null) {
                        if (arrdata.size() > 0 && start > 0) {
                            // The appended rows are not announced here; the
                            // notifyItemRangeInserted in the status block follows.
                            arrdata.addAll(basePojo.getData().getList());
                        } else {
                            arrdata.clear();
                            arrdata = basePojo.getData().getList();
                            setAdapter(arrdata);
                            previousTotal = 0;
                        }
                    }
                    if (basePojo.getStatus()) {
                        if (basePojo.getData().getCount() > 0) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else {
                            start = 0;
                            firstVisibleItemPosition = 0;
                            mRecyclerView.clearOnScrollListeners();
                            mRecyclerView.scrollToPosition(0);
                        }
                    } else {
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }

            }
        }
    }

}
