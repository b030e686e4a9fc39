/*
 * Shows the music home screen: a ViewPager whose pages call displayData to build a banner grid
 * sized to fit the display, with each tile's clicks routed to an album, artist, category or offer
 * screen. A notification intent can open the first page and start an offer lookup whose JSON is
 * parsed off the main thread and shown as an offer dialog. The back key must be pressed twice
 * within two seconds to leave, and onResume refreshes the notification badge from saved
 * preferences. The layout fields width, height, padding and divide_by are rewritten for every tile
 * displayData places.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.HomePagerAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.BasePojo;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.OfferPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.util.SquareType;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeActivity extends BaseActivity {
    public AppConfigDataPojo appConfigData;
    private Activity ctx = this;
    private ViewPager viewPager;
    private HomePagerAdapter mAdapter;
    private ConnectionDetector cd;
    private Dialog dialog_incentivisation;
    private LinearLayout llFrame;
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    private String notification_key;
    /**
     * Gap in pixels below each row and to the right of a left half-tile; set to 0 for the last
     * banner so nothing trails the grid.
     */
    private int padding = 6;
    private int width;
    private int height;
    /**
     * Number of rows the screen height is split into; it is a double so that 4.3 can show four
     * rows and part of a fifth.
     */
    private double divide_by = 1;
    private SquareType squareType;
    private QuavidorDialogs dialog;

    /**
     * Row-building state for displayData: START_NEW_ROW means the next banner opens a new row, and
     * ADDED_MEDIUM means a row holds one half-width tile and the next banner fills its right half.
     */
    public enum GridCreationState {
        ADDED_MEDIUM, START_NEW_ROW
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setDrawerAndToolbar("Music");
        TextView title = (TextView) findViewById(R.id.header);
        title.requestLayout();
        title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.VISIBLE);
        appConfigData = getAppConfigJson();
        mAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(mAdapter);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        TextView header_light = (TextView) findViewById(R.id.header_light);

        header_light.setVisibility(View.VISIBLE);

        // Notification extras are handled only here, so an intent delivered later through
        // onNewIntent updates getIntent() without being acted on.
        if (getIntent().getStringExtra("notification_key") != null) {
            notification_key = getIntent().getStringExtra("notification_key");
            if (notification_key.equals("home_mp3")) {
                viewPager.setCurrentItem(0);
            } else if (notification_key.equals("offer_popup_mp3") && getIntent().getStringExtra("content_id") != null) {
                viewPager.setCurrentItem(0);
                // The coupon id from content_id and the song type from the app config are put into
                // the offer query, which getOfferDetailTask fetches and parses.
                String url = QuavidorConstants.BASE_URL + "offer?coupon_id=" + getIntent().getStringExtra("content_id") + "&banner_type=offer&song_type=" + appConfigData.getSong_type().getSONG();
                new getOfferDetailTask().execute(url);
            }
        }
    }

    /**
     * Builds the grid into ll_frame in the order of the list: a "horizontal" banner takes a
     * full-width row, and a "square" banner takes the left half of a row whose right half goes to
     * the next banner. Every banner's getGrid() is compared with equals, so it must not be null.
     */
    public void displayData(View view, List<HomeBannerPojo> responseArrayList) {
        llFrame = (LinearLayout) view.findViewById(R.id.ll_frame);
        int horizontalCount = 0;
        int squareCount = 0;

        // Counts the rows the grid will need: each horizontal banner is one row and each pair of
        // squares is one more. For example, horizontal, square, square, horizontal gives 3, and a
        // lone trailing square adds nothing.
        for (int i = 0; i < responseArrayList.size(); i++) {
            if (responseArrayList.get(i).getGrid().equals("horizontal")) {
                horizontalCount = horizontalCount + 1;

            } else if (responseArrayList.get(i).getGrid().equals("square")) {
                squareCount = squareCount + 1;
            }
            if (squareCount == 2) {
                horizontalCount = horizontalCount + 1;
                squareCount = 0;
            }
        }
        //fewer than 4 rows
        if (horizontalCount < 4 && horizontalCount > 0) {
            divide_by = horizontalCount;
            if (responseArrayList.size() == 1) {
                padding = 0;
            }
        } else {
            //4 or more rows, or none
            divide_by = 4.3;

        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ctx.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        LinearLayout linearLayout = null;
        GridCreationState gridCreationState = GridCreationState.START_NEW_ROW;
        int count = 0;
        for (final HomeBannerPojo item : responseArrayList) {
            // Below four rows the subtract_home resource is taken off the display height before
            // dividing. For example, with three rows each row is (heightPixels − subtract_home) /
            // 3, rounded. This also applies when zero rows were counted, and then the result is
            // divided by 4.3.
            if (horizontalCount < 4) {
                height = displaymetrics.heightPixels - getResources().getInteger(R.integer.subtract_home);

            } else {
                height = displaymetrics.heightPixels;
            }
            height = (int) Math.round((double) height / divide_by);
            width = displaymetrics.widthPixels;

            count = count + 1;
            // Only the final banner gets zero padding, so the last row has no bottom gap.
            if (count == responseArrayList.size()) {
                padding = 0;
            } else {

                padding = 6;
            }
            // Every banner reached in this state opens a new horizontal row of full screen width
            // and the computed height, and the row is added to ll_frame before it is filled.
            if (gridCreationState == GridCreationState.START_NEW_ROW) {
                if (item.getGrid().equals("horizontal")) {
                    squareType = SquareType.LARGE_ITEM;
                    gridCreationState = GridCreationState.START_NEW_ROW;

                } else {
                    squareType = SquareType.MEDIUM_ITEM;
                    gridCreationState = GridCreationState.ADDED_MEDIUM;
                }

                linearLayout = new LinearLayout(view.getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams linearLayoutParams = new
                        LinearLayout.LayoutParams(width, height);
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setPadding(0, 0, 0, padding);

                llFrame.addView(linearLayout);
                RelativeLayout relativeLayout;
                RelativeLayout.LayoutParams relativeLayoutParams;
                // squareType was set just above from the banner's grid, so only these two cases
                // are reached.
                switch (squareType) {
                    case LARGE_ITEM:
                        relativeLayoutParams = new RelativeLayout.LayoutParams(width,
                                height);
                        relativeLayout = new RelativeLayout(view.getContext());
                        relativeLayout.setBackgroundColor(Color.parseColor("#d8dedf"));

                        relativeLayout.setLayoutParams(relativeLayoutParams);
                        relativeLayout.addView(initImage(item, width, height));
                        linearLayout.addView(relativeLayout);

                        View.OnClickListener listener1 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setClickListener(item);
                            }
                        };
                        relativeLayout.setOnClickListener(listener1);
                        // A full-width tile closes its row, so the next banner starts a new one.
                        gridCreationState = GridCreationState.START_NEW_ROW;
                        break;

                    case MEDIUM_ITEM:
                        //2x2
                        relativeLayoutParams = new RelativeLayout.LayoutParams(width / 2,
                                height);
                        relativeLayout = new RelativeLayout(view.getContext());
                        relativeLayout.setBackgroundColor(Color.parseColor("#d8dedf"));

                        relativeLayout.setLayoutParams(relativeLayoutParams);
                        // The right padding leaves a gap between this left half and the tile that
                        // will join it.
                        relativeLayout.setPadding(0, 0, padding, 0);

                        relativeLayout.addView(initImage(item, width / 2, height));
                        linearLayout.addView(relativeLayout);

                        View.OnClickListener listener2 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setClickListener(item);
                            }
                        };
                        relativeLayout.setOnClickListener(listener2);
                        gridCreationState = GridCreationState.ADDED_MEDIUM;
                        break;

                    default:
                        break;
                }

            } else {
                RelativeLayout.LayoutParams relativeLayoutParams;
                RelativeLayout relativeLayout;
                switch (gridCreationState) {

                    case ADDED_MEDIUM:
                        //2x2
                        relativeLayoutParams = new RelativeLayout.LayoutParams(width / 2,
                                height);
                        relativeLayout = new RelativeLayout(view.getContext());
                        relativeLayout.setBackgroundColor(Color.parseColor("#d8dedf"));

                        relativeLayout.setLayoutParams(relativeLayoutParams);
                        relativeLayout.addView(initImage(item, width / 2, height));
                        linearLayout.addView(relativeLayout);

                        View.OnClickListener listener3 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setClickListener(item);
                            }
                        };
                        relativeLayout.setOnClickListener(listener3);
                        // The row is now full, so the next banner starts a new row.
                        gridCreationState = GridCreationState.START_NEW_ROW;

                        break;
                    default:
                        break;

                }
            }
        }
    }

    /**
     * Content banners are routed by URL prefix: album URLs go to the album detail screen with the
     * banner's c_type, artist URLs go to the artist detail screen, and any other content URL goes
     * to the category list. Non-content banners whose type is "offer" and whose URL is exactly the
     * offer endpoint open the offers list, and every other non-content banner has its URL fetched
     * as an offer detail.
     */
    private void setClickListener(HomeBannerPojo item) {
        if (item.getType().equals("content")) {
            if (item.getUrl().contains(QuavidorConstants.BASE_URL + "album?album_id")) {
                Intent intent = new Intent(HomeActivity.this, Mp3HindiAlbumDetail.class);
                intent.putExtra("home_url", item.getUrl());
                intent.putExtra("c_type", item.getC_type());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else if (item.getUrl().contains(QuavidorConstants.BASE_URL + "artist?artist_id")) {
                Intent intent = new Intent(HomeActivity.this, ClassicalHindustaniSOngDetail.class);
                intent.putExtra("home_url", item.getUrl());
                intent.putExtra("header", "Artiste Detail");
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                sendToCategoryListPage(item);
            }

        } else {
            if (item.getType().equals("offer") && item.getUrl().equals(QuavidorConstants.BASE_URL + "offer")) {
                startActivity(new Intent(ctx, AvailOffersActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                new getOfferDetailTask().execute(item.getUrl());
            }
        }
    }

    private void sendToCategoryListPage(HomeBannerPojo item) {
        Intent intent = new Intent(ctx, CategoryListActivity.class);
        intent.putExtra("url", item.getUrl());
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * The image fills its parent tile. The tile's width and height are passed to
     * setImageInLayoutHome together with the banner's 1000-size image URL.
     */
    private ImageView initImage(HomeBannerPojo item, int width, int height) {
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ImageView imageView = new ImageView(ctx);
        imageView.setLayoutParams(frameLayoutParams);
        setImageInLayoutHome(ctx, width, height, item.getImg_1000(), imageView);
        return imageView;
    }

    /**
     * Opens a translucent dialog that asks for a mobile number and posts it with the session id.
     * When the reply status is true, the number is saved under "mobile" and both dialogs close.
     * When it is false, the server's error is shown under the number-failed header. A network
     * failure only closes the loading dialog, and nothing is sent while offline.
     */
    private void setAlertproblemDialog() {
        dialog_incentivisation = new Dialog(HomeActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog_incentivisation.setContentView(R.layout.dialog_numberadd);
        dialog_incentivisation.setCancelable(true);
        dialog_incentivisation.show();
        ImageView cross = (ImageView) dialog_incentivisation.findViewById(R.id.cross);
        TextView numberdialog_tv_submit = (TextView) dialog_incentivisation.findViewById(R.id.numberdialog_tv_submit);
        final TextView numberdialog_tv_cancel = (TextView) dialog_incentivisation.findViewById(R.id.numberdialog_tv_cancel);
        final EditText contact = (EditText) dialog_incentivisation.findViewById(R.id.contact);

        numberdialog_tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    final ProgressDialog loading = QuavidorDialogs.showLoading(HomeActivity.this);
                    loading.setCanceledOnTouchOutside(false);
                    RestClient.get().postmobileno(getFromPrefs("session_id"), contact.getText().toString(), new Callback<BasePojo>() {
                        @Override
                        public void success(BasePojo pojo, Response response) {
                            if (pojo != null) {
                                if (pojo.getStatus()) {
                                    saveIntoPrefs("mobile", contact.getText().toString());
                                    loading.dismiss();
                                    dialog_incentivisation.dismiss();
                                } else {

                                    dialog.displayCommonDialogWithHeader(QuavidorConstants.Number_FAILED, pojo.getError());
                                    loading.dismiss();
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            loading.dismiss();
                        }
                    });
                }
            }
        });

        numberdialog_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_incentivisation.dismiss();
            }
        });


        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_incentivisation.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        String back = "Please click BACK again to exit";
        Toast.makeText(this, back, Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, so the reset runs there and never races the
        // flag's reads in this method.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see the new extras.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final RelativeLayout notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);
        TextView notification_quantity = (TextView) findViewById(R.id.notification_quantity);
        // The badge shows only for a logged-in user, meaning a non-empty session_id, with a
        // positive saved notification count. Otherwise it is hidden. If notification_layout is
        // missing from the layout, the badge is left unchanged.
        if (notification_layout != null) {
            if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
                if (getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE) > 0) {
                    notification_quantity.setVisibility(View.VISIBLE);
                    notification_quantity.setText("" + getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE));
                } else {
                    notification_quantity.setVisibility(View.GONE);

                }
            } else {
                notification_quantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the given URL and parses the reply as an OfferPojo off the main thread. A loading
     * dialog shows while it runs, and the result goes to displayOfferDialog or an error dialog.
     */
    private class getOfferDetailTask extends AsyncTask<String, String, Void> {
        OfferPojo basePojo;
        ProgressDialog dialog_p;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When offline no loading dialog is made, so dialog_p stays null, but doInBackground
            // still runs.
            if (cd.isConnectingToInternet()) {
                super.onPreExecute();
                dialog_p = QuavidorDialogs.showLoading(ctx);
                dialog_p.setCanceledOnTouchOutside(false);

            } else {
                dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");

            }
        }

        @Override
        protected Void doInBackground(String... passing) {
            if (isCancelled()) {
                return null;
            }

            Gson gson = new Gson();
            String response = getAsyncTaskData(passing[0]);
            // If the reply cannot be turned into an object, basePojo stays null and onPostExecute
            // shows the server-error message.
            basePojo = gson.fromJson(response, OfferPojo.class);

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
            // Connectivity is checked again after the fetch, and nothing at all is shown if the
            // device is offline at that point.
            if (cd.isConnectingToInternet()) {

                if (basePojo != null) {
                    if (basePojo.getStatus()) {
                        displayOfferDialog(basePojo.getData());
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
