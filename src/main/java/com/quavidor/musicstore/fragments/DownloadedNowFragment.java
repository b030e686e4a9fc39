/*
 * Shows the user's downloads as two paged lists, songs and albums, filled from one server call
 * that returns a page of both. getDownloadData fetches one page at the shared offset start. It
 * then rebuilds or extends the lists kept on the host DownloadManagerActivity and attaches fresh
 * adapters and scroll listeners. Each listener, on nearing the end of its list, advances start by
 * one LIMIT and calls getDownloadData again; restoreOffset undoes that step when no request can be
 * made or the request fails. onResume decides, through the fragmentResume and fragmentVisible
 * flags, whether to reload from the first page now or leave the fetch to onCreateView.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.DownloadManagerActivity;
import com.quavidor.musicstore.adapter.DownloadAlbumAdapter;
import com.quavidor.musicstore.adapter.DownloadSongAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.DownloadManagerPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.views.CustomTextViewBold;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadedNowFragment extends Fragment {

    private View view;

    private RecyclerView songs_list_download, album_list_download;
    private RecyclerView.LayoutManager mLayoutManager, mLayoutManager_album;
    private RecyclerView.Adapter mAdapter_album;
    /**
     * start is the item offset sent with each request and is shared by both lists;
     * visibleThreshold is how close to the end a downward scroll must come before the next page is
     * asked for.
     */
    private int start = 0, firstVisibleItemPosition = 0, visibleThreshold = 1, totalItemCount, visibleItemCount;
    private int firstVisibleItemPosition_album = 0, visibleThreshold_album = 1, totalItemCount_album, visibleItemCount_album;
    /**
     * loading starts true so a scroll before the first page arrives cannot send a request; the
     * scroll listener clears it once the item count grows past previousTotal.
     */
    private boolean loading = true, loading_album = true;
    /**
     * previousTotal records the item count seen when the last page landed; it is reset to 0
     * whenever the list is rebuilt, so the next growth is detected.
     */
    private int previousTotal = 0, previousTotal_album = 0;
    private DownloadManagerActivity ctx;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private CustomTextViewBold album_count_download;
    private LinearLayout album_layout_download;
    /**
     * fragmentVisible set without fragmentResume tells onCreateView to fetch; fragmentResume marks
     * that onResume has already fetched.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_download_now, container, false);
        ctx = (DownloadManagerActivity) getActivity();
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);

        album_count_download = (CustomTextViewBold)view.findViewById(R.id.album_count_download);
        // The song count view and layout are stored on the activity, while the album ones stay in
        // this fragment.
        ctx.songs_count_download = (CustomTextViewBold)view.findViewById(R.id.songs_count_download);

        album_layout_download = (LinearLayout)view.findViewById(R.id.album_layout_download);
        ctx.songs_layout_download = (LinearLayout)view.findViewById(R.id.songs_layout_download);

        album_list_download = (RecyclerView)view.findViewById(R.id.album_list_download);
        album_list_download.setHasFixedSize(true);
        mLayoutManager_album = new LinearLayoutManager(getActivity());
        album_list_download.setLayoutManager(mLayoutManager_album);

        songs_list_download = (RecyclerView)view.findViewById(R.id.songs_list_download);
        songs_list_download.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        songs_list_download.setLayoutManager(mLayoutManager);

        // On a fresh instance both flags are false, so nothing is fetched here and onResume does
        // the loading; only a visible-but-not-resumed state recorded by an earlier onResume
        // triggers a fetch here.
        if(!fragmentResume && fragmentVisible) {
            getDownloadData();
        }

        return view;
    }

    /**
     * Requests one page of up to QuavidorConstants.LIMIT items at offset start, and the response
     * carries both songs and albums. With start 0 the lists are rebuilt; any other offset appends
     * to them.
     */
    private void getDownloadData(){
        if(cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);
            // Sends the session id from prefs, the offset and the page size as strings.
            RestClient.get().downloadAllItems(ctx.getFromPrefs("session_id"), "1", "" + start, "" + QuavidorConstants.LIMIT, new Callback<DownloadManagerPojo>() {
                @Override
                public void success(DownloadManagerPojo downloadManagerPojo, Response response) {
                    if (downloadManagerPojo != null) {
                        // A false status or missing data only dismisses the loader, leaving lists,
                        // views and counts as they were.
                        if (downloadManagerPojo.getStatus() && downloadManagerPojo.getData() != null) {
                            ctx.checkCommonURL(response.getUrl());
                            if (downloadManagerPojo.getData().getList() != null) {
                                // On the first page both lists are replaced with empty ones, so a
                                // reload does not append onto stale entries; the size checks below
                                // then take the replace path.
                                if (start == 0){
                                    ctx.songListDownloadNow = new ArrayList<>();
                                    ctx.albumList = new ArrayList<>();
                                }
                                if (downloadManagerPojo.getData().getList().getSongs() != null) {
                                    ctx.songs_count = downloadManagerPojo.getData().getSongCount();
                                    // Appending happens only when the list already has items; an
                                    // empty list is swapped for the server's list and
                                    // previousTotal restarts at 0. For example, a first page of 20
                                    // songs leaves previousTotal at 0, so the next downward scroll
                                    // records 20.
                                    if (ctx.songListDownloadNow != null && ctx.songListDownloadNow.size() > 0) {
                                        ctx.songListDownloadNow.addAll(downloadManagerPojo.getData().getList().getSongs());
                                    } else {
                                        ctx.songListDownloadNow = downloadManagerPojo.getData().getList().getSongs();
                                        previousTotal = 0;
                                    }
                                }
                                // The songs section is shown only with a positive count and at
                                // least one item; otherwise its visibility is left untouched.
                                if (ctx.songs_count > 0 && ctx.songListDownloadNow != null && ctx.songListDownloadNow.size() > 0) {
                                    ctx.songs_layout_download.setVisibility(View.VISIBLE);
                                    // A new adapter is built on every page, which resets the
                                    // list's position, so the saved firstVisibleItemPosition is
                                    // scrolled back to keep the user's place.
                                    ctx.mAdapterDownloadNow = new DownloadSongAdapter(ctx, ctx.songListDownloadNow, "download_now");
                                    songs_list_download.setAdapter(ctx.mAdapterDownloadNow);
                                    ctx.mAdapterDownloadNow.notifyDataSetChanged();
                                    songs_list_download.scrollToPosition(firstVisibleItemPosition);
                                    // Calling this after every page does not stack listeners,
                                    // because addScrollListener first clears the existing ones.
                                    addScrollListener();
                                }
                                // Albums follow the same append-or-replace rule as songs, with
                                // their own count and previousTotal_album.
                                if (downloadManagerPojo.getData().getList().getAlbums() != null) {
                                    ctx.album_count = downloadManagerPojo.getData().getAlbumCount();
                                    if (ctx.albumList != null && ctx.albumList.size() > 0) {
                                        ctx.albumList.addAll(downloadManagerPojo.getData().getList().getAlbums());
                                    } else {
                                        ctx.albumList = downloadManagerPojo.getData().getList().getAlbums();
                                        previousTotal_album = 0;
                                    }
                                }
                                if (ctx.album_count > 0 && ctx.albumList != null && ctx.albumList.size() > 0) {
                                    album_layout_download.setVisibility(View.VISIBLE);
                                    mAdapter_album = new DownloadAlbumAdapter(ctx, ctx.albumList, "download_now");
                                    album_list_download.setAdapter(mAdapter_album);
                                    mAdapter_album.notifyDataSetChanged();
                                    album_list_download.scrollToPosition(firstVisibleItemPosition_album);
                                    addScrollListenerAlbum();
                                }

                            }
                            // Counts are written even when the response has no list, and their sum
                            // is stored under DOWNLOAD_SIZE.
                            album_count_download.setText("" + ctx.album_count);
                            ctx.songs_count_download.setText("" + ctx.songs_count);
                            ctx.saveIntIntoPrefs(QuavidorConstants.DOWNLOAD_SIZE, ctx.album_count + ctx.songs_count);

                        }
                    } else {
                        dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                    }
                    // The loader is dismissed on both the success path and the null-response path.
                    d.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failed request hides the loader, puts the offset back and shows the server error.
                    restoreOffset();
                    d.dismiss();
                    dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                }
            });
        } else {
            // With no connection, no request is sent and the offset is put back.
            restoreOffset();
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Undoes the LIMIT step a scroll listener took, except at offset 0, where no step was taken.
     * For example, a failed request at 2×LIMIT leaves start at LIMIT, so the next qualifying
     * scroll asks for that same page again; clearing both loading flags is what lets that scroll
     * retry.
     */
    private void restoreOffset() {
        if (start > 0) {
            start = start - QuavidorConstants.LIMIT;
        }
        loading = false;
        loading_album = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The third branch only clears flags for a hidden fragment that has already passed through
        // one of the first two branches; a hidden one that never did keeps its flags.
        if(this.isVisible()&&this.isResumed()){
            // Page is visible and resumed: reload the lists from the first page.
            fragmentResume=true;
            fragmentVisible=false;
            fragmentOnCreated =true;
            // Resetting start to 0 makes getDownloadData rebuild both lists from the first page.
            start = 0;
            ctx.albumList = new ArrayList<>();
            ctx.albumList.clear();
            ctx.songListDownloadNow = new ArrayList<>();
            ctx.songListDownloadNow.clear();
            getDownloadData();
        } else if(this.isVisible()){
            fragmentResume=false;
            fragmentVisible=true;
            fragmentOnCreated =true;
        } else if(!this.isVisible()&&fragmentOnCreated){
            fragmentVisible=false;
            fragmentResume=false;
        }
    }

    private void addScrollListener() {
        // Removes the listener added after the previous page, so only one listener watches this
        // list.
        songs_list_download.clearOnScrollListeners();
        songs_list_download.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // These are kept in fields so the next rebuilt adapter can scroll back to
                // firstVisibleItemPosition.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls count; scrolling up never loads.
                if (dy > 0) {
                    if (loading) {
                        // loading clears only once the item count has grown past the last recorded
                        // total, meaning the requested page has arrived.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Loads when total minus visible rows is no more than the first visible
                    // position plus visibleThreshold. For example, with 20 items, 8 visible and
                    // the first visible at 11, 20 − 8 = 12 ≤ 11 + 1, so the next page is
                    // requested.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End has been reached
                        start = start + QuavidorConstants.LIMIT;

                        // Setting loading before the request stops later scroll events from asking
                        // for the same page again.
                        loading = true;
                        getDownloadData();
                    }
                }
            }
        });
    }

    private void addScrollListenerAlbum() {
        // Mirrors the song listener with its own flags and counters, but it advances the same
        // shared start, so scrolling either list requests the next combined page of songs and
        // albums.
        album_list_download.clearOnScrollListeners();
        album_list_download.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                visibleItemCount_album = recyclerView.getChildCount();
                totalItemCount_album = layoutManager.getItemCount();
                firstVisibleItemPosition_album = layoutManager.findFirstVisibleItemPosition();

                if (dy > 0) {
                    if (loading_album) {
                        if (totalItemCount_album > previousTotal_album) {
                            loading_album = false;
                            previousTotal_album = totalItemCount_album;
                        }
                    }

                    if (!loading_album && (totalItemCount_album - visibleItemCount_album)
                            <= (firstVisibleItemPosition_album + visibleThreshold_album)) {
                        // End has been reached
                        start = start + QuavidorConstants.LIMIT;
                        loading_album = true;
                        getDownloadData();
                    }
                }
            }
        });
    }
}
