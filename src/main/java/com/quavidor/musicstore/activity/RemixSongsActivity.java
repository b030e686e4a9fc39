/*
 * Shows a paged list of remix songs fetched as JSON and filtered by letter, and lets the user play
 * a song or open a cart popup from each row. onCreate takes the request URL from the launching
 * intent, starts a GetSongsList load, and sets up the alphabet list so each tap resets paging and
 * reloads. GetSongsList sends the offset, page size and letter; onPostExecute either replaces the
 * list and adapter or appends to them. The scroll listener moves the offset forward one page and
 * starts the next load, and the loading/previousTotal pair keeps it from firing again until the
 * item count grows.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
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
import com.quavidor.musicstore.adapter.RabindraSangeetSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Lists remix songs one page at a time, filtered by the letter picked in the side alphabet list.
 * Rows are built by RabindraSangeetSongAdapter in "remix" mode. The screen registers itself in
 * QuavidorConstants.ACTIVITIES.
 */
public class RemixSongsActivity extends BaseActivity implements View.OnClickListener, NotifyAdapterInterface {

	private RecyclerView.Adapter mAdapter;
	private ArrayList<MP3HindiSongListPojo> arrdata;
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private ConnectionDetector cd;
	private QuavidorDialogs dialog;
	private String asyncTaskUrl;
	private TextView rowTextView;
	private ListView alphabetslist;
	private AlphabetListAdapter alpha_adapter;
	private MP3HindiSongListPojo data_playing;
	private ImageView previous_view;
	private CircularSeekBar seekbar;
	private int c_type;

	private Activity ctx = this;
	/**
	 * start is the offset sent as &start= and grows by QuavidorConstants.LIMIT per page;
	 * visibleThreshold is how close to the end, in rows, the last visible row must get before the
	 * next page is requested.
	 */
	private int firstVisibleItemPosition = 0, visibleThreshold = 1, visibleItemCount, totalItemCount, start;
	/**
	 * loading and previousTotal work as a latch: loading is set true when a page is requested and
	 * goes false only once the adapter's count exceeds previousTotal, which is then recorded.
	 */
	private boolean loading = true;
	private int previousTotal = 0;

	/**
	 * str_alphbet is the letter filter sent as &alpha= and is empty until a letter is tapped;
	 * search_word is handed to each new adapter.
	 */
	private String str_alphbet = "", search_word = "";
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remix_songs);
		setDrawerAndToolbarWithDropDown("Remix");
		QuavidorConstants.ACTIVITIES.add(ctx);

		// Defaults to 1 when the intent has no extra; it is passed on to the cart popup and the
		// player.
		c_type = getIntent().getIntExtra("c_type", 1);
		mRecyclerView = (RecyclerView) findViewById(R.id.remix_song_recycler_view);

		mRecyclerView.setHasFixedSize(true);

		mLayoutManager = new LinearLayoutManager(ctx);
		mRecyclerView.setLayoutManager(mLayoutManager);

		cd = new ConnectionDetector(ctx);
		rowTextView = (TextView) findViewById(R.id.row_text_view);
		alphabetslist = (ListView) findViewById(R.id.mp3_landing_list);
		seekbar = (CircularSeekBar) findViewById(R.id.seek_bar);

		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(ctx);
		dialog = new QuavidorDialogs(ctx);
		// A notification URL takes precedence over the regular "url" extra.
		if (getIntent().getStringExtra("notification_url") != null)
			asyncTaskUrl = getIntent().getStringExtra("notification_url");
		else
			asyncTaskUrl = ctx.getIntent().getStringExtra("url");
		// arrdata is assigned after the task starts; this holds because onPostExecute is posted to
		// the main thread and cannot run before onCreate returns.
		new GetSongsList().execute();
		arrdata = new ArrayList<MP3HindiSongListPojo>();

		alpha_adapter = new AlphabetListAdapter(ctx, QuavidorConstants.items);

		alphabetslist.setVisibility(View.VISIBLE);

		alphabetslist.setAdapter(alpha_adapter);

		alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
				str_alphbet = convertAlphabet(QuavidorConstants.items[pos].toLowerCase());
				// Resetting start to 0 makes the response take the replace branch in onPostExecute
				// instead of appending to the old letter's songs.
				arrdata.clear();
				notifyAdapter();
				alpha_adapter.setSelectedIndex(pos);
				start = 0;
				new GetSongsList().execute();
				setBubblePosition(v, rowTextView, pos);

			}
		});
	}

	/**
	 * The adapter wraps the given list object, so later addAll calls on arrdata show up in it only
	 * while arrdata still refers to that same list.
	 */
	private void setAdapter(ArrayList<MP3HindiSongListPojo> data) {
		mAdapter = new RabindraSangeetSongAdapter(ctx, data, "remix", search_word);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		Object data;
		// Row views carry their play ImageView under the R.string.seekbar_id tag, except the play
		// icon, which is itself the image; the cart box carries the song under R.string.data and
		// the CheckBox that anchors the popup.
		switch (v.getId()) {

		case R.id.slider_transparent:
			imageView = (ImageView) v.getTag(R.string.seekbar_id);
			playMP3Song(imageView, v);
			break;
		case R.id.mp3hindi_songlist_songname:
			imageView = (ImageView) v.getTag(R.string.seekbar_id);
			playMP3Song(imageView, v);
			break;
		case R.id.playIcon:
			imageView = (ImageView) v;
			playMP3Song(imageView, v);
			break;
		case R.id.addtocart:
			data = (MP3HindiSongListPojo) v.getTag(R.string.data);
			CheckBox cb = (CheckBox) v.getTag(R.string.addtocart_id);
			setupQuickAction(((MP3HindiSongListPojo) data).getSong_id(), c_type).show(cb);
			break;

		default:
			break;
		}
	}

	/**
	 * Each call adds one more listener; listeners are removed only when a load comes back with a
	 * zero count.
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

				// Only downward scrolls can trigger paging.
				if (dy > 0) // check for scroll down
				{
					// Example: after a first page of 20 rows, loading is true and previousTotal is
					// 0, so the first downward scroll sets loading false and previousTotal to 20.
					if (loading && (totalItemCount > previousTotal)) {
						loading = false;
						previousTotal = totalItemCount;
					}
					// Example: 20 items, 8 visible, first visible 11: 20 - 8 = 12 <= 11 + 1, so
					// start grows by LIMIT and a load starts; loading stays true until the count
					// passes 20.
					if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
						start = start + QuavidorConstants.LIMIT;
						new GetSongsList().execute();
						loading = true;

					}
				}
			}
		});
	}

	private class GetSongsList extends AsyncTask<Void, Void, Void> {

		private MP3HindiSongPojo basePojo;
		ProgressDialog d;

		protected void onPreExecute() {
			super.onPreExecute();
			// Being offline only shows a dialog here; doInBackground still runs, and onPostExecute
			// skips every list update while offline.
			if (cd.isConnectingToInternet()) {
				d = QuavidorDialogs.showLoading(ctx);
				d.setCanceledOnTouchOutside(false);
			} else
				dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled())
				return null;
			// The extra parameters start with '&', so asyncTaskUrl must already carry a query
			// string.
			basePojo = new Gson().fromJson(getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet), MP3HindiSongPojo.class);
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
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);
			rowTextView.setVisibility(View.GONE);
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
			if (cd.isConnectingToInternet()) {
				if (basePojo != null) {
					// oldCount marks where new rows begin for notifyItemRangeInserted.
					int oldCount = arrdata.size();

					if (basePojo.getData().getList() != null) {
						// Appends only when paging past the first page; otherwise the response
						// list replaces arrdata. Example: start 20 with 20 rows held appends, and
						// rows from index 20 on are reported as inserted.
						if (arrdata.size() > 0 && start > 0) {
							arrdata.addAll(basePojo.getData().getList());
						} else {
							arrdata.clear();
							// arrdata now points at the response list under a new adapter; setting
							// oldCount to the full size makes the later range insert report zero
							// rows, and previousTotal 0 re-arms the latch.
							arrdata = basePojo.getData().getList();
							setAdapter(arrdata);
							oldCount = arrdata.size();
							previousTotal = 0;
						}
					}
					if (basePojo.getStatus()) {
						// A zero count ends paging: the offset resets, scroll listeners are
						// removed, the list returns to the top and a toast shows.
						if (basePojo.getData().getCount() > 0)

						{

							mAdapter.notifyItemRangeInserted(oldCount, arrdata.size() - oldCount);
							addScrollListner();
						} else {
							start = 0;
							mRecyclerView.clearOnScrollListeners();
							mRecyclerView.scrollToPosition(0);
							Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.displayCommonDialog(basePojo.getError());
					}

				} else {
					// A null result means the response could not be read, so the generic server
					// error from the app config is shown.
					dialog.displayCommonDialog(getAppConfigJson().getServer_error());
				}
			}
		}
	}

	@Override
	public void notifyAdapter() {
		// mAdapter is null until the first replace-branch response builds it.
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}

	private void playMP3Song(ImageView imageButton, final View v) {
		// Each row view carries its list position and song pojo as tags.
		int position = ((Integer) v.getTag(R.string.key)).intValue();
		data_playing = (MP3HindiSongListPojo) v.getTag(R.string.data);
		// The previously tapped icon goes back to the play image before the new state is applied.
		if (previous_view != null) {
			previous_view.setImageResource(R.mipmap.play_icon);
			((NotifyAdapterInterface) ctx).notifyAdapter();
		}
		// Tapping a playing song pauses it; otherwise every listed song's flag is cleared and only
		// the tapped one is marked playing, and both icons switch to pause.
		if (data_playing.is_playing()) {
			saveIntoPrefs("playing_song_type", "");
			imageButton.setImageResource(R.mipmap.play_icon);
			seekbar.setBackgroundResource(R.mipmap.play_icon_miniplayer);
			data_playing.setIs_playing(false);
			((NotifyAdapterInterface) ctx).notifyAdapter();
		} else {
			for (int i = 0; i < arrdata.size(); i++) {
				arrdata.get(i).setIs_playing(false);
			}
			saveIntoPrefs("playing_song_type", "");
			data_playing.setIs_playing(true);
			seekbar.setBackgroundResource(R.mipmap.pause_icon_miniplayer);
			imageButton.setImageResource(R.mipmap.pause_icon);
			((NotifyAdapterInterface) ctx).notifyAdapter();

		}
		// Remembered so the next tap can reset this icon.
		previous_view = imageButton;
		seekbar.setVisibility(View.VISIBLE);
		playPauseButtonClickListener(c_type, imageButton, seekbar, data_playing.getIsrc(), data_playing.getSong_id(), data_playing, position);
	}

	/**
	 * Runs a search for the query in params[0] in remix mode at the current offset. It shows no
	 * loading dialog and builds the adapter only when the count is above zero.
	 */
	private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

		private MP3HindiSongPojo basePojo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {
			if (isCancelled())
				return null;
			basePojo = new Gson().fromJson(getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" + getAppConfigJson().getC_type().getSONG() + "&query=" + params[0]
					+ "&mode=remix&d_type=" + getAppConfigJson().getD_type().getREMIX() + "&start=" + start
					+ "&limit=" + QuavidorConstants.LIMIT), MP3HindiSongPojo.class);
			return null;

		}

		@Override
		protected void onPostExecute(Void nothing) {
			super.onPostExecute(nothing);
			rowTextView.setVisibility(View.GONE);
			if (cd.isConnectingToInternet()) {
				if (basePojo != null) {

					if (basePojo.getData().getList() != null) {
						if (arrdata.size() > 0 && start > 0) {
							arrdata.addAll(basePojo.getData().getList());
						} else {
							arrdata.clear();
							arrdata = basePojo.getData().getList();
							previousTotal = 0;
						}
					}
					if (basePojo.getStatus())

					{
						if (basePojo.getData().getCount() > 0) {

							setAdapter(arrdata);
							// A new adapter starts at the top, so the list is scrolled back to the
							// last first-visible position.
							mRecyclerView.scrollToPosition(firstVisibleItemPosition);
							addScrollListner();
						} else {
							start = 0;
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
