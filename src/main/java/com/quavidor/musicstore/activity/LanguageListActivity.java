/*
 * Loads a list of languages from a URL and shows it in a RecyclerView through CategoryListAdapter.
 * A tapped language's HomeBannerPojo opens a regional song screen, another song listing or an
 * album listing, chosen by its c_type and d_type compared with the values in the app config. The
 * list URL comes from the notification_url extra when present and otherwise from the url extra.
 * GetLanguageList does the fetch and JSON parsing off the main thread, shows a loading dialog
 * meanwhile, and fills the adapter only if the device is still online when it finishes.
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

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.CategoryListAdapter;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.HomeDataPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

public class LanguageListActivity extends BaseActivity implements View.OnClickListener {
    private AppConfigDataPojo appConfigData;
    private Activity ctx = this;    //context
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    /**
     * Content type from the launching intent, default 1, forwarded unchanged to whichever screen a
     * tap opens.
     */
    private int c_type;
    private String asyncTaskUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_list);
        setDrawerAndToolbarWithDropDown("Regional Films");
        // Registers this activity in the shared ACTIVITIES list held in QuavidorConstants.
        QuavidorConstants.ACTIVITIES.add(ctx);
        c_type = getIntent().getIntExtra("c_type", 1);
        dialog = new QuavidorDialogs(ctx);
        mRecyclerView = (RecyclerView) findViewById(R.id.languagelist_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        cd = new ConnectionDetector(getApplicationContext());
        appConfigData = getAppConfigJson();

        if (getIntent().getStringExtra("notification_url") != null) {
            asyncTaskUrl = getIntent().getStringExtra("notification_url");
        } else {
            asyncTaskUrl = getIntent().getStringExtra("url");
        }
        //getting data from webservices

        new GetLanguageList().execute();

    }

    @Override
    public void onClick(View view) {
        // The tapped view must carry its HomeBannerPojo as the tag under R.string.data, or the
        // cast or the calls below fail.
        HomeBannerPojo listPojo = (HomeBannerPojo) view.getTag(R.string.data);

        // The item's d_type is saved for later screens. The d_type extra passed on below is
        // instead the one this activity was launched with, default 0.
        saveIntIntoPrefs(QuavidorConstants.D_TYPE, listPojo.getD_type());

        // A song language opens the regional films screen when its d_type matches REGIONAL_FILMS
        // and Regional_Others otherwise, and an album language opens the album listing. Any other
        // c_type starts nothing, but the slide transition below still runs.
        if (listPojo.getC_type() == appConfigData.getC_type().getSONG()) {
            if (listPojo.getD_type() == appConfigData.getD_type().getREGIONAL_FILMS()) {

                Intent intent = new Intent(getApplicationContext(),
                        Mp3RegionalActivity.class);
                intent.putExtra("url", listPojo.getUrl());
                intent.putExtra("from", "mp3_regional");
                intent.putExtra("languageid", listPojo.getLanguage_id());
                intent.putExtra("languagename", listPojo.getLanguage_name());
                intent.putExtra("d_type", getIntent().getIntExtra("d_type", 0));
                intent.putExtra("c_type", c_type);
                startActivity(intent);

            } else {


                Intent intent = new Intent(getApplicationContext(),
                        Regional_Others.class);
                intent.putExtra("url", listPojo.getUrl());
                intent.putExtra("languageid", listPojo.getLanguage_id());
                intent.putExtra("c_type", c_type);
                startActivity(intent);
            }
        } else if (listPojo.getC_type() == appConfigData.getC_type().getALBUM()) {
            Intent intent = new Intent(getApplicationContext(), BuyAnyAlbumListing.class);
            intent.putExtra("languagename", listPojo.getLanguage_name());
            intent.putExtra("from", "mp3_regional");
            intent.putExtra("languageid", listPojo.getLanguage_id());
            intent.putExtra("c_type", c_type);
            intent.putExtra("url", listPojo.getUrl());
            startActivity(intent);
        }
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    class GetLanguageList extends AsyncTask<Void, Void, Void> {
        HomeDataPojo basePojo;
        ProgressDialog dialog_p;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                dialog_p = QuavidorDialogs.showLoading(ctx);
                dialog_p.setCanceledOnTouchOutside(false);

            } else {
                dialog.displayCommonDialogWithHeader(
                        QuavidorConstants.INTERNET_FAIL, getAppConfigJson()
                                .getInternat_fail() + "\n");

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Returns early only if the task was cancelled before it began, and basePojo then
            // stays null.
            if (isCancelled()) {
                return null;
            }

            String response = getAsyncTaskData(asyncTaskUrl);
            // A null or unparsable reply leaves basePojo null, which onPostExecute reports with
            // the server-error message.
            basePojo = parseJson(response, HomeDataPojo.class);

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
        protected void onPostExecute(final Void v) {
            super.onPostExecute(v);
            if (dialog_p != null && dialog_p.isShowing()) {
                dialog_p.dismiss();
            }
            // Showing the list depends on being online after the fetch.
            if (cd.isConnectingToInternet()) {
                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        mAdapter = new CategoryListAdapter(ctx, basePojo.getData(), "language");
                        mRecyclerView.setAdapter(mAdapter);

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
