/*
 * Runs the download manager screen: a ViewPager with Download Now and Downloaded tabs, a storage
 * permission check on Android 6 and later, and the steps that turn a tapped song row into a system
 * DownloadManager job. The pager gets its adapter only in goAhead, which onResume or the
 * permission callbacks call once the user is logged in and storage access is settled. A song tap
 * stores the row index in QuavidorConstants.pos, then runs checkIfFileExists,
 * checkDownloadCondition for the size alert and proceedWithDownload for the Wi-Fi and quality
 * settings. After that, getMp3URL asks the server for a URL and file_download enqueues it. These
 * steps share the filename field, fragment_pos and the song and album counters, and the public
 * adapters and views must be set before a download reply arrives.
 */
package com.quavidor.musicstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.DownloadManagerAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.DownloadManagerAlbumPojo;
import com.quavidor.musicstore.pojo.DownloadManagerSongPojo;
import com.quavidor.musicstore.pojo.DownloadSongsPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.views.CustomTextViewBold;

import java.io.File;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DownloadManagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced with a new empty list each time page 1 is selected; onCreate creates it only if it
     * is still null.
     */
    public ArrayList<DownloadManagerSongPojo> songList;
    /**
     * Song rows of page 0. getMp3URL removes a row by index after a successful request, and the
     * list is replaced with an empty one when page 0 is selected.
     */
    public ArrayList<DownloadManagerSongPojo> songListDownloadNow;
    /**
     * Refreshed in full by getMp3URL when a reply arrives while page 1 is showing. It is used
     * without a null check, so it must be set before any download succeeds.
     */
    public RecyclerView.Adapter mAdapter;
    /**
     * Gets both a full refresh and an item-removed notice after getMp3URL drops a row from
     * songListDownloadNow.
     */
    public RecyclerView.Adapter mAdapterDownloadNow;
    /**
     * Hidden by getMp3URL once songListDownloadNow becomes empty, and shown again while rows
     * remain.
     */
    public LinearLayout songs_layout_download;
    public CustomTextViewBold songs_count_download;
    public ArrayList<DownloadManagerAlbumPojo> albumList;
    /**
     * Pending song and album counts. onResume calls goAhead only while both are zero, and
     * getMp3URL lowers songs_count and stores songs_count + album_count under DOWNLOAD_SIZE.
     */
    public int songs_count = 0;
    public int album_count = 0;
    private ConnectionDetector cd;
    private Activity ctx = this;
    private QuavidorDialogs dialog;
    private ViewPager viewPager;
    private LinearLayout download_now, downloaded;
    private LinearLayout download_now_selector, downloaded_selector;
    private TextView download_now_text, downloaded_text;
    private DownloadManagerAdapter pagerAdapter;
    /**
     * Index of the tab last styled by setStyle. A value of 1 (Downloaded) makes onResume and
     * addPermissionDialogMarshMallow skip goAhead, and makes getMp3URL refresh the list instead of
     * removing a row.
     */
    private int fragment_pos = 0;

    /**
     * Activity-private preferences passed to markAsAsked after each permission request.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int READ_EXTERNAL_STORAGE = 101;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected;
    /**
     * Filled only in onResume on Android 6 and later. addPermissionDialogMarshMallow reads it, and
     * it is reached only through displayDialog, which is shown only from that branch.
     */
    ArrayList<String> permissions;
    /**
     * Last name built by checkIfFileExists: the song name plus .wav for HD or .mp3 otherwise.
     * getMp3URL captures it when the request is sent.
     */
    private String filename = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setDrawerAndToolbar("Download Manager");
        QuavidorConstants.ACTIVITIES.add(ctx);
        // Creates the three row lists so later code can size and change them without null checks.
        if (songList == null)
            songList = new ArrayList<>();
        if (songListDownloadNow == null)
            songListDownloadNow = new ArrayList<>();
        if (albumList == null)
            albumList = new ArrayList<>();
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        sharedPreferences = getPreferences(MODE_PRIVATE);
        // Built here but attached only in goAhead, so the pager shows no pages until the login and
        // permission checks pass.
        pagerAdapter = new DownloadManagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.DownloadMGRpager);
        download_now = findViewById(R.id.tab1_layout);
        downloaded = findViewById(R.id.tab2_layout);
        download_now_selector = findViewById(R.id.tab1_selector);
        downloaded_selector = findViewById(R.id.tab2_selector);
        download_now_text = findViewById(R.id.tab1_text);
        downloaded_text = findViewById(R.id.tab2_text);
        download_now_text.setText(getResources().getString(R.string.download_now));
        downloaded_text.setText(getResources().getString(R.string.downloaded));
        download_now.setOnClickListener(this);
        downloaded.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting page 0 swaps new empty lists in for the download-now songs and the
                // albums. Selecting page 1 does the same for songList.
                if (position == 0) {
                    songListDownloadNow = new ArrayList<>();
                    albumList = new ArrayList<>();
                    albumList.clear();
                    songListDownloadNow.clear();
                } else if (position == 1) {
                    songList = new ArrayList<>();
                    songList.clear();
                }
                // setStyle also records the position in fragment_pos, so both swipes and tab taps
                // keep it current.
                setStyle(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null or blank session_id counts as logged out. In that case the pager is never set up,
        // and the login screen is opened instead.
        if (getFromPrefs("session_id") != null && !getFromPrefs("session_id").trim().equals("")) {   //checking user login
            // From Android 6 on, runtime permission state picks the path. If write-storage access
            // is not yet asked or was rejected, the allow dialog appears; otherwise the pager is
            // set up as on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                permissions = new ArrayList<>();
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionsToRequest = findUnAskedPermissions(permissions);
                permissionsRejected = findRejectedPermissions(permissions);
                if (permissionsToRequest.size() > 0 || permissionsRejected.size() > 0) {
                    displayDialog();
                } else {
                    // goAhead runs only if the Downloaded tab is not current and both counters are
                    // zero. For example, a resume with songs_count at 2 leaves the pager as it is.
                    if (fragment_pos != 1 && songs_count == 0 && album_count == 0) {
                        goAhead();
                    }
                }
            } else {
                if (fragment_pos != 1 && songs_count == 0 && album_count == 0) {
                    goAhead();
                }
            }
        } else {
            Intent intent = new Intent(ctx, LoginActivity.class);
            intent.putExtra("from", "sms_download_manager");
            startActivity(intent);
        }
    }


    /**
     * Handles the two tab headers and also album and song row ids. Any row wired to this listener
     * must carry its pojo under the R.string.data tag, and song rows also need their position
     * under R.string.key.
     */
    @Override
    public void onClick(View v) {
        DownloadManagerSongPojo data1;

        switch (v.getId()) {
            case R.id.downlaod_albumlist_LL:
                // The album pojo and the source screen tag are passed on to
                // DownloadMgrAlbumDetails, together with the album's name, image and song list.
                final DownloadManagerAlbumPojo data = (DownloadManagerAlbumPojo) v.getTag(R.string.data);
                final String navigate_from = (String) v.getTag(R.string.navigate_from);
                Intent intent = new Intent(this, DownloadMgrAlbumDetails.class);
                intent.putExtra("album_name", data.getName());
                intent.putExtra("album_image", data.getImage());
                intent.putExtra("album_songs", data.getAlbum_songs());
                intent.putExtra("navigate_from", navigate_from);
                startActivity(intent);
                break;
            case R.id.mp3hindi_songlist_cart:
                data1 = (DownloadManagerSongPojo) v.getTag(R.string.data);

                data1.getId();
                base64Encoding(data1.getOrder_no());
                String songname = data1.getSong_name();
                // The row index is tagged as an Integer and kept in the static
                // QuavidorConstants.pos. proceedWithDownload and changeSettingsDialog later read
                // that static instead of a parameter.
                int pos = (int) v.getTag(R.string.key);
                QuavidorConstants.pos = pos;
                checkIfFileExists(data1, songname, pos);
                break;
            case R.id.tab1_layout:
                // Tapping the tab that is already current does nothing. Otherwise the page changes
                // and setStyle runs directly as well as through onPageSelected.
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                    setStyle(0);
                }
                break;
            case R.id.tab2_layout:
                if (viewPager.getCurrentItem() != 1) {
                    viewPager.setCurrentItem(1);
                    setStyle(1);
                }
                break;
        }
    }

    /**
     * Highlights the chosen tab header: it gets the selected text color and a visible selector
     * bar, while the other header gets the plain color and a hidden selector. Positions other than
     * 0 and 1 only change fragment_pos.
     */
    private void setStyle(int pos) {
        fragment_pos = pos;
        if (pos == 1) {
            download_now_text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_text_color));
            downloaded_text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_selected_text_color));
            downloaded_selector.setVisibility(View.VISIBLE);
            download_now_selector.setVisibility(View.GONE);
        } else if (pos == 0) {
            download_now_text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_selected_text_color));
            downloaded_text.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.header_text_color));
            downloaded_selector.setVisibility(View.GONE);
            download_now_selector.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the server for a download URL using the session id, the encoded order number and the
     * song id, then starts the download and updates the tab state. When offline it shows the
     * internet failure dialog and sends nothing.
     */
    private void getMp3URL(String id, String base64String, final DownloadManagerSongPojo data, final int pos) {
        if (cd.isConnectingToInternet()) {
            // The loading dialog ignores outside taps, so it stays until the callback closes it.
            final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
            progressDialog.setCanceledOnTouchOutside(false);
            final String requestFilename = filename;
            RestClient.get().downloadSongs(getFromPrefs("session_id"), base64String, id, new Callback<DownloadSongsPojo>() {
                @Override
                public void success(DownloadSongsPojo downloadSongsPojo, Response response) {
                    if (downloadSongsPojo != null) {
                        // A false status is shown as the maximum-limit dialog with the configured
                        // download_complete text, and no download starts.
                        if (downloadSongsPojo.getStatus()) {
                            checkCommonURL(response.getUrl());

                            String url = downloadSongsPojo.getData().getUrl();
                            // requestFilename is the name captured when this request was sent, so
                            // a second tap before this response arrives does not change the title
                            // and target name of this download.
                            file_download(url, requestFilename);
                            Toast.makeText(ctx, getAppConfigJson().getDownload_initiated(), Toast.LENGTH_SHORT).show();
                            // The download count is stored as a string, so "3" is parsed,
                            // incremented and stored back as "4".
                            int count = Integer.parseInt(data.getDownload_count()) + 1;
                            data.setDownload_count(count + "");
                            // On page 1 the row stays and the list refreshes to show the new
                            // count. On page 0 the row at pos is removed only when pos is a valid
                            // index, so an out-of-range position leaves the list and counters
                            // untouched.
                            if (fragment_pos == 1) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                if (songListDownloadNow != null && songListDownloadNow.size() > 0 && songListDownloadNow.size() > pos) {
                                    songListDownloadNow.remove(pos);
                                    mAdapterDownloadNow.notifyDataSetChanged();
                                    mAdapterDownloadNow.notifyItemRemoved(pos);
                                    if (songListDownloadNow.size() == 0)
                                        songs_layout_download.setVisibility(View.GONE);
                                    else
                                        songs_layout_download.setVisibility(View.VISIBLE);
                                    // Each removal lowers songs_count and stores the new pending
                                    // total. For example, songs_count 4 and album_count 1 become 3
                                    // and 1, so 4 is stored. It also raises the stored downloaded
                                    // total by one.
                                    songs_count--;
                                    songs_count_download.setText(songs_count + "");
                                    saveIntIntoPrefs(QuavidorConstants.DOWNLOAD_SIZE, (songs_count + album_count));
                                    saveIntIntoPrefs(QuavidorConstants.DOWNLOADED_SIZE, (getIntFromPrefs(QuavidorConstants.DOWNLOADED_SIZE) + 1));
                                }
                            }
                        } else {
                            dialog.displayCommonDialogWithHeader("Maximum Limit Exceeded", getAppConfigJson().getDownload_complete());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    // The loading dialog is closed on every success path, including null bodies.
                    // On failure it is closed and the server error message is shown.
                    progressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network errors close the loading dialog and show the server error message.
                    progressDialog.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Enqueues a system download into the public Downloads folder, creating that folder first if
     * it is absent. The target is "/" + app name + filename with no separator, so an app name
     * Store and Rain.mp3 give StoreRain.mp3, the same path checkIfFileExists tests.
     */
    public void file_download(String uRl, String filename) {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!file.exists()) {
            file.mkdirs();
        }
        DownloadManager mgr = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(uRl);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);
        // The request allows Wi-Fi and mobile data but not roaming, and titles the notification
        // with filename. That notification stays visible after the download completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(filename)
                    .setDescription("")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "/" + getString(R.string.app_name) + filename);
        } else {
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false).setTitle(filename)
                    .setDescription("")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "/" + getString(R.string.app_name) + filename);
        }
        // The id returned by enqueue is not kept, so progress and completion are seen only in the
        // system notification.
        mgr.enqueue(request);

    }

    /**
     * Called from the allow dialog. It recomputes the unasked and rejected lists from permissions,
     * requests any unasked ones and marks each one as asked in sharedPreferences.
     */
    private void addPermissionDialogMarshMallow() {
        permissionsToRequest = findUnAskedPermissions(permissions);
        permissionsRejected = findRejectedPermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionsToRequest.size() > 0) {
                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_EXTERNAL_STORAGE);
                for (String perm : permissionsToRequest) {
                    markAsAsked(perm, sharedPreferences);
                }
            } else {
                // With the single permission in the list, fewer rejected than requested means it
                // is not rejected. In that case the pager is set up unless the Downloaded tab is
                // current.
                if (permissionsRejected.size() < permissions.size()) {
                    if (fragment_pos != 1)
                        goAhead();
                }
                if (permissionsRejected.size() > 0) {
                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), READ_EXTERNAL_STORAGE);
                    for (String perm : permissionsToRequest) {
                        markAsAsked(perm, sharedPreferences);
                    }
                }
            }
        }
    }

    /**
     * Checks the permission state through hasPermission rather than grantResults. A grant sets up
     * the pager even when the Downloaded tab is current. A refusal records the rejection, clears
     * the permission's asked mark and shows a snack message with the rejected count.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsRejected == null)
            permissionsRejected = new ArrayList<>();
        switch (requestCode) {

            case READ_EXTERNAL_STORAGE:
                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    goAhead();
                } else {
                    permissionsRejected.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    clearMarkAsAsked(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    makePostRequestSnack("permission for access external storage was rejected. Please allow to run the app.", permissionsRejected.size());
                }

                break;
        }
    }

    /**
     * Attaching the adapter is what creates the pages; until this runs the pager is empty.
     */
    private void goAhead() {
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Asks whether to download a file that already exists. YES runs the same size and network
     * checks as a first download, while NO or the cross only close the dialog.
     */
    private void downloadAgainDialog(final DownloadManagerSongPojo data, final int pos) {
        final Dialog dialogDownloadAgain = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialogDownloadAgain.setContentView(R.layout.custom_dialog);
        if (!dialogDownloadAgain.isShowing()) {
            ImageView dialogHeaderCross;
            TextView text_exit, dialog_header;
            Button btn_yes_exit, btn_no_exit;

            text_exit = dialogDownloadAgain.findViewById(R.id.text_exit);
            dialog_header = dialogDownloadAgain.findViewById(R.id.dialog_header);
            dialog_header.setVisibility(View.VISIBLE);
            text_exit.setText(getAppConfigJson().getDownload_already());
            dialog_header.setText("Download Manager");
            btn_yes_exit = dialogDownloadAgain.findViewById(R.id.btn_yes_exit);
            btn_yes_exit.setText("YES");
            btn_no_exit = dialogDownloadAgain.findViewById(R.id.btn_no_exit);
            btn_no_exit.setText("NO");
            dialogHeaderCross = dialogDownloadAgain.findViewById(R.id.dialog_header_cross);
            dialogHeaderCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDownloadAgain.dismiss();
                }
            });
            btn_yes_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDownloadAgain.dismiss();
                    checkDownloadCondition(data, pos);
                }
            });
            btn_no_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDownloadAgain.dismiss();
                }
            });
            dialogDownloadAgain.show();
        }
    }

    /**
     * Builds the file name from the song name, using .wav for the HD content type and .mp3 for any
     * other, and stores it in filename for getMp3URL. isFile is false both when nothing exists and
     * when a directory has that name, and either case goes straight to the checks.
     */
    public void checkIfFileExists(final DownloadManagerSongPojo data, String filename_temp, final int pos) {
        if (data.getC_type().equals(getAppConfigJson().getSong_type().getSONGHD() + "")) {
            filename = filename_temp + ".wav";
        } else {
            filename = filename_temp + ".mp3";
        }
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + getString(R.string.app_name) + filename);
        if (!f.isFile()) {
            checkDownloadCondition(data, pos);
        } else {
            downloadAgainDialog(data, pos);
        }
    }

    /**
     * Shows the size alert only for HD or standard songs whose size in KB, divided by KB_TO_MB, is
     * above the configured maximum, and only while the download_size_alert preference is empty. HD
     * songs use the wav size and standard songs the file size. The integer division drops the
     * fraction, so a quotient of 50.9 counts as 50. Other types and smaller files go straight to
     * proceedWithDownload.
     */
    private void checkDownloadCondition(DownloadManagerSongPojo data, int pos) {
        if (Integer.parseInt(data.getC_type()) == getAppConfigJson().getC_type().getSONGHD() &&
                (Integer.parseInt(data.getWav_file_size()) / QuavidorConstants.KB_TO_MB) > getAppConfigJson().getMax_download_size() &&
                getFromPrefs("download_size_alert").equals("")) {
            int fileSizeInMB = Integer.parseInt(data.getWav_file_size()) / QuavidorConstants.KB_TO_MB;
            displaySizeAlertDialog(data, fileSizeInMB);
        } else if (Integer.parseInt(data.getC_type()) == getAppConfigJson().getC_type().getSONG() &&
                (Integer.parseInt(data.getFile_size()) / QuavidorConstants.KB_TO_MB) > getAppConfigJson().getMax_download_size() &&
                getFromPrefs("download_size_alert").equals("")) {
            int fileSizeInMB = Integer.parseInt(data.getFile_size()) / QuavidorConstants.KB_TO_MB;
            displaySizeAlertDialog(data, fileSizeInMB);
        } else {
            proceedWithDownload(data);
        }
    }

    private void proceedWithDownload(DownloadManagerSongPojo data) {
        String id = data.getId();
        String base64String = base64Encoding(data.getOrder_no());
        // Nothing happens when the download count is null. A standard song with mp3 set to checked
        // downloads at once on Wi-Fi. Because && binds tighter than ||, the next branch is entered
        // when mp3 holds any value other than empty or unchecked, or whenever the song is not the
        // standard type.
        if (data.getDownload_count() != null) {
            //Song - wifi
            if (getFromPrefs("mp3").equals("checked") && checkConnectedNetwork().equals("wifi") &&
                    data.getC_type().equals(getAppConfigJson().getSong_type().getSONG() + "")) {
                // The row index handed on here is QuavidorConstants.pos, the tapped row that onClick
                // stored.
                getMp3URL(id, base64String, data, QuavidorConstants.pos);
            } else if (getFromPrefs("mp3") != null && !getFromPrefs("mp3").isEmpty() &&
                    !getFromPrefs("mp3").equals("unchecked") || !data.getC_type().equals(getAppConfigJson().getSong_type().getSONG() + "")) {
                // Traced for a standard song with mp3 checked and no Wi-Fi: the hd test fails on
                // type, and the next test passes because the type is not HD, so a turn-on-Wi-Fi
                // toast appears. An HD song with hd empty or unchecked downloads on Wi-Fi and
                // otherwise gets the settings dialog. An HD song with hd checked but no Wi-Fi gets
                // the toast.
                if (getFromPrefs("hd").equals("checked") && checkConnectedNetwork().equals("wifi") &&
                        data.getC_type().equals(getAppConfigJson().getSong_type().getSONGHD() + "")) {
                    getMp3URL(id, base64String, data, QuavidorConstants.pos);
                } else if (getFromPrefs("hd") != null && !getFromPrefs("hd").isEmpty() &&
                        !getFromPrefs("hd").equals("unchecked") || !data.getC_type().equals(getAppConfigJson().getSong_type().getSONGHD() + "")) {
                    Toast.makeText(ctx, "Please turn on the wi-fi to download", Toast.LENGTH_SHORT).show();
                } else if (checkConnectedNetwork().equals("wifi")) {
                    getMp3URL(id, base64String, data, QuavidorConstants.pos);
                } else {
                    changeSettingsDialog(id, base64String, data);
                }
            } else if (checkConnectedNetwork().equals("wifi")) {
                // Reached by a standard song whose mp3 preference is empty or unchecked. On Wi-Fi
                // it downloads directly; on any other network the settings dialog is offered.
                getMp3URL(id, base64String, data, QuavidorConstants.pos);
            } else
                changeSettingsDialog(id, base64String, data);
        }
    }


    /**
     * Warns that a song is larger than the configured maximum, and lets the user turn the warning
     * off for later downloads.
     */
    private void displaySizeAlertDialog(final DownloadManagerSongPojo data, int fileSizeInMB) {

        final Dialog commonDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        commonDialog.setContentView(R.layout.custom_dialog);
        if (!commonDialog.isShowing()) {
            ImageView dialogHeaderCross;
            TextView text_exit, dialog_header;
            Button btn_yes_exit, btn_no_exit;

            text_exit = commonDialog.findViewById(R.id.text_exit);
            dialog_header = commonDialog.findViewById(R.id.dialog_header);
            dialog_header.setVisibility(View.VISIBLE);

            LinearLayout do_not_show_layout;
            final CheckBox check_box;
            do_not_show_layout = commonDialog.findViewById(R.id.do_not_show_layout);
            check_box = commonDialog.findViewById(R.id.check_box);
            do_not_show_layout.setVisibility(View.VISIBLE);
            do_not_show_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The checkbox flips when its row is tapped, and its drawable is swapped to
                    // match the new state.
                    if (check_box.isChecked()) {
                        check_box.setButtonDrawable(R.mipmap.check_box_artist);
                        check_box.setChecked(false);
                    } else {
                        check_box.setButtonDrawable(R.mipmap.check_box_artist_selected);
                        check_box.setChecked(true);
                    }
                }
            });


            // SONG_SIZE in the configured text is replaced by the whole-megabyte size computed in
            // checkDownloadCondition.
            text_exit.setText(getAppConfigJson().getMax_download().replace("SONG_SIZE", fileSizeInMB + ""));
            dialog_header.setText("Download Manager");
            btn_yes_exit = commonDialog.findViewById(R.id.btn_yes_exit);
            btn_yes_exit.setText("OK");
            btn_no_exit = commonDialog.findViewById(R.id.btn_no_exit);
            btn_no_exit.setText("CANCEL");
            dialogHeaderCross = commonDialog.findViewById(R.id.dialog_header_cross);
            dialogHeaderCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            btn_yes_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    // A checked box stores no, which stops checkDownloadCondition from showing
                    // this alert while that value stays; an unchecked box keeps the preference
                    // empty. OK then skips the size check and goes straight to the network rules.
                    if (check_box.isChecked()) {
                        saveIntoPrefs("download_size_alert", "no");
                    } else {
                        saveIntoPrefs("download_size_alert", "");
                    }
                    proceedWithDownload(data);
                }
            });
            btn_no_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
        }
    }

    /**
     * Back and outside taps cannot close this dialog. Only the allow area closes it, after
     * starting the permission request.
     */
    private void displayDialog() {
        final Dialog allowDialog = new Dialog(DownloadManagerActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        allowDialog.setContentView(R.layout.allow_access_dialog);
        final LinearLayout dialog_allow = allowDialog.findViewById(R.id.dialog_allow);
        dialog_allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPermissionDialogMarshMallow();
                allowDialog.dismiss();
            }
        });
        allowDialog.setCancelable(false);
        allowDialog.show();
    }

    /**
     * Offered when the Wi-Fi-only settings block a download on the current network. It swaps the
     * dialog's normal button row for the settings row.
     */
    private void changeSettingsDialog(final String id, final String base64String, final DownloadManagerSongPojo data) {
        final Dialog commonDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        commonDialog.setContentView(R.layout.custom_dialog);
        if (!commonDialog.isShowing()) {
            LinearLayout layout_dialog_bottom, layout_settings_dialog_bottom;
            Button btn_yes, btn_no;
            TextView text_exit;
            TextView dialog_header;
            ImageView dialogHeaderCross;

            text_exit = commonDialog.findViewById(R.id.text_exit);
            dialog_header = commonDialog.findViewById(R.id.dialog_header);
            dialog_header.setVisibility(View.VISIBLE);
            text_exit.setText(getAppConfigJson().getDownload_setting());
            dialog_header.setText("Download Manager");
            btn_yes = commonDialog.findViewById(R.id.btn_yes_download);
            btn_yes.setText("Continue");
            btn_no = commonDialog.findViewById(R.id.btn_no_download);
            btn_no.setText("Go to Settings");
            layout_settings_dialog_bottom = commonDialog.findViewById(R.id.custom_dialog_bottom_layout_settings);
            layout_dialog_bottom = commonDialog.findViewById(R.id.custom_dialog_bottom_layout);
            layout_dialog_bottom.setVisibility(View.GONE);
            layout_settings_dialog_bottom.setVisibility(View.VISIBLE);
            dialogHeaderCross = commonDialog.findViewById(R.id.dialog_header_cross);
            dialogHeaderCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            // Continue downloads on the current network despite the settings, using the row index
            // stored in QuavidorConstants.pos.
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMp3URL(id, base64String, data, QuavidorConstants.pos);
                    commonDialog.dismiss();
                }
            });
            btn_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any SettingsActivity already open is removed by its full class name before a
                    // new one starts with a slide animation.
                    removeActivity(getResources().getString(R.string.package_name) + ".SettingsActivity");
                    Intent intent_settings;
                    intent_settings = new Intent(ctx, SettingsActivity.class);
                    startActivity(intent_settings);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
        }
    }
}
