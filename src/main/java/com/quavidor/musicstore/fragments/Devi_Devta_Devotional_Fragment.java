/*
 * Shows a paged list of devotional songs inside the Mp3Devotional activity, narrowed by an
 * alphabet strip, by a language popup, or by a search query carried in the launching intent. Song
 * pages are fetched on AsyncTasks through the activity's getAsyncTaskData and parsed with Gson.
 * Each page either replaces or extends the activity-owned arrdata_bhajans list and adapter_bhajans
 * adapter. The fields start, str_alphbet and language_id hold the paging and filter state that
 * every request reads and that the alphabet, language and scroll handlers change. A scroll
 * listener asks for the next page near the end of the list, and an empty page resets the offset
 * and removes the listeners. The language list comes from a Retrofit call that builds the
 * PopupWindow, and each row of that popup sets the language and reloads from the first page.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.Mp3Devotional;
import com.quavidor.musicstore.adapter.AlphabetListAdapter;
import com.quavidor.musicstore.adapter.Mp3HindiSongAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LanguageBasePojo;
import com.quavidor.musicstore.pojo.LanguageListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Must be hosted by Mp3Devotional, because onCreateView casts getActivity() to it; the song list
 * and its adapter live on that activity rather than in this fragment.
 */
public class Devi_Devta_Devotional_Fragment extends Fragment {

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private String selected_text;
    private ListView alphabetslist;
    /**
     * Refreshed on every scroll event; reset to 0 and used as the scroll target when a page comes
     * back empty.
     */
    private int firstVisibleItemPosition = 0;
    private Mp3Devotional ctx;
    private Typeface face_normal, face_bold;
    private TextView filterby_language_text;
    private PopupWindow pwindo;
    private View layout;
    /**
     * Item count seen when the last page was accounted for; the scroll listener clears loading
     * only once the adapter count grows past it. Reset to 0 whenever a first page replaces the
     * list.
     */
    private int previousTotal = 0;
    /**
     * While true, no further page is requested. It starts true, and the first downward scroll
     * after the first page sees a count above previousTotal (0) and clears it.
     */
    private boolean loading = true;
    /**
     * Rows of slack before the end that still trigger the next page request; see addScrollListner
     * for a worked case.
     */
    private int visibleThreshold = 1;
    private int totalItemCount;
    private int visibleItemCount;
    /**
     * Row offset sent to the server. It grows by QuavidorConstants.LIMIT per page and returns to 0
     * on a new letter, a new language or an empty page.
     */
    private int start = 0;
    /**
     * Letter filter sent as the alpha parameter; empty means no letter. The alphabet list sets it
     * and a language pick clears it.
     */
    private String str_alphbet = "";
    private TextView rowTextView;
    /**
     * Sent as the lang parameter; empty until a row of the language popup is chosen.
     */
    private String language_id = "";
    /**
     * Listing URL without paging or filters; built in onCreateView only when the fragment is not
     * opened from search.
     */
    private String asyncTaskUrl;
    /**
     * These three flags are set by onResume; onCreateView fetches the first page itself only when
     * fragmentVisible is true and fragmentResume is false.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Stays null here and is handed to the language popup as its background.
     */
    protected Drawable mBackground = null;
    /**
     * Holds the latest inflated layout; being static, it is shared by every instance of this
     * fragment class.
     */
    public static View view;
    private LinearLayout language_filter;
    /**
     * Trimmed search text, stored after a search response and passed to each new song adapter
     * built by setAdapter; empty outside search.
     */
    private String search_word = "";
    /**
     * Right-side drawer, opened by the language filter and closed after a language pick; static
     * like view.
     */
    public static DrawerLayout mDrawerLayout;
    /**
     * List inside the language popup, assigned only when the language request succeeds.
     */
    public static ListView language_filter_list;
    public static View v;

    /**
     * Wires the views and listeners and picks the data source from the launch intent. A
     * coming_from value of "search" runs a query task; any other value, or none, builds
     * asyncTaskUrl for the category listing.
     */
    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstance) {
        view = inflator.inflate(R.layout.devi_devta_devotional_fragment, container, false);

        mDrawerLayout = (DrawerLayout)  view.findViewById(R.id.drawer_layout_right);
        cd = new ConnectionDetector(getActivity());;
        dialog = new QuavidorDialogs(getActivity());
        // Throws ClassCastException for any other host activity; later code needs its song list,
        // adapter and helper methods.
        ctx = (Mp3Devotional) getActivity();
        face_normal = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Regular.otf");
        face_bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Semibold.otf");
        filterby_language_text = (TextView)  view.findViewById(R.id.filterby_language_text);
        language_filter = (LinearLayout)  view.findViewById(R.id.language_filter_bhajan);
        language_filter.setVisibility(View.VISIBLE);
        language_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
                ctx.hideSoftKeyboard();
            }
        });

        mRecyclerView = (RecyclerView)  view.findViewById(R.id.mp3songs_recycler_view);
        rowTextView = (TextView) view.findViewById(R.id.row_text_view);
        alphabetslist = (ListView)  view.findViewById(R.id.mp3_landing_list);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

            // Only the exact value "search" counts. In that case the search_text extra must be
            // present, since it is trimmed without a null check.
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            } else  {
                // A notification value of "devotional_home_mp3", like any other value, loads the
                // URL built from the app config.
                asyncTaskUrl = QuavidorConstants.BASE_URL + "song?d_type=" +ctx.getAppConfigJson().getD_type().getDEVOTIONAL() + "&c_type=" + ctx.getAppConfigJson().getC_type().getSONG() + "&e_id=" + ctx.getAppConfigJson().getDev_song().getDEVI_DEVTAS() + "&song_type=" +ctx.getAppConfigJson().getSong_type().getSONG();
            }

            final AlphabetListAdapter alpha_adapter = new AlphabetListAdapter(getActivity(), QuavidorConstants.items);
            alphabetslist.setVisibility(View.VISIBLE);
            alphabetslist.setAdapter(alpha_adapter);
            alphabetslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A tap empties the shared list and sets start to 0 before fetching, so
                        // the response takes the replace branch in GetSongsList and does not
                        // append the new letter's songs to the old ones.
                        str_alphbet = ctx.convertAlphabet(QuavidorConstants.items[position].toLowerCase());
                        ctx.arrdata_bhajans.clear();
                        if (ctx.adapter_bhajans != null) {
                            ctx.adapter_bhajans.notifyDataSetChanged();
                        }
                        alpha_adapter.setSelectedIndex(position);
                        start = 0;
                        new GetSongsList().execute();
                        ctx.setBubblePosition(view, rowTextView, position);
                }
            });

            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            } else if(!fragmentResume && fragmentVisible) {
                if(ctx.arrdata_bhajans!=null && ctx.arrdata_bhajans.size() == 0)
                    new GetSongsList().execute();
            }

            // Builds the language popup asynchronously; pwindo stays null until that request
            // succeeds.
            FetchLanguageList();

            filterby_language_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initiatePopupWindow();
                }
            });

        return  view;
    }

    /**
     * A fresh adapter is built around the list just received and stored on the activity, where the
     * alphabet and language handlers and the append branch reach it.
     */
    private void setAdapter(ArrayList<MP3HindiSongListPojo> arr) {
        ctx.adapter_bhajans = new Mp3HindiSongAdapter(ctx, arr, "devotional", search_word);
        mRecyclerView.setAdapter(ctx.adapter_bhajans);
        ctx.adapter_bhajans.notifyDataSetChanged();
    }

    /**
     * Endless-scroll trigger that acts only on downward scrolls. Example with visibleThreshold 1:
     * 20 items, 8 child views and first visible position 11 give 20 − 8 = 12 ≤ 11 + 1, so start
     * grows by LIMIT and the next page is requested. loading then stays true until a scroll sees
     * more than 20 items.
     */
    private void addScrollListner() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();

                if (dy > 0) { //check for scroll down
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached
                            start = start + QuavidorConstants.LIMIT;
                            // Paging follows search when the intent carries a search_text longer
                            // than two characters after trimming. Otherwise the listing task
                            // fetches the next page with the current letter and language.
                            if (getActivity().getIntent().getStringExtra("search_text") != null && getActivity().getIntent().getStringExtra("search_text").trim().length() > 2) {
                                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
                            } else {
                                new GetSongsList().execute();
                            }

                            // Set right after the request starts, so further scroll events do
                            // nothing until the item count rises above previousTotal.
                            loading = true;

                    }
                }
            }
        });
    }

    /**
     * Does nothing while offline, which leaves the popup unbuilt. The callback dismisses the
     * progress dialog on success and on failure alike, and a null body also leaves the popup
     * unbuilt.
     */
    private void FetchLanguageList() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(getActivity());
            d.setCanceledOnTouchOutside(false);

            RestClient.get().getFilterLanguageList(new Callback<LanguageBasePojo>() {
                @Override
                public void success(final LanguageBasePojo languageBasePojo, Response response) {
                    if (languageBasePojo != null) {
                        ctx.checkCommonURL(response.getUrl());

                        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
                        layout = layoutInflater.inflate(R.layout.right_side_language_list, (ViewGroup) ctx.findViewById(R.id.popup_element));
                        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                        pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        // The integer resource sets the final width in pixels, replacing the
                        // WRAP_CONTENT width passed to the constructor.
                        pwindo.setWidth(getResources().getInteger(R.integer.devidevta_popup_window_width));
                        pwindo.setBackgroundDrawable(mBackground);
                        pwindo.setOutsideTouchable(true);
                        pwindo.setFocusable(true);
                        pwindo.setTouchable(true);

                        language_filter_list = (ListView) layout.findViewById(R.id.language_list_filter);
                        // Rows come straight from the response list; each row's isCheck flag
                        // drives its radio look in getView.
                        language_filter_list.setAdapter(new Filter_Language_List_Adapter(getActivity(), languageBasePojo.getData().getArrayList()));

                        TextView swipeTextView = (TextView) layout.findViewById(R.id.swipeText);
                        swipeTextView.setText("Filter By Language");
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        layoutParams.setMargins(0, getResources().getInteger(R.integer.devidevta_popup_window_margin),0,0);
                        swipeTextView.setLayoutParams(layoutParams);
                    }
                    d.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    d.dismiss();
                }
            });
        }
    }

    /**
     * Decides when the first page loads. If the fragment is visible and resumed while the shared
     * list is empty, it fetches now, search or listing as in onCreateView, and sets fragmentResume
     * so onCreateView does not fetch as well. If it is only visible, that is recorded so a
     * recreated view can load. Once it is hidden after creation, both flags are cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(isVisible() && isResumed() && ctx.arrdata_bhajans!=null && ctx.arrdata_bhajans.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                new GetSearchSongsList().execute(getActivity().getIntent().getStringExtra("search_text").trim());
            } else {
                new GetSongsList().execute();
            }
        }
        else if(isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        }

        else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }
    /*
   On selecting a language
    */
    public class Filter_Language_List_Adapter extends BaseAdapter {

        /**
         * Language rows from the server. A click clears only the first checked row it finds before
         * checking the tapped row.
         */
        ArrayList<LanguageListPojo> arr;
        Context context;
        private LayoutInflater inflater = null;

        public Filter_Language_List_Adapter(Context context, ArrayList<LanguageListPojo> filter_obj) {
            this.context = context;
            this.arr = filter_obj;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        /**
         * Returns the position itself, not the language object; callers that need the row must
         * index arr.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView; the holder only groups this
         * row's views and is not kept as a tag.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final Holder holder = new Holder();
            View v = inflater.inflate(R.layout.filter_language_list, null);
            holder.radio = (ImageView) v.findViewById(R.id.radio_button);
            holder.radio_text = (TextView) v.findViewById(R.id.language_name);
            holder.layout_filter_bg = (LinearLayout) v.findViewById(R.id.layout_filter_bg);

            if (arr.get(position).getIsCheck()) {
                holder.radio.setBackground(ContextCompat.getDrawable(context, R.mipmap.radio_selected));
                holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_selected_text));
                holder.radio_text.setTypeface(face_bold);
            } else {
                holder.radio.setBackground(ContextCompat.getDrawable(context, R.mipmap.radio_box));
                holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_text));
                holder.radio_text.setTypeface(face_normal);
            }
            holder.radio_text.setText(arr.get(position).getName());
            holder.layout_filter_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.get(i).getIsCheck()) {
                            arr.get(i).setIsCheck(false);
                            holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_text));
                            holder.radio_text.setTypeface(face_normal);
                            break;
                        }
                    }
                    // notifyDataSetChanged redraws all rows from their isCheck flags; the lines
                    // after it style the tapped row as selected right away.
                    notifyDataSetChanged();
                    holder.radio.setBackground(ContextCompat.getDrawable(context, R.mipmap.radio_selected));
                    holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_selected_text));
                    holder.radio_text.setTypeface(face_bold);
                    arr.get(position).setIsCheck(true);
                    mDrawerLayout.closeDrawers();
                    // Choosing a language drops the letter filter and returns to offset 0 with an
                    // empty list, so the next response replaces the list. Tapping the row that is
                    // already checked reloads the same language.
                    str_alphbet = "";
                    start = 0;
                    language_id = arr.get(position).getId();
                    ctx.arrdata_bhajans.clear();
                    if (ctx.adapter_bhajans != null) {
                        ctx.adapter_bhajans.notifyDataSetChanged();
                    }
                    new GetSongsList().execute();
                    selected_text = arr.get(position).getName();
                    filterby_language_text.setText(selected_text);
                    pwindo.dismiss();
                }
            });
            return v;
        }

        public class Holder {
            private ImageView radio;
            private TextView radio_text;
            private LinearLayout layout_filter_bg;
        }
    }

    /**
     * Offsets come from integer resources. While pwindo is still null, the resulting exception is
     * caught and printed, so the tap has no visible effect.
     */
    private void initiatePopupWindow() {
        try {

            pwindo.showAsDropDown(filterby_language_text, getResources().getInteger(R.integer.popup_window_x_offset), getResources().getInteger(R.integer.popup_window_y_offset));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /*
   Searches the devotional songs for the given query
 */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        /**
         * Parsed response, written in doInBackground and read in onPostExecute; null when
         * getAsyncTaskData returns null.
         */
        private MP3HindiSongPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Search hides the letter strip and the language filter; neither filter appears in the
            // search URL.
            alphabetslist.setVisibility(View.GONE);
            filterby_language_text.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }

            Gson gson = new Gson();
            // Each literal "%20" in the query is turned back into a space before Uri.encode, so an
            // already-encoded space comes out once as %20 and not as %2520. Paging uses the shared
            // start offset.
            String json = ctx.getAsyncTaskData(QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=" +ctx.getAppConfigJson().getC_type().getSONG()  + "&query=" + Uri.encode(params[0].replace("%20", " ")) + "&mode=devotional&e_id="+ctx.getAppConfigJson().getDev_song().getDEVI_DEVTAS()+"&start=" + start + "&limit=" + QuavidorConstants.LIMIT);

            basePojo = gson.fromJson(json, MP3HindiSongPojo.class);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // While offline the response is dropped without a message; this task shows no progress
            // dialog.
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    // Stored before any adapter is built, so setAdapter below passes the query to
                    // the new adapter.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {

                            // Appends only when rows exist and the offset is past the first page;
                            // otherwise the server's list object replaces the shared one and a new
                            // adapter is built. Example: the first page (start 0) replaces, and
                            // after one scroll (start = LIMIT, rows present) the page is appended
                            // from index insertStart.
                            if (ctx.arrdata_bhajans.size() > 0 && start > 0) {
                                int insertStart = ctx.arrdata_bhajans.size();
                                ctx.arrdata_bhajans.addAll(basePojo.getData().getList());
                                ctx.adapter_bhajans.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
                            } else {
                                ctx.arrdata_bhajans.clear();
                                ctx.arrdata_bhajans = basePojo.getData().getList();
                                setAdapter(ctx.arrdata_bhajans);
                                // Reset so the scroll listener counts this first page as new
                                // growth and clears loading on the next downward scroll.
                                previousTotal = 0;
                            }
                        }
                        // A true status attaches a scroll listener through addScrollListner; a
                        // false one shows the server's error text.
                        if (basePojo.getStatus()) {
                            ctx.adapter_bhajans.notifyItemRangeInserted(ctx.adapter_bhajans.getItemCount(), ctx.arrdata_bhajans.size() - ctx.adapter_bhajans.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty page ends paging: the offset resets, all scroll listeners are
                        // removed so no more pages are requested, and the list scrolls to the top.
                        // Rows already shown stay.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                    }
                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }
    }







    /*
   Fetches a page of the song list for the current letter and language filter
 */

    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        private MP3HindiSongPojo basePojo;
        /**
         * Created in onPreExecute only when online and null otherwise, hence the null checks
         * before dismissing.
         */
        ProgressDialog d;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(cd.isConnectingToInternet()) {

                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                // Offline only shows this message. The background fetch still runs, and
                // onPostExecute uses its result only if a connection is present by then.
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail()+"\n");

            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (isCancelled()) {
                return null;
            }

            Gson gson = new Gson();
            // Request is built from the listing URL plus the shared offset, page size, letter and
            // language; empty filters are still sent as empty parameters.
            String json = ctx.getAsyncTaskData(asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&alpha=" + str_alphbet + "&lang=" + language_id);
            basePojo = gson.fromJson(json, MP3HindiSongPojo.class);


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
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Hides rowTextView, which the alphabet tap passes to setBubblePosition, whatever the
            // outcome.
            rowTextView.setVisibility(View.GONE);

            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            if(cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Same replace-or-append rule as the search task: append only past the
                            // first page with rows present.
                            if (ctx.arrdata_bhajans.size() > 0 && start > 0) {
                                int insertStart = ctx.arrdata_bhajans.size();
                                ctx.arrdata_bhajans.addAll(basePojo.getData().getList());
                                ctx.adapter_bhajans.notifyItemRangeInserted(insertStart, basePojo.getData().getList().size());
                            } else {
                                ctx.arrdata_bhajans.clear();
                                ctx.arrdata_bhajans = basePojo.getData().getList();
                                setAdapter(ctx.arrdata_bhajans);
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            ctx.adapter_bhajans.notifyItemRangeInserted(ctx.adapter_bhajans.getItemCount(), ctx.arrdata_bhajans.size() - ctx.adapter_bhajans.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else   {
                        // Unlike search, an empty page here also shows the NO_DATA toast,
                        // including when a later page simply runs out of songs.
                        start = 0;
                        firstVisibleItemPosition = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(firstVisibleItemPosition);
                        Toast.makeText(ctx, QuavidorConstants.NO_DATA, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }

        }
    }
}
