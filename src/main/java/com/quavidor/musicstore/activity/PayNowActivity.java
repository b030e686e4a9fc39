/*
 * Shows the checkout summary for a cart passed in by intent extras, lets the user apply or remove
 * a coupon and confirm a state of residence, and then starts payment. Totals arrive as float
 * extras, and setValues renders them and writes the displayed grand total back into grand_total.
 * getPaymentDetails later sends that grand_total to the server alongside original_total and
 * coupon_status. Coupon, state and payment calls go through RestClient with Retrofit callbacks
 * that update the views when they complete. A created order goes to PaymentActivity for a result;
 * on success the cart is emptied, the cart screen is closed, the payment log is sent to analytics
 * and the user moves to DownloadManagerActivity.
 */
package com.quavidor.musicstore.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.LocationAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.ApplyCouponPojo;
import com.quavidor.musicstore.pojo.GetSatePojo;
import com.quavidor.musicstore.pojo.GetpaymentlogPojo;
import com.quavidor.musicstore.pojo.PaymentPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayNowActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Activity reference used as the Context for dialogs and calls inside anonymous listeners and
     * callbacks, where this would mean the listener.
     */
    private PayNowActivity ctx = this;
    private QuavidorDialogs dialog;
    private TextView grandTotal, albumAmount, albumTotal, songAmount, songTotal, song_discountAmount,
            song_discountPercent, error_message, couponcode_song, getcouponcode, got_a_coupon, residentLocationText, changeLocation;
    private LinearLayout songLL, albumLL, pay_now, songDiscountLL, residence_location;
    /**
     * songs_total and albums_total are cart subtotals from the intent. grand_total is the amount
     * currently shown and sent for payment, and setValues overwrites it. original_total keeps the
     * pre-coupon total so that clearing a coupon or having one rejected can restore it.
     */
    private float songs_total, albums_total, grand_total, original_total;
    /**
     * 0 means no coupon has been accepted and 1 means the server accepted one. It gates the pay
     * flow and the proceed image, and it is sent with the payment request.
     */
    private int coupon_status = 0;
    private EditText couponCodeEdit;
    private ImageView couponCodeClear, couponCodeRemove, locationSelect;
    private TextView couponCodeDone;
    private LinearLayout offers_cart_layout, songs_total_layout, song_amount_layout, locationSelectLL;
    private ProgressDialog d;
    private Map<String, String> articleParams;
    /**
     * Per-type content lists that getPaymentLog builds and joins into content_mapping for the
     * analytics events; they start empty and only getPaymentLog appends to them. order_no holds
     * the order id returned by getPaymentDetails and is read by getPaymentLog.
     */
    private String songmp3_mapping = "", album_mapping = "", albumhd_mapping = "", songhd_mapping = "", content_mapping = "", order_no;
    /**
     * Server-supplied coupon type, where "-1" means none. Type "0" keeps the song total
     * undiscounted in setValues and, when the total is zero, switches the pay button image.
     */
    private String coupon_type = "-1";
    /**
     * Request code that PaymentActivity's result must carry for onActivityResult to act on it.
     */
    private static final int PAYMENT_STATUS = 100;
    private ConnectionDetector cd;
    /**
     * residance is the fallback location text "state, country." built from app config; it stays
     * empty unless both parts are present. locationName_str is the state read from the location
     * label when pay is tapped.
     */
    private String residance = "", locationName_str = "";
    private AppConfigDataPojo appConfigData;
    private RecyclerView mRecyclerView;
    private ArrayList<String> locationArr;
    private LocationAdapter adapter;
    private Dialog location_dialog;
    /**
     * Last state response from getStateData. Its data status flag acts as the
     * residence-confirmation tick, and while it is null the tick and the pay button do nothing.
     */
    private GetSatePojo getStatePojo;

    /**
     * Finds the views and wires the listeners, loads totals from the intent and renders them once
     * with no discount. For a logged-in user it also shows the residence section and requests the
     * saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paynow);
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        appConfigData = getAppConfigJson();
        if (appConfigData.getState_name() != null && appConfigData.getCountry_name() != null) {
            residance = appConfigData.getState_name() + ", " + appConfigData.getCountry_name() + ".";
        }
        couponCodeEdit = (EditText) findViewById(R.id.couponCodeEdit);
        couponCodeClear = (ImageView) findViewById(R.id.couponCodeClear);
        couponCodeRemove = (ImageView) findViewById(R.id.couponCodeRemove);
        couponCodeDone = (TextView) findViewById(R.id.couponCodeDone);
        error_message = (TextView) findViewById(R.id.no_result_found);
        offers_cart_layout = (LinearLayout) findViewById(R.id.offers_cart_layout);
        songs_total_layout = (LinearLayout) findViewById(R.id.songs_total_layout);
        song_amount_layout = (LinearLayout) findViewById(R.id.song_amount_layout);
        ImageView back = (ImageView) findViewById(R.id.paynow_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
        songAmount = (TextView) findViewById(R.id.couponCode_songAmount);
        couponcode_song = (TextView) findViewById(R.id.couponcode_song);
        song_discountAmount = (TextView) findViewById(R.id.song_discountAmount);
        song_discountPercent = (TextView) findViewById(R.id.song_discountPercent);
        songTotal = (TextView) findViewById(R.id.couponCode_songTotal);
        albumAmount = (TextView) findViewById(R.id.couponCode_albumAmount);
        albumTotal = (TextView) findViewById(R.id.couponCode_albumTotal);
        grandTotal = (TextView) findViewById(R.id.couponCode_grandTotal);
        getcouponcode = (TextView) findViewById(R.id.getcouponCode);
        // The offers link appears only when the app config country code is IN (any case) and the
        // offer count is positive.
        if (getAppConfigJson().getCountry_code() != null && getAppConfigJson().getCountry_code().equalsIgnoreCase("IN") && QuavidorConstants.AVAIL_OFFERS > 0) {
            getcouponcode.setVisibility(View.VISIBLE);
        } else {
            getcouponcode.setVisibility(View.GONE);
        }
        got_a_coupon = (TextView) findViewById(R.id.got_a_coupon);
        songLL = (LinearLayout) findViewById(R.id.paynowSongLL);
        albumLL = (LinearLayout) findViewById(R.id.paynowAlbumLL);
        pay_now = (LinearLayout) findViewById(R.id.pay_now);
        songDiscountLL = (LinearLayout) findViewById(R.id.couponcode_songLL);
        locationSelect = (ImageView) findViewById(R.id.locationSelect);
        locationSelectLL = (LinearLayout) findViewById(R.id.locationSelectLL);
        changeLocation = (TextView) findViewById(R.id.changeLocation);
        residentLocationText = findViewById(R.id.residentLocationText);
        residence_location = findViewById(R.id.residence_location);
        // grand_total and original_total both read the same grand_total extra; a missing extra
        // defaults to 0.
        this.songs_total = getIntent().getFloatExtra("songs_total", 0);
        this.albums_total = getIntent().getFloatExtra("albums_total", 0);
        this.grand_total = getIntent().getFloatExtra("grand_total", 0);
        this.original_total = getIntent().getFloatExtra("grand_total", 0);
        final String currency = getIntent().getStringExtra("currency");
        // The first render uses discount 0 and coupon_type "-1", so the song total equals
        // songs_total.
        setValues(songs_total, albums_total, grand_total, 0, currency);

        // A non-empty session id marks a logged-in user; only then is the residence section shown
        // and filled by getStateData.
        if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
            residence_location.setVisibility(View.VISIBLE);
            getStateData();
            locationSelectLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the confirmation flag on the cached state response and swaps the tick
                    // or untick image to match it.
                    if(getStatePojo != null){
                        if(getStatePojo.getData().isStatus()){
                            locationSelect.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.untick));
                            getStatePojo.getData().setStatus(false);
                        }else{
                            locationSelect.setImageDrawable(ContextCompat.getDrawable(ctx, R.mipmap.tick));
                            getStatePojo.getData().setStatus(true);
                        }
                    }
                }
            });
        }
        articleParams = new HashMap<String, String>();

        getcouponcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent availOffers = new Intent(PayNowActivity.this, AvailOffersActivity.class);
                availOffers.putExtra("pay_cart", "cart");
                startActivity(availOffers);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });

        // For logged-in users, payment needs a confirmed state and either no typed coupon or an
        // accepted one; other users are sent to login.
        pay_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
                    // The location text has the form "<label>: <state>"
                    String[] locationArray = residentLocationText.getText().toString().split(": ");
                    // If the label has no ": " separator, the value stored earlier in
                    // locationName_str is kept, which is empty at first.
                    if(locationArray != null && locationArray.length > 1){
                        locationName_str = locationArray[1];
                    }
                    // Without a state response the tap does nothing; with an unticked confirmation
                    // the state-of-residence dialog is shown instead.
                    if(getStatePojo != null){
                        if(getStatePojo.getData().isStatus()){
                            // Text that was typed but never accepted (coupon_status 0) blocks
                            // payment with the wrong-coupon message; an empty box or an accepted
                            // coupon goes on to create the order.
                            if (coupon_status == 0 && !couponCodeEdit.getText().toString().equals("")) {
                                dialog.displayCommonDialog(getAppConfigJson().getWrong_coupon());
                            } else {
                                getPaymentDetails();
                            }
                        }else{
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.STATE_OF_RESIDENCE, getAppConfigJson().getState_of_residence());
                        }
                    }
                } else {
                    // Opens login marked as coming from the cart, and closes this screen.
                    Intent loginIntent = new Intent(ctx, LoginActivity.class);
                    loginIntent.putExtra("from", "cart");
                    startActivity(loginIntent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            }
        });

        couponCodeEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                error_message.setVisibility(View.GONE);
                // The clear icon is shown while the box holds any text; the length check is what
                // decides this.
                if (!couponCodeEdit.getText().equals("") && couponCodeEdit.getText().length() > 0) {
                    couponCodeClear.setVisibility(View.VISIBLE);
                } else {
                    couponCodeClear.setVisibility(View.GONE);
                }

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Strips spaces as they are typed or pasted. setText re-enters this watcher, but
                // the second pass finds no spaces and stops. The caret is then moved to the end,
                // so "AB C" becomes "ABC" with the caret at 3.
                String newText = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(newText)) {
                    couponCodeEdit.setText(newText);
                    couponCodeEdit.setSelection(newText.length());
                    if (newText.length() == 0) {
                        couponCodeClear.setVisibility(View.GONE);
                    }
                }

            }

        });

        // The remove icon reuses the clear handler so both reset paths behave the same way.
        couponCodeRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponCodeClear.performClick();
            }
        });

        // Returns to the no-coupon state. It re-enables input and erases the stored code so
        // onResume will not apply it again, then re-renders with original_total and discount 0.
        couponCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songDiscountLL.setVisibility(View.GONE);
                couponCodeEdit.setEnabled(true);
                couponCodeDone.setEnabled(true);
                couponCodeEdit.setText("");
                coupon_status = 0;
                saveIntoPrefs(QuavidorConstants.COUPON_CODE, "");
                couponCodeDone.setText("Apply");
                couponCodeClear.setVisibility(View.GONE);
                error_message.setVisibility(View.GONE);
                got_a_coupon.setVisibility(View.VISIBLE);
                getcouponcode.setText(getResources().getString(R.string.view_offers));
                setValues(songs_total, albums_total, original_total, 0, currency);
            }
        });

        couponCodeDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shows an inline prompt instead of calling the server.
                if (!couponCodeEdit.getText().equals("") && couponCodeEdit.getText().length() > 0) {
                    hideSoftKeyboard();
                    error_message.setVisibility(View.GONE);
                    applyCoupon(couponCodeEdit.getText().toString());

                } else {
                    error_message.setText("Please enter coupon code.");
                    error_message.setVisibility(View.VISIBLE);
                }
            }
        });

        changeLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationDialog(ctx);
            }
        });

    }

    /**
     * Builds a new full-screen translucent dialog on each call, listing the state names from app
     * config. If there are no names, no adapter is set and the list stays empty. This activity's
     * onClick dismisses location_dialog, so the dialog must have been created here first.
     */
    public void showLocationDialog(Context ctx) {

        location_dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        location_dialog.setContentView(R.layout.select_location_dialog);
        mRecyclerView = (RecyclerView) location_dialog.findViewById(R.id.change_location_recycler);
        ImageView cancel = (ImageView) location_dialog.findViewById(R.id.close_dialog);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                location_dialog.dismiss();
            }
        });
        locationArr = new ArrayList<String>();
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ctx);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        locationArr = appConfigData.getIndian_states().getState_name();
        if (locationArr != null && locationArr.size() > 0) {
            adapter = new LocationAdapter(ctx, locationArr, "PayNow");
            mRecyclerView.setAdapter(adapter);
        }
        // Pan mode keeps the focused view visible above the keyboard without resizing the dialog.
        location_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        location_dialog.show();
    }

    /**
     * Validates a coupon with the server and renders the result. The loading dialog held in field
     * d is reused while it is showing, so repeated calls do not open a second spinner; both
     * callbacks dismiss it.
     */
    private void applyCoupon(final String coupon_code) {

        if (cd.isConnectingToInternet()) {
            if (d == null || !d.isShowing()) {
                d = QuavidorDialogs.showLoading(ctx);
                d.setCanceledOnTouchOutside(false);
            }

            RestClient.get().applyCoupon(getFromPrefs("session_id"), coupon_code, getFromPrefs("imei"), getFromPrefs("id"), getAppConfigJson().getCountry_code(), new Callback<ApplyCouponPojo>() {

                @Override
                public void success(ApplyCouponPojo applyCouponPojo, Response response) {

                    if (applyCouponPojo != null) {
                        // On acceptance, marks the coupon applied and saves the code for onResume,
                        // then locks the input. It renders the server's net payment, discount and
                        // currency, and the net payment becomes grand_total inside setValues.
                        if (applyCouponPojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            coupon_status = 1;
                            saveIntoPrefs(QuavidorConstants.COUPON_CODE, coupon_code);
                            couponCodeDone.setText("Applied");
                            getcouponcode.setText(getResources().getString(R.string.change_coupon_code));
                            couponCodeDone.setEnabled(false);
                            couponCodeEdit.setEnabled(false);
                            coupon_type = applyCouponPojo.getData().getCoupon_type();
                            songDiscountLL.setVisibility(View.VISIBLE);
                            setValues(songs_total, albums_total, applyCouponPojo.getData().getNetpayment(), applyCouponPojo.getData().getDiscount(), applyCouponPojo.getData().getCurrency());
                            couponcode_song.setText(applyCouponPojo.getData().getCoupon());
                            error_message.setVisibility(View.GONE);
                            got_a_coupon.setVisibility(View.GONE);
                        } else {
                            // On rejection, shows the server error, resets the coupon type and
                            // status, and restores the original totals in the intent's currency.
                            error_message.setText(applyCouponPojo.getError());
                            error_message.setVisibility(View.VISIBLE);
                            got_a_coupon.setVisibility(View.GONE);
                            songDiscountLL.setVisibility(View.GONE);
                            couponCodeDone.setText("Apply");
                            coupon_type = "-1";
                            coupon_status = 0;
                            getcouponcode.setText(getResources().getString(R.string.change_coupon_code));
                            couponCodeDone.setEnabled(true);
                            couponCodeEdit.setEnabled(true);
                            setValues(songs_total, albums_total, original_total, 0, getIntent().getStringExtra("currency"));
                        }

                    } else {
                        // A null body is treated as a server error and the current display is left
                        // as it is.
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (d != null && d.isShowing()) {
                        d.dismiss();
                    }
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });

        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");

        }

    }

    /**
     * Creates the order on the server, sending the pre-coupon total, the current grand_total,
     * coupon_status and the typed code; the second argument is always empty. It uses its own local
     * loading dialog rather than the field d.
     */
    private void getPaymentDetails() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);

            RestClient.get().getPaymentDetails(getFromPrefs("session_id"), "", getFromPrefs("imei"), getFromPrefs("id"), original_total, grand_total, coupon_status, couponCodeEdit.getText().toString(), getAppConfigJson().getCountry_code(), new Callback<PaymentPojo>() {
                @Override
                public void success(PaymentPojo payment, Response response) {

                    if (payment != null) {
                        if (payment.getStatus()) {
                            checkCommonURL(response.getUrl());
                            // The order id becomes order_no, which setStateData uses now and
                            // getPaymentLog uses after payment.
                            order_no = String.valueOf(payment.getData().getOrder_id());
                            if (order_no != null && !order_no.isEmpty()) {
                                // Records the chosen state against this order in a separate
                                // request that does not hold up the payment screen.
                                setStateData(locationName_str, order_no);
                            }
                            // Stops any playing or paused track before leaving for the payment
                            // screen.
                            if (QuavidorConstants.IS_PLAYING || QuavidorConstants.IS_PAUSED) {
                                stopPlayer();
                            }
                            Intent payIntent = new Intent(PayNowActivity.this, PaymentActivity.class);
                            payIntent.putExtra(("coupon_status"), coupon_status);
                            payIntent.putExtra(("coupon_code"), couponCodeEdit.getText().toString());
                            payIntent.putExtra(("grand_total"), grand_total);
                            payIntent.putExtra(("coupon_type"), coupon_type);
                            payIntent.putExtra(("order_id"), payment.getData().getOrder_id());
                            // The result returns to onActivityResult under PAYMENT_STATUS.
                            startActivityForResult(payIntent, PAYMENT_STATUS);
                            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

                        } else {
                            dialog.displayCommonDialog(payment.getError());
                        }

                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    d.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    d.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });

        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");

        }
    }

    /**
     * Renders subtotals, discount and grand total, and stores the given grand total in the field
     * so payment uses the amount shown. Row visibility and song figures come from the songs_total
     * and albums_total fields; albumsAmount only supplies the album text. With "Rs." amounts are
     * rounded to whole numbers after the app's rupee string, otherwise they show two decimals.
     * Example: songs_total 99.5 and discount 20 give 100 and 80 in rupees, or 99.50 and 79.50
     * otherwise.
     */
    private void setValues(float songsAmount, float albumsAmount, float grand_total, float discount, String currencyType) {
        // The percentage is taken against the songs_total field, so a discount of 20 on 80 formats
        // as "25". The label is filled in below and then hidden.
        float percent = ((discount / songs_total) * 100);
        String result = String.format("%2.0f", percent);

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        if (currencyType != null && currencyType.equals("Rs.")) {
            String Rs = getResources().getString(R.string.Rs);
            song_discountAmount.setText("-" + Rs + " " + Math.round(discount));

            if (songs_total > 0) {
                songLL.setVisibility(View.VISIBLE);
                songAmount.setText(Rs + " " + Math.round(songs_total));

                // Coupon type "0" leaves the song total at full price; every other type subtracts
                // the discount.
                if (!coupon_type.equals("0")) {
                    songTotal.setText(Rs + " " + Math.round(songs_total - discount));
                } else {
                    songTotal.setText(Rs + " " + Math.round(songs_total));
                }
            } else {
                songLL.setVisibility(View.GONE);
            }

            if (albums_total > 0) {
                albumLL.setVisibility(View.VISIBLE);
                albumAmount.setText(Rs + " " + Math.round(albumsAmount));
                albumTotal.setText(Rs + " " + Math.round(albumsAmount));
            } else {
                albumLL.setVisibility(View.GONE);
            }
            this.grand_total = grand_total;
            grandTotal.setText(Rs + " " + Math.round(grand_total));
        } else {
            song_discountAmount.setText("-" + currencyType + " " + discount);

            if (songs_total > 0) {
                songLL.setVisibility(View.VISIBLE);
                songAmount.setText(currencyType + " " + (String.format("%.2f", songs_total)));
                if (!coupon_type.equals("0")) {
                    songTotal.setText(currencyType + " " + (String.format("%.2f", songs_total - discount)));
                } else {
                    songTotal.setText(currencyType + " " + (String.format("%.2f", songs_total)));
                }
            } else {
                songLL.setVisibility(View.GONE);
            }

            if (albums_total > 0) {
                albumLL.setVisibility(View.VISIBLE);
                albumAmount.setText(currencyType + " " + (String.format("%.2f", albumsAmount)));
                albumTotal.setText(currencyType + " " + (String.format("%.2f", albumsAmount)));
            } else {
                albumLL.setVisibility(View.GONE);
            }
            this.grand_total = grand_total;
            grandTotal.setText(currencyType + " " + (String.format("%.2f", grand_total)));
        }

        // The proceed image is used only for an applied type-"0" coupon that brings the total to
        // 0; every other case shows the pay-now image.
        if (this.grand_total == 0 && coupon_type.equals("0") && coupon_status == 1) {
            pay_now.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.proceed));
        } else {
            pay_now.setBackground(ContextCompat.getDrawable(ctx, R.mipmap.paynow));
        }
        // While a coupon is applied the song section is forced visible. For type "0" with a zero
        // song amount, its amount and total rows are hidden.
        if (coupon_status == 1) {
            songLL.setVisibility(View.VISIBLE);
            if (songsAmount == 0 || songsAmount == 0) {
                if (coupon_type.equals("0")) {
                    songs_total_layout.setVisibility(View.GONE);
                    song_amount_layout.setVisibility(View.GONE);
                }

            }
        }
        song_discountPercent.setText(result + "%  Discount");
        song_discountPercent.setVisibility(View.GONE);
    }

    /**
     * Handles only RESULT_OK from the payment request. A "success" result finalises the order, and
     * any other value shows the payment-failed dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_STATUS && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            if (result.equals("success")) {
                emptyCart();
                // Finds the cart screen in the shared ACTIVITIES list by matching its toString
                // against the package name plus ".CartActivity", then finishes it and removes it.
                // The break stops after the first match, so index shifts caused by the removal do
                // not affect the loop.
                for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
                    if ((QuavidorConstants.ACTIVITIES.get(i) != null) && (QuavidorConstants.ACTIVITIES.get(i).toString().contains(getResources().getString(R.string.package_name) + ".CartActivity"))) {
                        QuavidorConstants.ACTIVITIES.get(i).finish();
                        QuavidorConstants.ACTIVITIES.remove(i);
                        break;
                    }
                }
                getPaymentLog();

            } else {
                dialog.displayCommonDialogWithHeader("Payment Failed", getAppConfigJson().getCommon_payment_failed());
            }
        }

    }

    /**
     * Fetches the logged payment for order_no and reports it to Flurry and AppsFlyer. The move to
     * DownloadManagerActivity and finish() run right after the request is queued, not in the
     * callback, so the user leaves whatever the log result is; the failure callback does nothing.
     */
    private void getPaymentLog() {

        RestClient.get().getpaymentlog(getFromPrefs("session_id"), order_no, new Callback<GetpaymentlogPojo>() {
            @Override
            public void success(GetpaymentlogPojo getpaymentlog, Response response) {

                if (getpaymentlog != null && getpaymentlog.getStatus()) {
                    String order_no = getpaymentlog.getData().getOrder_no();
                    getpaymentlog.getData().getCoupon_id();
                    String paid_price = getpaymentlog.getData().getPaid_price();
                    String order_price = getpaymentlog.getData().getOrder_price();
                    String payment_gateway = getpaymentlog.getData().getPayment_gateway();
                    getpaymentlog.getData().getCurrency();
                    String currency1 = getpaymentlog.getData().getCurrency();
                    String transaction_date = getpaymentlog.getData().getTransaction_date();

                    // Each list appends type-prefixed entries that end in a comma: albums as
                    // "A|id", MP3 songs as "S|id|isrc", HD songs as "H|id|isrc" and HD albums as
                    // "AH|id".
                    if (getpaymentlog.getData().getAlbums() != null && getpaymentlog.getData().getAlbums().size() > 0) {
                        for (int i = 0; i < getpaymentlog.getData().getAlbums().size(); i++) {
                            album_mapping += "A" + "|" + getpaymentlog.getData().getAlbums().get(i).getAlbum_id() + ",";
                        }
                    }
                    if (getpaymentlog.getData().getSong_mp3() != null && getpaymentlog.getData().getSong_mp3().size() > 0) {
                        for (int i = 0; i < getpaymentlog.getData().getSong_mp3().size(); i++) {
                            songmp3_mapping += "S" + "|" + getpaymentlog.getData().getSong_mp3().get(i).getSong_id() + "|" + getpaymentlog.getData().getSong_mp3().get(i).getIsrc() + ",";
                        }
                    }
                    if (getpaymentlog.getData().getSong_hd() != null && getpaymentlog.getData().getSong_hd().size() > 0) {
                        for (int i = 0; i < getpaymentlog.getData().getSong_hd().size(); i++) {
                            songhd_mapping += "H" + "|" + getpaymentlog.getData().getSong_hd().get(i).getSong_id() + "|" + getpaymentlog.getData().getSong_hd().get(i).getIsrc() + ",";
                        }
                    }
                    if (getpaymentlog.getData().getAlbums_hd() != null && getpaymentlog.getData().getAlbums_hd().size() > 0) {
                        for (int i = 0; i < getpaymentlog.getData().getAlbums_hd().size(); i++) {
                            albumhd_mapping += "AH" + "|" + getpaymentlog.getData().getAlbums_hd().get(i).getAlbum_id() + ",";
                        }
                    }

                    // Trailing commas are trimmed, and each non-empty group is added to
                    // content_mapping followed by ";". The order is albums, MP3, HD songs, HD
                    // albums, and the final ";" is cut. Albums 7 and 9 plus MP3 song 3 with ISRC X
                    // give "A|7,A|9;S|3|X".
                    if (album_mapping.length() > 0) {
                        album_mapping = album_mapping.substring(0, album_mapping.length() - 1);
                        content_mapping += album_mapping + ";";
                    }
                    if (songmp3_mapping.length() > 0) {
                        songmp3_mapping = songmp3_mapping.substring(0, songmp3_mapping.length() - 1);
                        content_mapping += songmp3_mapping + ";";
                    }
                    if (songhd_mapping.length() > 0) {
                        songhd_mapping = songhd_mapping.substring(0, songhd_mapping.length() - 1);
                        content_mapping += songhd_mapping + ";";
                    }
                    if (albumhd_mapping.length() > 0) {
                        albumhd_mapping = albumhd_mapping.substring(0, albumhd_mapping.length() - 1);
                        content_mapping += albumhd_mapping + ";";
                    }

                    if (content_mapping.length() > 0) {
                        content_mapping = content_mapping.substring(0, content_mapping.length() - 1);
                    }

                    // The same nine fields go to Flurry as strings and to AppsFlyer as objects.
                    // "country" carries the currency value, and coupon_code is read from the edit
                    // box rather than from the log.
                    articleParams.put("email", getFromPrefs("email"));
                    articleParams.put("order_id", order_no);
                    articleParams.put("transaction_date", transaction_date);
                    articleParams.put("order_price", order_price);
                    articleParams.put("paid_price", paid_price);
                    articleParams.put("country", currency1);
                    articleParams.put("coupon_code", couponCodeEdit.getText().toString());
                    articleParams.put("payment_gateway", payment_gateway);
                    articleParams.put("content_mapping", content_mapping);
                    FlurryAgent.logEvent("transaction_details", articleParams);

                    Map<String, Object> eventValues = new HashMap<>();
                    eventValues.put("email", getFromPrefs("email"));
                    eventValues.put("order_id", order_no);
                    eventValues.put("transaction_date", transaction_date);
                    eventValues.put("order_price", order_price);
                    eventValues.put("paid_price", paid_price);
                    eventValues.put("country", currency1);
                    eventValues.put("coupon_code", couponCodeEdit.getText().toString());
                    eventValues.put("payment_gateway", payment_gateway);
                    eventValues.put("content_mapping", content_mapping);
                    AppsFlyerLib.getInstance().trackEvent(ctx, "transaction_details", eventValues);
                }

            }

            @Override
            public void failure(RetrofitError error) {

            }

        });
        Intent intent = new Intent(ctx, DownloadManagerActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Whenever a stored coupon code exists, it is put back into the box and checked again with the
     * server on each resume, including the first one after onCreate; clearing the coupon removes
     * it from preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getFromPrefs(QuavidorConstants.COUPON_CODE) != null && getFromPrefs(QuavidorConstants.COUPON_CODE).length() > 0) {
            couponCodeEdit.setText("" + getFromPrefs(QuavidorConstants.COUPON_CODE));
            applyCoupon(getFromPrefs(QuavidorConstants.COUPON_CODE));
            couponCodeEdit.setEnabled(false);
            error_message.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user's saved state. The response is cached even when its status is false, which
     * enables the tick and the pay flow. The label shows the server's state when there is one, and
     * residance otherwise; every failure path also falls back to residance.
     */
    private void getStateData() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);
            RestClient.get().getState(getFromPrefs("session_id"), new Callback<GetSatePojo>() {
                @Override
                public void success(GetSatePojo getSatePojo, Response response) {
                    if (getSatePojo != null) {
                        getStatePojo = getSatePojo;
                        if (getSatePojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            if(getSatePojo.getData().getState() != null && !getSatePojo.getData().getState().isEmpty()){
                                residentLocationText.setText(getResources().getString(R.string.location_str) + " " + getSatePojo.getData().getState());
                            }else{
                                residentLocationText.setText(getResources().getString(R.string.location_str) + " " + residance );
                            }
                        } else {
                            dialog.displayCommonDialog(getSatePojo.getError());
                            residentLocationText.setText(getResources().getString(R.string.location_str) + " " + residance );
                        }

                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        residentLocationText.setText(getResources().getString(R.string.location_str) + " " + residance );
                    }
                    d.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    d.dismiss();
                    residentLocationText.setText(getResources().getString(R.string.location_str) + " " + residance );
 
                }
            });

        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            residentLocationText.setText(getResources().getString(R.string.location_str) + " " + residance );
        }
    }

    /**
     * Handles a tap on a view that carries a state name under tag R.string.key. It dismisses
     * location_dialog and writes that name into the location label, where the pay button later
     * reads it.
     */
    @Override
    public void onClick(View v) {
        location_dialog.dismiss();
        String locationName = (String) v.getTag(R.string.key);
        residentLocationText.setText(getResources().getString(R.string.location_str) + " " + locationName );
    }

    /**
     * Sends the chosen state name with the new order id. Success only checks the URL, an error
     * status or a null body shows a dialog, and a network failure is ignored.
     */
    private void setStateData(String locationName, String orderId) {
        if (cd.isConnectingToInternet()) {
            RestClient.get().setState(getFromPrefs("session_id"), locationName, orderId,  new Callback<GetSatePojo>() {
                @Override
                public void success(GetSatePojo getSatePojo, Response response) {
                    if (getSatePojo != null) {
                        if (getSatePojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                        } else {
                            dialog.displayCommonDialog(getSatePojo.getError());
                        }

                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                  
                }
            });

        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");

        }
    }
}
