/*
 * Shows a vertical list of categories fetched from a URL passed in the launching intent. onCreate
 * sets up the RecyclerView, picks the URL and starts GetLanguageList, which parses the response
 * into a HomeDataPojo off the UI thread and then binds a CategoryListAdapter or shows an error
 * dialog. onClick reads the HomeBannerPojo stored in a tapped view's tag and opens
 * OtherHindiSongLanding with that item's URL, content type and language.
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
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.HomeDataPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

public class OtherLandingListActivity extends BaseActivity implements View.OnClickListener{

	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private String asyncTaskUrl;
	private QuavidorDialogs dialog;
	private ConnectionDetector cd;
	/**
	 * The activity itself, added to QuavidorConstants.ACTIVITIES and used as the context for
	 * dialogs, the spinner and the adapter.
	 */
	private Activity ctx = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_list);
		setDrawerAndToolbarWithDropDown("Others");
		QuavidorConstants.ACTIVITIES.add(ctx);
		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(getApplicationContext());
		mRecyclerView = (RecyclerView) findViewById(R.id.languagelist_recycler_view);
		mRecyclerView.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(getApplicationContext());
		mRecyclerView.setLayoutManager(mLayoutManager);

		// A notification launch takes priority: "notification_url" replaces "url" when present,
		// and if neither extra is set asyncTaskUrl stays null.
		if (ctx.getIntent().getStringExtra("notification_url") != null) {
			asyncTaskUrl = ctx.getIntent().getStringExtra("notification_url");
		} else {
			asyncTaskUrl = getIntent().getStringExtra("url");
		}
		new GetLanguageList().execute();
	}

	private class GetLanguageList extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step finishes.
		 */
		HomeDataPojo basePojo;
		ProgressDialog dialog_p;		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When offline, no spinner is created and dialog_p stays null, but the task still goes
			// on to doInBackground.
			if (cd.isConnectingToInternet()) {
				super.onPreExecute();
				dialog_p = QuavidorDialogs.showLoading(ctx);
				dialog_p.setCanceledOnTouchOutside(false);
			} else {
				dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			// A null result here later produces the server error dialog rather than an empty list.
			basePojo = parseJson(getAsyncTaskData(asyncTaskUrl), HomeDataPojo.class);

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog_p != null && dialog_p.isShowing())
				dialog_p.dismiss();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog_p != null && dialog_p.isShowing()) {
				dialog_p.dismiss();
			}
			// Connectivity is checked again, so if it drops during the fetch nothing is bound and
			// no further message appears.
			if (cd.isConnectingToInternet()) {
				if (basePojo != null) {
					if (basePojo.getStatus()) {
						mAdapter = new CategoryListAdapter(ctx, this.basePojo.getData(), "others");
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

	@Override
	public void onClick(View view) {
		// The view must carry a HomeBannerPojo under the R.string.data tag key, or the next line
		// throws a NullPointerException.
		HomeBannerPojo home_banner_pojo = (HomeBannerPojo) view.getTag(R.string.data);
		// d_type goes into prefs rather than the intent, so any screen reading D_TYPE sees the
		// last tapped item.
		saveIntIntoPrefs(QuavidorConstants.D_TYPE, home_banner_pojo.getD_type());
		Intent other_lang_act = new Intent(getApplicationContext(), OtherHindiSongLanding.class);
		other_lang_act.putExtra("url", home_banner_pojo.getUrl());
		other_lang_act.putExtra("c_type", home_banner_pojo.getC_type());
		other_lang_act.putExtra("languagename", home_banner_pojo.getLanguage_name());
		other_lang_act.putExtra("languageid", home_banner_pojo.getLanguage_id());
		startActivity(other_lang_act);
		overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		
	}

}
