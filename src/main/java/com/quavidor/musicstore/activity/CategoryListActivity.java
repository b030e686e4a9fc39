/*
 * Fetches a category list from a URL passed in the launching intent, shows it in a RecyclerView,
 * and routes taps to a screen chosen by the tapped item's content and display type codes. onCreate
 * sets up the views, dialogs and connection checker, picks the URL, then starts the background
 * task. The task shows a loading dialog, parses the server JSON into a HomeDataPojo off the UI
 * thread, and on completion either binds a CategoryListAdapter and saves the data or shows an
 * error dialog. onClick reads the item stored as the tapped view's tag and compares its codes
 * against the app config loaded in onCreate.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.CategoryListAdapter;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.HomeDataPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

public class CategoryListActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The activity itself, used as the context for dialogs and the adapter and for the isFinishing
     * check when the task completes.
     */
    private Activity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    /**
     * Set once in onCreate before the task starts, and read only in doInBackground.
     */
    private String asyncTaskUrl;
    /**
     * Loaded in onCreate; onClick compares every tapped item's codes against it, so it must be set
     * before any tap can arrive.
     */
    private AppConfigDataPojo appConfigData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_category_list);
        setDrawerAndToolbar("Music");
        TextView ab_text = findViewById(R.id.header);
        ab_text.requestLayout();
        // Replaces the header's layout params so it wraps its content.
        ab_text.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView ab_text_light = findViewById(R.id.header_light);
        ab_text_light.setVisibility(View.VISIBLE);
        appConfigData = getAppConfigJson();
        dialog = new QuavidorDialogs(ctx);
        cd = new ConnectionDetector(getApplicationContext());
        // Adds this instance to a static shared list; each creation of this screen adds one more
        // entry.
        QuavidorConstants.ACTIVITIES.add(ctx);
        ImageView logo = findViewById(R.id.logo);

        logo.setVisibility(View.VISIBLE);
        mRecyclerView = findViewById(R.id.categorylist_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // A notification URL takes precedence over the regular one; if neither extra is present
        // the URL stays null and is still passed to getAsyncTaskData.
        if (getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getIntent().getStringExtra("url");
        }

        // Started last because doInBackground needs asyncTaskUrl and onPostExecute needs
        // mRecyclerView and dialog.
        new getCategoryListData().execute();

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker thread;
     * basePojo carries the parsed result between them.
     */
    private class getCategoryListData extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        HomeDataPojo basePojo;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When offline no loading dialog is created and progressDialog stays null; the fetch
            // still runs, and onPostExecute relies on that null to avoid repeating the offline
            // message.
            if (cd.isConnectingToInternet()) {
                progressDialog = QuavidorDialogs.showLoading(ctx);
                progressDialog.setCanceledOnTouchOutside(false);
            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            // If parsing yields null, onPostExecute shows the server-error message instead of a
            // list.
            basePojo = parseJson(getAsyncTaskData(asyncTaskUrl), HomeDataPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips dismissing while the activity is finishing, since its window may already be
            // gone.
            if (progressDialog != null && progressDialog.isShowing() && !ctx.isFinishing()) {
                progressDialog.dismiss();
            }
            // Connectivity is checked again at completion, so results and server error dialogs
            // apply only if the device is still online.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        // The layout manager is attached only on success, so the list has none
                        // until data arrives.
                        mLayoutManager = new LinearLayoutManager(getApplicationContext());
                        mRecyclerView.setLayoutManager(mLayoutManager);
                        mAdapter = new CategoryListAdapter(ctx, basePojo.getData(), "category");
                        // Stores the category data before it is attached to the list.
                        saveCategoryJsonObject(basePojo.getData());
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        // Status false means the server answered with an error, and its own
                        // message is shown.
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            } else if (progressDialog != null) {
                // Reached only when the device was online at start (a loading dialog exists) but
                // is offline at completion; if it was offline at start, the message was already
                // shown in onPreExecute and is not repeated.
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The tapped view must carry a HomeBannerPojo tag under R.string.data, or the cast and the
        // calls below fail.
        final HomeBannerPojo homeObj = (HomeBannerPojo) v.getTag(R.string.data);
        final int d_type = homeObj.getD_type();
        // Saved for every tap, before the type checks, even when no branch below opens a screen.
        saveIntIntoPrefs(QuavidorConstants.D_TYPE, homeObj.getD_type());
        // The content type picks the branch and the display type picks the screen; for example, a
        // song item with the regional-films code opens LanguageListActivity with its url, d_type
        // and c_type.
        if (homeObj.getC_type() == appConfigData.getC_type().getSONG()) {
            if (d_type == appConfigData.getD_type().getHINDI_FILMS()) {
                Intent intent = new Intent(getApplicationContext(), Mp3HindiLandingActivity.class);
                intent.putExtra("from", "mp3");
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("link", homeObj.getUrl());
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getREGIONAL_FILMS()) {
                Intent intent = new Intent(getApplicationContext(), LanguageListActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("d_type", homeObj.getD_type());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getDEVOTIONAL()) {
                Intent intent = new Intent(getApplicationContext(), Mp3Devotional.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("from", "mp3");
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getCLASSICAL()) {
                Intent intent = new Intent(getApplicationContext(), ClassicalListActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getRABINDRA_SANGEET()) {
                // This screen serves both Rabindra Sangeet and Nazrul Geet items; only the "from"
                // extra tells them apart.
                Intent intent = new Intent(getApplicationContext(), RabindraSangeetActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("from", "Rabindra Sangeet");
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getOTHERS()) {
                Intent intent = new Intent(getApplicationContext(), OtherLandingListActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getNAZRUL_GEET()) {
                Intent intent = new Intent(getApplicationContext(), RabindraSangeetActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("from", "Nazrul Geet");
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getREMIX()) {
                Intent intent = new Intent(getApplicationContext(), RemixSongsActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            } else if (d_type == appConfigData.getD_type().getGHAZALS_SUFI()) {
                Intent intent = new Intent(getApplicationContext(), GajalSufiActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("from", "mp3");
                startActivity(intent);
            }
        }else if (homeObj.getC_type() == appConfigData.getC_type().getALBUM()){
            // Album items handle only three display types; any other code opens no screen.
            if (homeObj.getD_type() == appConfigData.getD_type().getHINDI_FILMS()) {
                Intent intent = new Intent(getApplicationContext(), BuyAnyAlbumHindiLanding.class);
                intent.putExtra("c_type", homeObj.getC_type());
                intent.putExtra("url", homeObj.getUrl());
                startActivity(intent);
            } else if (homeObj.getD_type() == appConfigData.getD_type().getGHAZALS_SUFI()) {
                Intent intent = new Intent(getApplicationContext(), BuyAnyAlbumListing.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            } else if (homeObj.getD_type() == appConfigData.getD_type().getREGIONAL_FILMS()) {
                // Unlike the song branch, this regional-films album branch passes no d_type extra.
                Intent intent = new Intent(getApplicationContext(), LanguageListActivity.class);
                intent.putExtra("url", homeObj.getUrl());
                intent.putExtra("c_type", homeObj.getC_type());
                startActivity(intent);
            }
        }
        // Applied on every tap, whether or not an activity was started.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }
}
