/*
 * Lists the offers fetched from the server and lets the user open one and apply its coupon.
 * onCreate sets up a linear RecyclerView, adjusts the toolbar bars depending on whether the screen
 * was opened from the cart, then calls getAvailOffers. When online, that method requests the
 * offers behind a loading dialog, fills the list through AvailOffersAdapter or shows an
 * empty-state layout, and records the offer count in QuavidorConstants.AVAIL_OFFERS. onClick takes
 * a view tagged with an offer and opens a dialog for it; applying saves the coupon code to
 * preferences and, when launched from the cart, closes the screen.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.AvailOffersAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.AvailOfferPojo;
import com.quavidor.musicstore.pojo.OfferDataPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Class AvailOffersActivity.
 */
public class AvailOffersActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;

    private ConnectionDetector cd;

    private QuavidorDialogs dialog;

    private Activity ctx = this;

    private LinearLayout no_offers_layout;

    private RelativeLayout cart_layout;

    private LinearLayout global_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avail_offers);
        setDrawerAndToolbar("Avail Offers");

        QuavidorConstants.ACTIVITIES.add(ctx);

        cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
        RelativeLayout notification = (RelativeLayout) findViewById(R.id.notification_layout);
        global_search = (LinearLayout) findViewById(R.id.global_search);

        mRecyclerView = (RecyclerView) findViewById(R.id.avail_offers_recycler_view);
        no_offers_layout = (LinearLayout) findViewById(R.id.no_offers_layout);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Connection detector
        cd = new ConnectionDetector(ctx);
        // Alert Dialog Manager
        dialog = new QuavidorDialogs(ctx);

        // A pay_cart extra equal to cart, ignoring case, marks a launch from the cart, so the
        // cart, search and notification bars are hidden. Otherwise cart and search are shown, and
        // the notification bar keeps whatever visibility the layout gives it.
        if (getIntent().getStringExtra("pay_cart") != null && getIntent().getStringExtra("pay_cart").equalsIgnoreCase("cart")) {
            cart_layout.setVisibility(View.GONE);
            global_search.setVisibility(View.GONE);
            notification.setVisibility(View.GONE);
        } else {
            cart_layout.setVisibility(View.VISIBLE);
            global_search.setVisibility(View.VISIBLE);

        }

        getAvailOffers();

    }

    @Override
    public void getAvailOffers() {
        if (cd.isConnectingToInternet()) {
            // The loading dialog cannot be closed by touching outside it, so it stays up until the
            // callback dismisses it in success or failure.
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);

            RestClient.get().getavailOffers(new Callback<AvailOfferPojo>() {
                @Override
                public void success(AvailOfferPojo availOfferPojo, Response response) {
                    if (availOfferPojo != null) {
                        // Only a true status leads to checkCommonURL with the request url and to
                        // the list. A false status shows the server's own error text and leaves
                        // the list unchanged.
                        if (availOfferPojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            if (availOfferPojo.getData() != null) {

                                // Null and empty data are handled alike: the count is reset to 0
                                // and the empty-state layout is shown. For example, three offers
                                // set AVAIL_OFFERS to 3 and hide that layout.
                                if (availOfferPojo.getData().size() > 0) {
                                    QuavidorConstants.AVAIL_OFFERS = availOfferPojo.getData().size();
                                    mAdapter = new AvailOffersAdapter(ctx, availOfferPojo.getData());
                                    mRecyclerView.setAdapter(mAdapter);
                                    no_offers_layout.setVisibility(View.GONE);
                                } else {
                                    QuavidorConstants.AVAIL_OFFERS = 0;
                                    no_offers_layout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                QuavidorConstants.AVAIL_OFFERS = 0;
                                no_offers_layout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            dialog.displayCommonDialog(availOfferPojo.getError());
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    // Reached on every path through success, so the loading dialog closes whether
                    // the result was a list, an empty state or an error.
                    d.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    d.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            // When offline, no request is made and no loading dialog is opened, so the list stays
            // empty behind the failure dialog.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry its OfferDataPojo under the R.string.data tag key, because
        // both the cast and the dialog depend on it.
        OfferDataPojo data = (OfferDataPojo) v.getTag(R.string.data);
        displayOfferDialogOffers(data);

    }

    private void displayOfferDialogOffers(final OfferDataPojo data) {
        // A full-screen translucent dialog with no title bar is built fresh on each click, so
        // nothing carries over from an earlier dialog.
        final Dialog offerDialog = new Dialog(AvailOffersActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        offerDialog.setContentView(R.layout.offer_dialog_layout);
        TextView offerTitle = (TextView) offerDialog.findViewById(R.id.offer_title);
        TextView offerSubTitle = (TextView) offerDialog.findViewById(R.id.offer_sub_title);
        TextView offerTermsTxt = (TextView) offerDialog.findViewById(R.id.offer_terms);
        TextView offerValiditydate = (TextView) offerDialog.findViewById(R.id.offer_validity);

        offerTitle.setText(data.getTitle());
        offerSubTitle.setText(data.getSub_title());

        // Terms are hidden rather than left blank when the offer has none. The validity line is
        // always shown, even when the expiry date is null.
        if (data.getTerm() != null) {
            offerTermsTxt.setText("Terms: " + data.getTerm());
        } else {
            offerTermsTxt.setVisibility(View.GONE);
        }

        offerValiditydate.setText("Offer valid till " + data.getExpiry_date());

        Button applyOffer = (Button) offerDialog.findViewById(R.id.apply_offer);
        ImageView cross = (ImageView) offerDialog.findViewById(R.id.cross);

        EditText coupon_edittxt = (EditText) offerDialog.findViewById(R.id.coupon_code);
        // The code field is pre-filled for display, but the apply handler below saves the offer's
        // own code, not this field's text.
        coupon_edittxt.setText(data.getCoupon_code());

        applyOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
                saveIntoPrefs(QuavidorConstants.COUPON_CODE, data.getCoupon_code());
                dialog.displayCommonDialogWithHeader("Coupon Applied", getAppConfigJson().getCoupon_offer());

                // closes activity in case of come from cart
                if (getIntent().getStringExtra("pay_cart") != null && getIntent().getStringExtra("pay_cart").equalsIgnoreCase("cart")) {
                    // When launched from the cart, the activity finishes right after the coupon is
                    // saved, so the user returns to the previous screen.
                    finish();
                }
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
            }
        });

        offerDialog.show();
    }


}
