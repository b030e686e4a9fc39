/*
 * Loads home song data for HomeActivity with a Retrofit call and passes it to the activity's
 * displayData, which fills this fragment's inflated layout. The load runs from onResume while the
 * fragment is shown and items is empty, or from onCreateView when an earlier onResume marked the
 * fragment visible. Connectivity is checked first, and an offline device gets a headed dialog
 * instead of a request. A successful reply replaces items, so a non-empty result stops later
 * resumes from loading again.
 */
package com.quavidor.musicstore.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.HomeDataPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Mp3Fragment extends Fragment {

    private ConnectionDetector cd;
    private QuavidorDialogs dialog;
    private HomeActivity ctx;

    private boolean fragmentResume = false;
    private boolean fragmentVisible = false;
    private boolean fragmentOnCreated = false;
    /**
     * Starts empty, and onResume reloads while it stays empty; if a reply sets it to null, the
     * null check in onResume stops all reloads.
     */
    private List<HomeBannerPojo> items;

    private View view;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mp3_hd_layout, container, false);
        ctx = (HomeActivity) getActivity();
        cd = new ConnectionDetector(getActivity());
        dialog = new QuavidorDialogs(getActivity());
        items = new ArrayList<>();
        // False on first creation, so the first load comes from onResume.
        if (!fragmentResume && fragmentVisible)
            getMp3Data();
        return view;
    }

    /**
     * Retrofit GET call which loads the home song data
     * and displays it in this fragment's view.
     */
    private void getMp3Data() {
        if (cd.isConnectingToInternet()) {
            // The dialog is dismissed in both callbacks, after the result or error is handled.
            final ProgressDialog d = QuavidorDialogs.showLoading(getActivity());
            d.setCanceledOnTouchOutside(false);
            // Sends the song type from ctx.appConfigData and the fixed value "1".
            RestClient.get().GetHomeData("" +
                    ctx.appConfigData.getSong_type().getSONG(),
                    "1",
                    new Callback<HomeDataPojo>() {
                        @Override
                        public void success(HomeDataPojo list, Response response) {
                            if (list != null) {
                                if (list.getStatus()) {
                                    // Passes the response URL to the activity before the data is
                                    // shown.
                                    ctx.checkCommonURL(response.getUrl());
                                    // An empty data list leaves items empty, so the next resume
                                    // requests the data again.
                                    items = list.getData();
                                    ctx.displayData(view, list.getData());
                                } else
                                    dialog.displayCommonDialog(list.getError());
                            } else {
                                dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                            }
                            d.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Failures close the dialog and show the server error message. The
                            // empty items list causes a retry on the next resume.
                            dialog.displayCommonDialog(ctx.getAppConfigJson().getServer_error());
                            d.dismiss();
                        }
                    });
        } else {
            // No request is made while offline, so items stays empty and the next resume tries
            // again.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, ctx.getAppConfigJson().getInternat_fail() + "\n");

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads when the fragment is shown, resumed and still without data; otherwise it only
        // records visibility for onCreateView.
        if (isVisible() && isResumed() && items != null && items.size() == 0) {
            fragmentResume = true;
            fragmentVisible = false;
            fragmentOnCreated = true;
            getMp3Data();

        } else if (isVisible()) {

            fragmentResume = false;
            fragmentVisible = true;
            fragmentOnCreated = true;
        } else if (!isVisible() && fragmentOnCreated) {
            fragmentVisible = false;
            fragmentResume = false;
        }
    }
}
