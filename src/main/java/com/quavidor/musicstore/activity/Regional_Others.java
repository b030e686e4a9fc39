/*
 * Shows a paged list of regional songs fetched from a server URL taken from the launching intent,
 * and filters it by a letter picked from an alphabet side list. GetSongsList fetches one page in
 * the background using the shared fields start, str_alphbet and asyncTaskUrl, then either replaces
 * arrdata with a new adapter or appends to the existing one. A scroll listener raises start by
 * LIMIT and fetches again when the user nears the end. Row taps reach onClick, which toggles play
 * state through playMP3Song before handing playback to the base activity, and cart taps open a
 * quick-action menu.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

public class Regional_Others extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {
    private Regional_Others ctx;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private ArrayList<MP3HindiSongListPojo> arrdata;
    private CircularSeekBar seekbar;
    private MP3HindiSongListPojo data_playing;
    private ImageView previous_view;
    /**
     * Base request URL; GetSongsList appends the start, limit and alpha parameters to it for every
     * page.
     */
    private String asyncTaskUrl;
    /**
     * Content type sent to playback and to the quick-action menu; defaults to 1 when the intent
     * lacks it.
     */
    private int c_type;
    private TextView rowTextView;
    private ListView alphabetslist;
    /**
     * Letter filter sent as the alpha parameter; it starts empty and is replaced on each alphabet
     * tap.
     */
    private String str_alphbet = "";
    private ImageView imageView;
    /**
     * Offset of the next page to request; it grows by LIMIT per scroll-triggered fetch and returns
     * to 0 on a new letter or an empty page.
     */
    private int start = 0, firstVisibleItemPosition = 0;
    private String search_word = "";
    /**
     * visibleThreshold is how many rows from the end of the list trigger the next page fetch.
     */
    private int visibleThreshold = 5, visibleItemCount, totalItemCount;
    /**
     * loading and previousTotal together allow only one page request per increase in the list's
     * item count.
     */
    private boolean loading = true;
    private int previousTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regional__others);
        ctx = this;
        dialog = new QuavidorDialogs(ctx);
        cd = new ConnectionDetector(getApplicationContext());
        setDrawerAndToolbar("Others");
        mRecyclerView = findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        arrdata = new ArrayList<>();
        rowTextView = findViewById(R.id.row_text_view);
        c_type = getIntent().getIntExtra("c_type", 1);
        rowTextView = findViewById(R.id.row_text_view);
        alphabetslist = (ListView)findViewById(R.id.mp3_landing_list);
        // A notification URL takes priority over the regular url extra when both are present.
        if(getIntent().getStringExtra("notification_url")!=null)
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        else
            asyncTaskUrl = getIntent().getStringExtra("url");


        final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.items);
        alphabetslist.setVisibility(View.VISIBLE);
        alphabetslist.setAdapter(alpha_adapter);
        alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The lower-cased letter is converted before being used as the alpha filter for
                // later requests.
                str_alphbet = convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                // Emptying the list first makes the next onPostExecute take its replace branch and
                // build a fresh adapter for the new letter.
                arrdata.clear();
                notifyAdapter();
                alpha_adapter.setSelectedIndex(position);
                // Paging restarts from the first page of the newly chosen letter.
                start=0;
                new GetSongsList().execute();
                setBubblePosition(view, rowTextView, position);

            }

        });


        // Initial load runs with the empty letter filter and offset 0.
        new GetSongsList().execute();

        seekbar = findViewById(R.id.seek_bar);

    }

    /**
     * A new adapter is built every time the list is replaced rather than appended to, so it always
     * wraps the current arrdata reference.
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> mData){
        mAdapter = new Mp3HindiSongAdapter(ctx,mData,"regional",search_word);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Row views carry their data in tags: R.string.data holds the song, R.string.key an int
        // key, and R.string.seekbar_id the row's play icon.
        switch (view.getId()) {
            // Here the tapped view is the play icon itself; the other two targets fetch the icon
            // from a tag.
            case R.id.playIcon:
                imageView = (ImageView) view;
                playMP3Song(imageView, view);
                break;
            case R.id.slider_transparent:
                imageView = (ImageView) view.getTag(R.string.seekbar_id);
                playMP3Song(imageView, view);
                break;
            case R.id.mp3hindi_songlist_songname:
                imageView = (ImageView) view.getTag(R.string.seekbar_id);
                playMP3Song(imageView, view);
                break;
            case R.id.addtocart:
                MP3HindiSongListPojo pojo = (MP3HindiSongListPojo) view.getTag(R.string.data);
                CheckBox addtocart = (CheckBox) view.getTag(R.string.addtocart_id);
                // The quick-action menu is anchored on the row's cart checkbox.
                setupQuickAction(pojo.getSong_id(), c_type).show(addtocart);
                break;

        }
    }

    /**
     * The null check covers calls made before the first page has created an adapter, such as the
     * alphabet tap in onCreate.
     */
    @Override
    public void notifyAdapter() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles the tapped song between playing and paused, resets the previously tapped icon, and
     * passes the row key and song details to the shared playback handler.
     */
    private void playMP3Song(ImageView imageView, View view) {
        hideSoftKeyboard();
        int key = (int) view.getTag(R.string.key);
        data_playing = (MP3HindiSongListPojo) view.getTag(R.string.data);
        // The icon from the last tap is set back to play before the new state is applied.
        if (previous_view != null) {
            previous_view.setImageResource(R.mipmap.play_icon);
            ctx.notifyAdapter();
        }

        // A second tap on the playing song pauses it and swaps both icons back to play.
        if (data_playing.is_playing()) {
            saveIntoPrefs("playing_song_type", "");
            imageView.setImageResource(R.mipmap.play_icon);
            seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
            data_playing.setIs_playing(false);
            ctx.notifyAdapter();
        } else {
            // Clearing every row's flag first leaves at most one song marked as playing.
            for (int i = 0; i < arrdata.size(); i++)
                arrdata.get(i).setIs_playing(false);
            saveIntoPrefs("playing_song_type", "");
            data_playing.setIs_playing(true);
            imageView.setImageResource(R.mipmap.pause_icon);
            seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
            ctx.notifyAdapter();
        }
        // Remembered so the next tap can reset this icon.
        previous_view = imageView;
        seekbar.setVisibility(View.VISIBLE);
        playPauseButtonClickListener(c_type, imageView, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, key);
    }


    /**
     * Fetches one page for the current letter and offset, then merges it into arrdata on the UI
     * thread.
     */
    class GetSongsList extends AsyncTask<Void, Void, Void> {
        ProgressDialog d;
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog appears only when online; offline, an error dialog is shown, but
            // the task still runs doInBackground.
            if (cd.isConnectingToInternet()) {
                d = QuavidorDialogs.showLoading(Regional_Others.this);
                d.setCanceledOnTouchOutside(false);
            } else
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled())
                return null;
            // For the first page start is 0; after one scroll-triggered fetch it equals LIMIT, so
            // the server returns the next block of rows.
            basePojo = new Gson().fromJson(ctx.getAsyncTaskData(asyncTaskUrl +"&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), MP3HindiSongPojo.class);
            return null;
        }

        /**
         * Dismisses the loading dialog if the task is cancelled before finishing.
         */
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
            // Hides the letter bubble shown by the alphabet tap.
            rowTextView.setVisibility(View.GONE);
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // The result is dropped if the device is offline by the time the fetch finishes.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null){
                            // Append branch: with 20 rows already shown and 20 arriving, it
                            // notifies an insert of 20 items at position 20.
                            if(arrdata.size() > 0) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                mAdapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            }
                            else{
                                // Replace branch: the list reference itself is swapped and a new
                                // adapter built, and previousTotal resets so the scroll listener
                                // measures growth from the new list.
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }
                        // On a true status the scroll listener is attached; otherwise the server's
                        // error text is shown.
                        if (basePojo.getStatus()) {
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else
                            dialog.displayCommonDialog(basePojo.getError());
                    } else {
                        // An empty page resets paging, removes scroll listeners so no further
                        // pages are requested, scrolls to the top and shows a no-data toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }
                } else {
                   dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

    /**
     * Adds a listener that requests the next page when the user scrolls down near the end of the
     * list.
     */
    private void addScrollListner(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Only downward scrolls can trigger a fetch.
            if(dy > 0){
                // loading clears once the item count has grown past previousTotal, meaning the
                // previous page has arrived.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                // Example: 40 items, 8 visible and first visible at 28 gives 32 <= 33 with
                // threshold 5, so the next page is fetched.
                if (!loading && (totalItemCount - visibleItemCount)
                        <= (firstVisibleItemPosition + visibleThreshold)) {
                    start = start + QuavidorConstants.LIMIT;
                    new GetSongsList().execute();
                    // Set right after the request so further scroll events do not start another
                    // fetch until the count grows.
                    loading = true;
                }
            }
        }
    });

    }

    /**
     * Fetches a page of search results for the query in param[0], sharing start, arrdata and the
     * scroll listener with GetSongsList, and shows no loading dialog.
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... param) {
            if (isCancelled())
                return null;

             basePojo = new Gson().fromJson(ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + ctx.getAppConfigJson().getC_type().getSONG() + "&query=" + param[0]+"&mode=regional_films"+"&start=" + start + "&limit=" + QuavidorConstants.LIMIT), MP3HindiSongPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            rowTextView.setVisibility(View.GONE);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null){
                            // Results are appended only for later pages of an existing list;
                            // otherwise they replace the list and a new adapter is built.
                            if(arrdata.size() > 0 && start >0 ) {
                                arrdata.addAll(basePojo.getData().getList());
                            }
                            else{
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            // Notifies the range from the adapter's current count up to the list's
                            // size.
                            mAdapter.notifyItemRangeInserted(mAdapter.getItemCount(), arrdata.size() - mAdapter.getItemCount());
                            addScrollListner();
                        } else
                            dialog.displayCommonDialog(basePojo.getError());
                    } else {
                        // An empty result resets paging and scroll position like GetSongsList, but
                        // without a toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

}
