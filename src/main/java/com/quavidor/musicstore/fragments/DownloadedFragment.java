/*
 * Shows the user's downloaded songs and albums in two lists, loaded page by page from a REST call.
 * getDownloadData sends the current offset `start` and a page size. Its callback appends songs to
 * the host activity's songList and albums to this fragment's albumList, rebuilds each adapter,
 * restores the scroll position and re-attaches a scroll listener. Each listener, on a downward
 * scroll near the end of its list, advances `start` by one page and calls getDownloadData again,
 * and restoreOffset rolls that back when a request cannot complete. onResume empties both lists
 * and reloads from offset 0 when the fragment is visible and resumed.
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
import com.quavidor.musicstore.pojo.DownloadManagerAlbumPojo;
import com.quavidor.musicstore.pojo.DownloadManagerPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.views.CustomTextViewBold;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadedFragment extends Fragment {
    /**
     * Cast from getActivity() in onCreateView, so hosting this fragment in any other activity
     * throws ClassCastException there; the song list and its adapter live on this activity, not
     * here.
     */
    private DownloadManagerActivity ctx;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private View view;
    private RecyclerView.LayoutManager mLayoutManager, mLayoutManager_album;
    private RecyclerView.Adapter mAdapter_album;
    private RecyclerView songs_list_download, album_list_download;
    private CustomTextViewBold album_count_download, songs_count_download;
    private LinearLayout songs_layout_download, album_layout_download;

    private ArrayList<DownloadManagerAlbumPojo> albumList;
    /**
     * `start` is the single offset for both lists, so a scroll in either one advances the page
     * requested for songs and albums alike.
     */
    private int start = 0, firstVisibleItemPosition = 0, visibleItemCount, totalItemCount, visibleThreshold = 1;
    private int firstVisibleItemPosition_album = 0, visibleItemCount_album, totalItemCount_album, visibleThreshold_album = 1;
    /**
     * A loading flag stays true after a request until a later downward scroll sees the item count
     * grow, which blocks repeat requests for the same page.
     */
    private boolean loading = true, loading_album = true;
    private int previousTotal = 0, previousTotal_album = 0;


    /**
     * Set only in onResume; onCreateView reads fragmentResume and fragmentVisible to decide
     * whether to load.
     */
    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;

    /**
     * Totals come from the server response, not from list sizes, and keep their last value when a
     * response brings an empty list.
     */
    private int songs_count = 0, album_count = 0;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_download_now, container, false);
        ctx = (DownloadManagerActivity) getActivity();
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        album_count_download = (CustomTextViewBold) view.findViewById(R.id.album_count_download);
        songs_count_download = (CustomTextViewBold) view.findViewById(R.id.songs_count_download);
        album_layout_download = (LinearLayout) view.findViewById(R.id.album_layout_download);
        songs_layout_download = (LinearLayout) view.findViewById(R.id.songs_layout_download);


        album_list_download = (RecyclerView) view.findViewById(R.id.album_list_download);
        album_list_download.setHasFixedSize(true);
        mLayoutManager_album = new LinearLayoutManager(getActivity());
        album_list_download.setLayoutManager(mLayoutManager_album);

        songs_list_download = (RecyclerView) view.findViewById(R.id.songs_list_download);
        songs_list_download.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        songs_list_download.setLayoutManager(mLayoutManager);

        // albumList is a field of the fragment rather than the view, so it is created only when
        // null and kept when the view is rebuilt.
        if (albumList == null) {
            albumList = new ArrayList<>();
        }

        // Loads here only if an earlier onResume took the visible-but-not-resumed branch.
        if (!fragmentResume && fragmentVisible) {
            getDownloadData();
        }
        return view;
    }


    private void getDownloadData() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog progDialog = QuavidorDialogs.showLoading(ctx);
            progDialog.setCanceledOnTouchOutside(false);
            // The offset and page size are sent as strings built from ints.
            RestClient.get().downloadAllItems(ctx.getFromPrefs("session_id"), "2", start + "", QuavidorConstants.LIMIT + "", new Callback<DownloadManagerPojo>() {
                @Override
                public void success(DownloadManagerPojo homePojo, Response response) {
                    if (homePojo != null) {
                        if (homePojo.getStatus() && homePojo.getData() != null) {
                            ctx.checkCommonURL(response.getUrl());
                            if (homePojo.getData().getList() != null) {
                                //SONGS
                                if (homePojo.getData().getList().getSongs() != null) {
                                    // A non-empty list gets the page appended. Otherwise the page
                                    // replaces the list and previousTotal resets, so the
                                    // listener's growth check starts from zero: a first page of 10
                                    // gives previousTotal 0, and the first downward scroll sees 10
                                    // > 0, clears loading and stores 10.
                                    if (ctx.songList != null && ctx.songList.size() > 0) {
                                        ctx.songList.addAll(homePojo.getData().getList().getSongs());
                                    } else {
                                        ctx.songList = homePojo.getData().getList().getSongs();
                                        previousTotal = 0;
                                    }
                                }
                                // songs_count changes only when the list holds items.
                                if (ctx.songList != null && ctx.songList.size() > 0) {
                                    songs_count = homePojo.getData().getSongCount();
                                }
                                if (songs_count > 0 && ctx.songList != null && ctx.songList.size() > 0) {
                                    songs_layout_download.setVisibility(View.VISIBLE);
                                    // A new adapter is built on every page, which resets the
                                    // scroll position. scrollToPosition restores the first visible
                                    // item the listener last recorded.
                                    ctx.mAdapter = new DownloadSongAdapter(ctx, ctx.songList, "downloaded");
                                    songs_list_download.setAdapter(ctx.mAdapter);
                                    ctx.mAdapter.notifyDataSetChanged();
                                    songs_list_download.scrollToPosition(firstVisibleItemPosition);
                                    // Re-attached after each page because the adapter was
                                    // replaced; the method clears old listeners first, so only one
                                    // stays attached.
                                    addScrollListener();
                                }

                                //ALBUMS
                                if (homePojo.getData().getList().getAlbums() != null) {
                                    if (albumList != null && albumList.size() > 0) {
                                        albumList.addAll(homePojo.getData().getList().getAlbums());
                                    } else {
                                        albumList = homePojo.getData().getList().getAlbums();
                                        previousTotal_album = 0;
                                    }
                                }
                                if (albumList != null && albumList.size() > 0) {
                                    album_count = homePojo.getData().getAlbumCount();
                                }
                                if (album_count > 0 && albumList != null && albumList.size() > 0) {
                                    album_layout_download.setVisibility(View.VISIBLE);
                                    mAdapter_album = new DownloadAlbumAdapter(ctx, albumList, "downloaded");
                                    album_list_download.setAdapter(mAdapter_album);
                                    mAdapter_album.notifyDataSetChanged();
                                    album_list_download.scrollToPosition(firstVisibleItemPosition_album);
                                    addScrollListenerAlbum();
                                }
                            }
                            // Set whenever status is true and data is present, even if the list
                            // part was null, using the current counts.
                            album_count_download.setText(album_count + "");
                            songs_count_download.setText(songs_count + "");
                            // The sum of both totals is saved, e.g. 3 albums and 12 songs store
                            // 15.
                            ctx.saveIntIntoPrefs(QuavidorConstants.DOWNLOADED_SIZE, (album_count + songs_count));
                        } else {
                            // Reached when status is false or data is null; the server's error
                            // text is shown.
                            dialog.displayCommonDialog(homePojo.getError());
                        }
                    } else {
                        dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                    }
                    // Reached on every success path, including after an error dialog. A failed
                    // request dismisses the dialog and shows a message.
                    progDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Dismissed first so the error dialog is not shown under the loading dialog.
                    progDialog.dismiss();
                    restoreOffset();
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
     * Puts back the offset a scroll advanced and re-arms both scroll listeners, so the next scroll
     * to the end asks for the same page again.
     */
    private void restoreOffset() {
        // The first page (start 0) is never rolled back. Otherwise one page is removed: a start of
        // 2 × LIMIT becomes LIMIT. Both loading flags are cleared even if only one list scrolled,
        // so the next downward scroll in either list that meets its threshold can request again.
        if (start > 0) {
            start = start - QuavidorConstants.LIMIT;
            loading = false;
            loading_album = false;
        }
    }


    public void onResume() {
        super.onResume();
        // Visible and resumed: a full reload from offset 0 into fresh lists.
        if (this.isVisible() && this.isResumed()) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            // Fresh empty lists make the next response take the replace branch, which also resets
            // previousTotal and previousTotal_album.
            ctx.songList = new ArrayList<>();
            albumList = new ArrayList<>();
            albumList.clear();
            ctx.songList.clear();
            start = 0;
            getDownloadData();

        } else if (this.isVisible()) {
            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!this.isVisible()) {
            // Hidden after creation: both flags are cleared, so onCreateView will not load.
            if (fragmentOnCreated) {
                fragmentVisible = false;
                fragmentResume = false;
            }
        }
    }


    private void addScrollListener() {
        // Clearing first keeps repeated calls from stacking listeners that would each fire a
        // request.
        songs_list_download.clearOnScrollListeners();
        songs_list_download.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Stored in fields because getDownloadData reuses firstVisibleItemPosition to
                // restore the scroll after the adapter is rebuilt.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                // Only downward scrolls count; upward or zero dy never loads.
                if (dy > 0) {
                    if (loading) {
                        // The list counts as grown only when the item count passes the last
                        // recorded total, which shows the previous page has arrived.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Loads when the items left past the visible ones fit in the threshold: total
                    // 20, visible 8, first visible 11 gives 12 <= 12, so it loads.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItemPosition + visibleThreshold)) {
                        // End of list reached: load the next page
                        start = start + QuavidorConstants.LIMIT;
                        // Set before the request so further scroll events do nothing until the
                        // count grows again.
                        loading = true;
                        getDownloadData();
                    }
                }
            }
        });
    }

    /**
     * Same paging logic as the song listener with its own counters, but it advances the shared
     * `start`, so the next response appends songs and albums together.
     */
    private void addScrollListenerAlbum() {
        album_list_download.clearOnScrollListeners();
        album_list_download.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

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
                    if (!loading_album && (totalItemCount_album - visibleItemCount_album) <= (firstVisibleItemPosition_album + visibleThreshold_album)) {
                        // End of list reached: load the next page
                        start = start + QuavidorConstants.LIMIT;
                        loading_album = true;
                        getDownloadData();
                    }
                }
            }
        });
    }
}
