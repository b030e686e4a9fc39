/*
 * Shows a paged list of geetmala albums in a RecyclerView, loaded either from an album URL
 * filtered by decade (or a notification URL) or from a search query taken from the launching
 * intent. onCreateView and onResume start the first page with GetSongsList or GetSearchSongsList
 * and call fetchGeetmalaList, which builds a popup of decades. Picking a decade rebuilds the URL,
 * empties the list and reloads from offset zero. A scroll listener moves the shared offset start
 * forward by one page and starts the next task. The fields start, loading, previousTotal, arrdata
 * and asyncTaskUrl are shared by these callbacks and tasks and must stay in step.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.Mp3HindiLandingActivity;
import com.quavidor.musicstore.adapter.Mp3HindiAlbumAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LanguageBasePojo;
import com.quavidor.musicstore.pojo.LanguageListPojo;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.pojo.Mp3HindiAlbumPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Mp3HindiGeetmalaFragment extends Fragment {
    /**
     * Set in onCreateView by casting the host activity, so the fragment only works inside
     * Mp3HindiLandingActivity; any other host throws ClassCastException.
     */
    private Mp3HindiLandingActivity ctx;
    private PopupWindow pwindo;
    private View layout;
    private TextView filterby_decades_text;
    private RecyclerView mRecyclerView;
    public static View v;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows shown by the adapter; on a first page this field is reassigned to the list from the
     * response rather than filled in place.
     */
    private ArrayList<MP3HindiAlbumListPojo> arrdata;
    private Mp3HindiAlbumAdapter adapter;
    /**
     * Offset of the next page sent to the server; grows by QuavidorConstants.LIMIT per scroll load
     * and goes back to 0 on a decade change or an empty response.
     */
    private int start = 0;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;
    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItemPosition = 0;
    private int visibleThreshold = 1;
    /**
     * Gate for endless scrolling: true while a page is expected, cleared once the item count grows
     * past previousTotal.
     */
    private boolean loading = true;
    private View view;
    private String asyncTaskUrl;
    private int previousTotal = 0;
    private ListView decade_filter_list;
    /**
     * These three flags, with isVisible(), decide whether onCreateView or onResume starts the
     * first load.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    private Typeface face_normal;
    private Typeface face_bold;
    private String selected_text;
    /**
     * Year filter put into asyncTaskUrl; starts empty and becomes the id of the decade tapped in
     * the popup.
     */
    private String year_id = "";
    protected Drawable mBackground = null;
    /**
     * Search term handed to the adapter; filled from the search_text extra after a search response
     * arrives.
     */
    private String search_word = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // arrdata is an instance field, so if the view is recreated while it already holds rows,
        // the checks below skip reloading.
        view = inflater.inflate(R.layout.mp3_hindi_geetmala_fragment, container, false);
        ctx = (Mp3HindiLandingActivity) getActivity();
        face_normal = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Regular.otf");
        face_bold = Typeface.createFromAsset(ctx.getAssets(), "fonts/SourceSansPro_Semibold.otf");
        filterby_decades_text = (TextView) view.findViewById(R.id.filterby_decades_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.mp3songs_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        dialog = new QuavidorDialogs(getActivity());
        cd = new ConnectionDetector(getActivity());
        if (arrdata == null) {
            arrdata = new ArrayList<MP3HindiAlbumListPojo>();
        }
        // A notification_url extra replaces the decade URL entirely, so paging then runs against
        // that URL.
        if (getActivity().getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getActivity().getIntent().getStringExtra("notification_url");
        } else {
            createAsyncURL(year_id);
        }
        // The search path expects a search_text extra whenever coming_from is "search"; trim() on
        // a missing extra would throw.
        if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
            if (arrdata != null && arrdata.size() == 0) {
                String str = getActivity().getIntent().getStringExtra("search_text").trim();
                new GetSearchSongsList().execute(str);
                fetchGeetmalaList(); // method get year list from webservice then it prepare popwindow
            }
        } else {
            // On a first creation fragmentVisible is still false, so nothing loads here and
            // onResume, which runs next, does the first load.
            if (!fragmentResume && fragmentVisible) {
                if (arrdata != null && arrdata.size() == 0) {
                    new GetSongsList().execute();
                    fetchGeetmalaList(); // method get year list from webservice then it prepare popwindow
                }
            }
        }
        // Until fetchGeetmalaList has built the popup, pwindo is null; initiatePopupWindow catches
        // and prints the resulting exception.
        filterby_decades_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupWindow();
            }
        });
        return view;
    }

    /*
     ***************Method for set mp3 songs adapter for recyclerview*********************
     */
    private void setAdapter(ArrayList<MP3HindiAlbumListPojo> arrdata) {
        // A new adapter is built for each first page; "geetmala" and the current search_word go
        // with the rows.
        adapter = new Mp3HindiAlbumAdapter(ctx, arrdata, "geetmala", search_word);
        mRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /*
     *********Here for used ScrollListner for recyclerveiw when displayed last record found then hitting again
     * webservice for that particular paging**************
     */
    private void addScrollListner() {
        // Called after each first or later page whose status is true, so it runs once per such
        // page.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: 20 items, 6 attached children, first visible 14, threshold 1: 20 - 6 =
                // 14 is at most 15, so the next page starts.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    if (loading) {
                        // Once the previous page has grown the item count, loading is cleared and
                        // the new total remembered, so the same page is not requested twice.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // The offset moves forward before the task starts because both tasks read
                        // start in doInBackground.
                        start = start + QuavidorConstants.LIMIT;
                        // A search_text longer than two characters after trimming keeps paging
                        // through search results; otherwise the album URL is paged.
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

    @Override
    public void onResume() {
        super.onResume();
        // A visible, resumed fragment with no rows does the first load here and returns early,
        // skipping the flag updates below.
        if (isVisible() && isResumed()) {
            if (arrdata != null && arrdata.size() == 0) {
                fragmentResume = true;
                fragmentVisible = false;
                fragmentOnCreated = true;
                // Search mode again depends on the search_text extra being present.
                if (getActivity().getIntent().getStringExtra("coming_from") != null && getActivity().getIntent().getStringExtra("coming_from").equals("search")) {
                    if (arrdata != null && arrdata.size() == 0) {
                        String str = getActivity().getIntent().getStringExtra("search_text").trim();
                        new GetSearchSongsList().execute(str);
                    }
                } else {
                    new GetSongsList().execute();
                }
                fetchGeetmalaList(); // method get year list from webservice then it prepare popwindow
                return;
            }
        }
        // Otherwise only the visibility flags are updated for later onCreateView calls.
        if (isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }

    /*
     *************Async for get songs**********
     */
    private class GetSongsList extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog, set only when a connection was found in onPreExecute.
         */
        ProgressDialog d;
        Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Without a connection only the error dialog is shown; the dismiss calls below check d
            // for null.
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                d = QuavidorDialogs.showLoading(getActivity());
                d.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (isCancelled()) {
                return null;
            }
            // Example: at start 0 this appends "&start=0&limit=" plus LIMIT to asyncTaskUrl, then
            // c_type from the intent (default 1) and the configured song type.
            String JSON_URL = asyncTaskUrl + "&start=" + start + "&limit=" + QuavidorConstants.LIMIT + "&c_type=" + getActivity().getIntent().getIntExtra("c_type", 1) + "&song_type=" + ctx.getAppConfigJson().getSong_type().getSONG();
            Gson gson = new Gson();
            // The response text from the activity is parsed straight into Mp3HindiAlbumPojo; the
            // result is read in onPostExecute.
            basePojo = gson.fromJson(ctx.getAsyncTaskData(JSON_URL), Mp3HindiAlbumPojo.class);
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
        protected void onPostExecute(Void file_url) {
            super.onPostExecute(file_url);
            // The loader is dismissed before the result is checked so it never stays on screen.
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
            // Results are only applied if the connection is still up when the task ends.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null && basePojo.getData().getList() != null) {
                            // Example: 20 rows and a 20-row page give notifyItemRangeInserted(20,
                            // 20); an empty list instead takes the page as the new list with a new
                            // adapter.
                            if (arrdata.size() > 0) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                adapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                // Resetting previousTotal lets the scroll gate count from the new
                                // first page.
                                previousTotal = 0;
                            }
                        }
                        // Only a page with status true gets the scroll listener; otherwise the
                        // server's error is shown.
                        if (basePojo.getStatus()) {
                            adapter.notifyItemRangeInserted(adapter.getItemCount(), arrdata.size() - adapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // A page with count 0 rewinds the offset, removes every scroll listener so
                        // paging stops, scrolls to the top and shows a toast.
                        start = 0;
                        firstVisibleItemPosition = 0;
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

    public void fetchGeetmalaList() {
        if (cd.isConnectingToInternet()) {
            // This loader is dismissed in both success and failure callbacks.
            final ProgressDialog progressDialog = QuavidorDialogs.showLoading(getActivity());
            progressDialog.setCanceledOnTouchOutside(false);

            // The Retrofit callback is asynchronous, so the popup may not exist yet when the user
            // taps the filter text.
            RestClient.get().getFilterGeetMalaList(new Callback<LanguageBasePojo>() {
                @Override
                public void success(LanguageBasePojo languageBasePojo, Response response) {
                    if (languageBasePojo != null) {
                        ctx.checkCommonURL(response.getUrl());
                        // With an empty decade list no popup is built and pwindo keeps its old
                        // value.
                        if (languageBasePojo.getData().getArrayList().size() > 0) {
                            LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            layout = layoutInflater.inflate(R.layout.right_side_language_list, (ViewGroup) ctx.findViewById(R.id.popup_element));
                            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            // The popup is focusable and touchable outside, so a tap outside
                            // dismisses it; width comes from an integer resource.
                            pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            pwindo.setWidth(getResources().getInteger(R.integer.popup_window_width));
                            if (mBackground != null) {
                                pwindo.setBackgroundDrawable(mBackground);
                            }
                            pwindo.setOutsideTouchable(true);
                            pwindo.setFocusable(true);
                            pwindo.setTouchable(true);
                            decade_filter_list = (ListView) layout.findViewById(R.id.language_list_filter);
                            // Each row toggles the decade selection and reloads the album list.
                            decade_filter_list.setAdapter(new Filter_GeetMala_YearWise_List_Adapter(getActivity(), languageBasePojo.getData().getArrayList()));
                            TextView t = (TextView) layout.findViewById(R.id.swipeText);
                            t.setText("Filter By Decades");
                        }
                    }
                    progressDialog.dismiss();

                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                }
            });
        }
    }

    private void createAsyncURL(String id) {
        // Base album URL for one year id; GetSongsList appends paging and type parameters.
        asyncTaskUrl = QuavidorConstants.BASE_URL + "album?d_type=24&year=" + id;
    }

    private void initiatePopupWindow() {
        try {
            // Opens the decade popup below the filter text, with offsets from integer resources.
            pwindo.showAsDropDown(filterby_decades_text, getResources().getInteger(R.integer.popup_window_x_offset), getResources().getInteger(R.integer.popup_window_y_offset));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Radio-style list over the decade items, where each item's isCheck flag marks the selected
     * decade.
     */
    private class Filter_GeetMala_YearWise_List_Adapter extends BaseAdapter {
        Context context;
        ArrayList<LanguageListPojo> arr;

        public class Holder {
            private ImageView radio;
            private TextView radio_text;
            private LinearLayout layout_filter_bg;

        }

        public Filter_GeetMala_YearWise_List_Adapter(Context c, ArrayList<LanguageListPojo> arr) {
            context = c;
            this.arr = arr;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return arr.size();
        }

        /**
         * Returns the position itself, not the decade item.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Field initializers run before the constructor body, so the inflater assigned in the
         * constructor is not overwritten with null.
         */
        private LayoutInflater inflater = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder = new Holder();
            // A fresh row is inflated on every call; convertView is never reused.
            convertView = inflater.inflate(R.layout.filter_language_list, null);

            holder.radio = (ImageView) convertView.findViewById(R.id.radio_button);
            holder.radio_text = (TextView) convertView.findViewById(R.id.language_name);
            holder.layout_filter_bg = (LinearLayout) convertView.findViewById(R.id.layout_filter_bg);
            // Selected decades are drawn with the selected radio icon, color and bold face; others
            // with the plain ones.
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
                    // Clears only the first checked item, so the list relies on at most one being
                    // selected.
                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.get(i).getIsCheck()) {
                            arr.get(i).setIsCheck(false);
                            holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_text));
                            holder.radio_text.setTypeface(face_normal);
                            break;
                        }
                    }
                    // Redraws every row from the isCheck flags; the styling of the tapped row
                    // below covers it until that redraw happens.
                    notifyDataSetChanged();
                    holder.radio.setBackground(ContextCompat.getDrawable(context, R.mipmap.radio_selected));
                    holder.radio_text.setTextColor(ContextCompat.getColor(context, R.color.radio_selected_text));
                    holder.radio_text.setTypeface(face_bold);
                    arr.get(position).setIsCheck(true);
                    // Changing the decade resets the offset, rebuilds the URL and empties arrdata,
                    // so GetSongsList sees an empty list and installs a fresh adapter.
                    start = 0;
                    year_id = arr.get(position).getId();
                    createAsyncURL(year_id);
                    arrdata.clear();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    new GetSongsList().execute();
                    selected_text = arr.get(position).getName();
                    // The chosen decade name replaces the filter label before the popup closes.
                    filterby_decades_text.setText(selected_text);
                    pwindo.dismiss();
                }
            });
            return convertView;
        }
    }

    /*
           *************Async for search songs**********
     */
    private class GetSearchSongsList extends AsyncTask<String, Void, Void> {
        Mp3HindiAlbumPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The decade filter is hidden while search results are shown.
            filterby_decades_text.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(String... arg0) {
            if (isCancelled()) {
                return null;
            }
            // search_text comes with its spaces as %20 (HindiFilmsSearchActivity); they are turned
            // back before the query is URL encoded, so they are not encoded twice.
            String JSON_URL = QuavidorConstants.BASE_URL + "inner_search?type=search&ctype=geetmala&query=" + Uri.encode(arg0[0].replace("%20", " ")) + "&mode=hindi_films&start=" + start + "&limit=" + QuavidorConstants.LIMIT;
            Gson gson = new Gson();
            basePojo = gson.fromJson(ctx.getAsyncTaskData(JSON_URL), Mp3HindiAlbumPojo.class);
            return null;
        }

        @Override
        protected void onPostExecute(Void file_url) {
            super.onPostExecute(file_url);
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    // Stored before the adapter is built so the search term reaches it on a first
                    // page.
                    search_word = getActivity().getIntent().getStringExtra("search_text").trim();
                    if (basePojo.getData().getCount() > 0) {
                        if (basePojo.getData().getList() != null) {
                            // Unlike GetSongsList, rows are appended only when start is above 0; a
                            // first search page always replaces the list.
                            if (arrdata.size() > 0 && start > 0) {
                                int oldSize = arrdata.size();
                                arrdata.addAll(basePojo.getData().getList());
                                adapter.notifyItemRangeInserted(oldSize, arrdata.size() - oldSize);
                            } else {
                                arrdata.clear();
                                arrdata = basePojo.getData().getList();
                                setAdapter(arrdata);
                                previousTotal = 0;
                            }
                        }
                        if (basePojo.getStatus()) {
                            adapter.notifyItemRangeInserted(adapter.getItemCount(), arrdata.size() - adapter.getItemCount());
                            addScrollListner();
                        } else {
                            dialog.displayCommonDialog(basePojo.getError());
                        }
                    } else {
                        // An empty search page rewinds the offset and removes all scroll
                        // listeners, with no toast.
                        start = 0;
                        mRecyclerView.clearOnScrollListeners();
                        mRecyclerView.scrollToPosition(0);
                    }
                } else {
                    // A null parse result is reported as a server error.
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            }
        }

    }
}
