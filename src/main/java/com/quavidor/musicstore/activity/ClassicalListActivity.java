/*
 * Shows the classical categories fetched from a server URL and routes a tapped category to its
 * screen. onCreate takes the URL from the intent, preferring notification_url, and runs
 * GetLanguageList. That task parses the response as HomeDataPojo off the UI thread and, on a true
 * status, installs a CategoryListAdapter in classical mode. onClick reads the tapped
 * HomeBannerPojo, stores its d_type in preferences and compares it with the d_type ids from the
 * app config to pick the Hindustani, Carnatic or fusion screen.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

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

public class ClassicalListActivity extends BaseActivity implements View.OnClickListener {
    private String asyncTaskUrl;
    private Activity ctx = this;
    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Read once in onCreate; the other methods call getAppConfigJson() directly instead.
     */
    private AppConfigDataPojo appConfigData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_list);
        setDrawerAndToolbarWithDropDown("Classical");
        QuavidorConstants.ACTIVITIES.add(ctx);
        dialog = new QuavidorDialogs(ctx);
        mRecyclerView = (RecyclerView) findViewById(R.id.languagelist_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        // The layout manager and connection detector use the application context, while the
        // adapter and dialogs get the activity.
        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());
        appConfigData = getAppConfigJson();

        // A notification URL takes precedence over the regular url extra.
        if (getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getIntent().getStringExtra("url");
        }

        new GetLanguageList().execute();
    }


    @Override
    public void onClick(View view) {

        // The adapter rows must carry a HomeBannerPojo under the R.string.data tag.
        HomeBannerPojo homeBannerPojo = (HomeBannerPojo) view.getTag(R.string.data);
        int d_type = homeBannerPojo.getD_type();
        // Saved before dispatch, so it is stored even when none of the three branches matches.
        saveIntIntoPrefs(QuavidorConstants.D_TYPE, homeBannerPojo.getD_type());

        // The ids are compared with values from the app config rather than fixed constants.
        if (d_type == getAppConfigJson().getD_type().getHINDUSTANI()) {
            Intent hindustiIntent = new Intent(getApplicationContext(), ClassicalHindustaniActivity.class);
            hindustiIntent.putExtra("url", homeBannerPojo.getUrl());
            hindustiIntent.putExtra("from", "Hindustani");
            hindustiIntent.putExtra("c_type", homeBannerPojo.getC_type());
            hindustiIntent.putExtra("d_type_name", homeBannerPojo.getD_type_name());
            hindustiIntent.putExtra("d_type", homeBannerPojo.getD_type());
            startActivity(hindustiIntent);

        } else if (d_type == getAppConfigJson().getD_type().getCARNATIC()) {
            // Carnatic reuses the Hindustani screen, told apart only by the from extra.
            Intent carnaticIntent = new Intent(getApplicationContext(), ClassicalHindustaniActivity.class);
            carnaticIntent.putExtra("url", homeBannerPojo.getUrl());
            carnaticIntent.putExtra("c_type", homeBannerPojo.getC_type());
            carnaticIntent.putExtra("from", "Carnatic");
            carnaticIntent.putExtra("d_type_name", homeBannerPojo.getD_type_name());
            carnaticIntent.putExtra("d_type", homeBannerPojo.getD_type());
            startActivity(carnaticIntent);

        } else if (d_type == getAppConfigJson().getD_type().getFUSION()) {
            Intent fusionIntent = new Intent(getApplicationContext(), ClassicalFusionListActivity.class);
            fusionIntent.putExtra("url", homeBannerPojo.getUrl());
            fusionIntent.putExtra("c_type", homeBannerPojo.getC_type());
            fusionIntent.putExtra("from", "Fusion");
            fusionIntent.putExtra("d_type_name", homeBannerPojo.getD_type_name());
            fusionIntent.putExtra("d_type", homeBannerPojo.getD_type());
            startActivity(fusionIntent);
        }
        // Runs even when no branch started an activity.
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }

    private class GetLanguageList extends AsyncTask<Void, Void, Void> {
        HomeDataPojo basePojo;
        ProgressDialog dialog_p;

        @Override
        protected void onPreExecute() {
            // When offline the connection dialog is shown, but doInBackground still runs.
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                dialog_p = QuavidorDialogs.showLoading(ctx);
                dialog_p.setCanceledOnTouchOutside(false);
            } else {
                ClassicalListActivity.this.dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }
            basePojo = parseJson(getAsyncTaskData(asyncTaskUrl), HomeDataPojo.class);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (dialog_p != null && dialog_p.isShowing()) {
                dialog_p.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (dialog_p != null && dialog_p.isShowing()) {
                dialog_p.dismiss();
            }
            // Offline results are dropped, since onPreExecute already told the user.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        mAdapter = new CategoryListAdapter(ctx, basePojo.getData(), "classical");
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        // dialog here is the activity's QuavidorDialogs, because the task's own
                        // field is named dialog_p.
                        dialog.displayCommonDialog(basePojo.getError());
                    }
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            }
        }
    }

}
