/*
 * Lists devotional aarti songs in a RecyclerView, with an alphabet list for filtering and endless
 * scrolling. The song list and its adapter live on the host Mp3Devotional activity (arrdata_artis,
 * adapter_artis), and this fragment replaces or appends to them. GetSongsList loads by letter;
 * GetSearchSongsList loads by the intent's search_text when the launching intent says it came from
 * search. Each page with results attaches a scroll listener that, near the end, advances start by
 * LIMIT and runs the matching task again. An empty page resets start and removes all scroll
 * listeners. The first load starts from onCreateView or onResume, depending on the visibility
 * flags.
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
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Aartis_Devotional_Fragment extends Fragment {

	/**
	 * The host activity; it is cast in onCreateView, so the fragment must be attached to an
	 * Mp3Devotional.
	 */
	private Mp3Devotional ctx;
	/**
	 * Letter bubble positioned by the activity when a letter is tapped, and hidden again when a
	 * list load finishes.
	 */
	private TextView rowTextView;
	private ListView alphabetslist;
	private View view;
	// LAYOUT MANAGER FOR RECYCLER VIEW
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Written by the scroll listener and reset to 0 when a page comes back empty.
	 */
	private int firstVisibleItemPosition = 0;
	private RecyclerView mRecyclerView;
	private int visibleItemCount;
	private int totalItemCount;
	/**
	 * The next page is requested once the last visible item is within this many items of the end.
	 */
	private int visibleThreshold = 1;
	/**
	 * True while a page is pending; the scroll listener clears it once the item count grows past
	 * previousTotal.
	 */
	private boolean loading = true;
	/**
	 * Item count seen when the last page arrived; reset to 0 whenever the list is replaced.
	 */
	private int previousTotal = 0;
	/**
	 * Offset sent as the start parameter: 0 replaces the list, while a larger value with existing
	 * data appends to it.
	 */
	private int start = 0;
	/**
	 * Letter filter sent as alpha; empty until a letter is tapped.
	 */
	private String str_alphbet = "";
	private ConnectionDetector cd;
	private QuavidorDialogs dialog;

	// FRAGMENT LIFE CYCLE VARIABLES
	private boolean fragmentResume = false;
	/**
	 * Set by onResume when the fragment is visible but already has data, so that onCreateView may
	 * load.
	 */
	private boolean fragmentVisible = false;
	private boolean fragmentOnCreated = false;

	/**
	 * Passed to the adapter for highlighting; set only after a search returns results.
	 */
	private String search_word = "";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mp3_songs, container, false);
		mRecyclerView = view.findViewById(R.id.mp3songs_recycler_view);
		rowTextView = view.findViewById(R.id.row_text_view);
		alphabetslist = view.findViewById(R.id.mp3_landing_list);

		mRecyclerView.setHasFixedSize(true);
		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());

		mRecyclerView.setLayoutManager(mLayoutManager);
		cd = new ConnectionDetector(getActivity());
		dialog = new QuavidorDialogs(getActivity());
		// ctx must be set before the click listener or any task runs, since both read the shared
		// list through it.
		ctx = (Mp3Devotional) getActivity();
		final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
		alphabetslist.setVisibility(View.VISIBLE);
		alphabetslist.setAdapter(alpha_adapter);
		alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
				// The old rows are cleared and the adapter notified before the new letter loads,
				// so stale songs don't stay on screen.
				ctx.arrdata_artis.clear();
				if (ctx.adapter_artis != null) {
					ctx.adapter_artis.notifyDataSetChanged();
				}

				alpha_adapter.setSelectedIndex(position);
				// Resetting start makes the result replace the list instead of appending to it.
				start = 0;
				new GetSongsList().execute();
				ctx.setBubblePosition(view, rowTextView, position);
			}

		});


		if (getActivity().getIntent().getStringExtra("coming_from") != null) {
			if (getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
				String searchword = getActivity().getIntent().getStringExtra("search_text");
				// When coming_from is "search", search_text must be present, since it is trimmed
				// without a null check.
				new GetSearchSongsList().execute(searchword.trim());
			} else {
				// Loads here only when onResume marked the fragment visible and the shared list is
				// still empty.
				if (!fragmentResume && fragmentVisible) {
					if (ctx.arrdata_artis != null) {
						if (ctx.arrdata_artis.size() == 0) {
							new GetSongsList().execute();
						}
					}
				}
			}

		} else {
			// HANDLE FRAGMENT LIFE CYCLE
			if (!fragmentResume && fragmentVisible) {
				if (ctx.arrdata_artis != null) {
					if (ctx.arrdata_artis.size() == 0) {
						new GetSongsList().execute();
					}
				}
			}
		}
		return view;
	}

	/*
	* ASYNCTASK TO FETCH DATA
	* */
	private class GetSongsList extends AsyncTask<Void, Void, Void> {

		private MP3HindiSongPojo basePojo;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog appears only when online, so the dismiss calls below check for
			// null.
			if (cd.isConnectingToInternet()) {
				progressDialog = QuavidorDialogs.showLoading(getActivity());
				progressDialog.setCanceledOnTouchOutside(false);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (isCancelled()) {
				// check if interrupted
				return null;
			}
			// Paging uses start and LIMIT; for example, the third page is requested with start
			// equal to twice LIMIT.
			String url = QuavidorConstants.BASE_URL
					+ "song?"
					+ "d_type=" + ctx.getIntFromPrefs(QuavidorConstants.D_TYPE)
					+ "&e_id=" + ctx.getAppConfigJson().getDev_song().getAARTI()
					+ "&c_type=" + ctx.getIntent().getIntExtra("c_type", 1)
					+ "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG()
					+ "&start=" + start
					+ "&limit=" + QuavidorConstants.LIMIT
					+ "&alpha=" + str_alphbet;
			String data = ctx.getAsyncTaskData(url);
			// Gson returns null for null input, which leads to the server-error dialog in
			// onPostExecute.
			basePojo = new Gson().fromJson(data, MP3HindiSongPojo.class);
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Dismissing here keeps a cancelled task from leaving the dialog on screen.
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			rowTextView.setVisibility(View.GONE);
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			// If the device is offline when the task finishes, nothing is shown or changed.
			if (cd.isConnectingToInternet()) {
				if (basePojo != null) {
					if (basePojo.getData().getCount() > 0) {
						if (basePojo.getData().getList() != null) {
							// Appending: the insert position is the old size, so with 20 rows and
							// 20 new ones the range is 20 to 39.
							if (ctx.arrdata_artis.size() > 0 & start > 0) {
								int insertStart = ctx.arrdata_artis.size();
								ctx.arrdata_artis.addAll(basePojo.getData().getList());
								ctx.adapter_artis.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
							} else {
								ctx.arrdata_artis.clear();
								// The shared list is replaced by the response's list, and a new
								// adapter is built around it.
								ctx.arrdata_artis = basePojo.getData().getList();
								setAdapter(ctx.arrdata_artis);
								// Reset so the scroll listener measures growth from the new list.
								previousTotal = 0;
							}
						}

						// On success, pagination is attached again for the next page.
						if (basePojo.getStatus()) {
							ctx.adapter_artis.notifyItemRangeInserted(ctx.adapter_artis.getItemCount(),
									ctx.arrdata_artis.size() - ctx.adapter_artis.getItemCount());
							addScrollListner();
						} else {
							dialog.displayCommonDialog(basePojo.getError());
						}
					} else {
						// An empty page ends paging: the offset resets, listeners are removed, the
						// list scrolls to the top and a no-data toast appears.
						start = firstVisibleItemPosition = 0;
						mRecyclerView.clearOnScrollListeners();
						mRecyclerView.scrollToPosition(0);
						Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
					}
				} else {
					// An unparsed or null response shows the configured server-error message.
					dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
				}
			}
		}
	}

	/*
* SETTING Mp3HindiAdapter DATA
* */
	private void setAdapter(ArrayList<MP3HindiSongListPojo> arrdata_adapter) {
		// Built in "devotional" mode with the current search_word, so search results highlight the
		// query.
		ctx.adapter_artis = new Mp3HindiSongAdapter(ctx, arrdata_adapter, "devotional", search_word);
		mRecyclerView.setAdapter(ctx.adapter_artis);
		ctx.adapter_artis.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		// If the fragment is shown and resumed with no songs, it loads now and sets the flags so
		// that onCreateView won't also load.
		if (isVisible() && isResumed() && ctx.arrdata_artis != null && ctx.arrdata_artis.size() == 0) {
			fragmentResume = true;
			fragmentVisible = false;
			fragmentOnCreated = true;
			if (getActivity().getIntent().getStringExtra("coming_from") != null) {
				if (getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
					String searchword = getActivity().getIntent().getStringExtra("search_text");
					new GetSearchSongsList().execute(searchword.trim());
				} else {
					new GetSongsList().execute();
				}
			} else {
				new GetSongsList().execute();
			}
		} else {
			// ON FRAGMENT  VISIBLE
			if (this.isVisible()) {
				fragmentResume = false;
				fragmentVisible = true;
				fragmentOnCreated = true;
			}
			// ON FRAGMENT NOT VISIBLE
			else if (!this.isVisible() && fragmentOnCreated) {
				fragmentVisible = false;
				fragmentResume = false;
			}
		}
	}

	/*
	* ADDING SCROLL LISTENER TO RECYCLER VIEW FOR PAGINATION
	* */
	private void addScrollListner() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				visibleItemCount = recyclerView.getChildCount();
				totalItemCount = layoutManager.getItemCount();
				firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
				// Only downward scrolls can trigger a load.
				if (dy > 0) {

					if (loading) {
						// Growth past previousTotal means the pending page has arrived, so another
						// request may go out.
						if (totalItemCount > previousTotal) {
							loading = false;
							previousTotal = totalItemCount;
						}
					}

					// For example, with 20 items, 8 on screen and the first visible at 11, 12 <=
					// 12 and the next page is requested.
					if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
						start = start + QuavidorConstants.LIMIT;

						// A search_text longer than two characters after trimming keeps paging the
						// search; otherwise the letter list pages.
						if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
							new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
						} else {
							new GetSongsList().execute();
						}

						// Blocks further requests until the item count grows again.
						loading = true;

					}
				}
			}
		});
	}

	private class GetSearchSongsList extends AsyncTask<String, Void, Void> {

		private MP3HindiSongPojo basePojo;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The alphabet filter is hidden while showing search results.
			alphabetslist.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(String... urldata_adapter) {
			if (isCancelled()) {
				// check if interrupted
				return null;
			}
			// "%20" is turned back into spaces before Uri.encode, so the query is encoded only
			// once.
			String searchurl = QuavidorConstants.BASE_URL
					+ "inner_search?type=search" + "&ctype="
					+ ctx.getAppConfigJson().getC_type().getSONG() + "&query=" + Uri.encode(urldata_adapter[0].replace("%20", " "))
					+ "&mode=devotional" + "&e_id="
					+ ctx.getAppConfigJson().getDev_song().getAARTI() + "&start="
					+ start + "&limit=" + QuavidorConstants.LIMIT;

			String data = ctx.getAsyncTaskData(searchurl);
			basePojo = new Gson().fromJson(data, MP3HindiSongPojo.class);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (cd.isConnectingToInternet()) {
				if (basePojo != null) {
					if (basePojo.getData().getCount() > 0) {
						// search_word is set before setAdapter so the new adapter highlights the
						// query.
						search_word = getActivity().getIntent().getStringExtra("search_text").trim();
						if (basePojo.getData().getList() != null) {
							if (ctx.arrdata_artis.size() > 0 && start > 0) {
								int insertStart = ctx.arrdata_artis.size();
								ctx.arrdata_artis.addAll(basePojo.getData().getList());
								ctx.adapter_artis.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
							} else {
								ctx.arrdata_artis.clear();
								ctx.arrdata_artis = basePojo.getData().getList();
								setAdapter(ctx.arrdata_artis);
								previousTotal = 0;
							}
						}

						if (basePojo.getStatus()) {
							ctx.adapter_artis.notifyItemRangeInserted(ctx.adapter_artis.getItemCount(),
									ctx.arrdata_artis.size() - ctx.adapter_artis.getItemCount());
							addScrollListner();
						} else {
							dialog.displayCommonDialog(basePojo.getError());
						}
					} else {
						// Same reset as the list task, but with no toast.
						start = firstVisibleItemPosition = 0;
						mRecyclerView.clearOnScrollListeners();
						mRecyclerView.scrollToPosition(0);
					}
				} else {
					// A null response shows the configured server-error message.
					dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
				}
			}
		}
	}
}
