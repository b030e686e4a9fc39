/*
 * Runs the first payment page in a WebView and returns the outcome to its caller as a "result"
 * extra of "fail" or "success". onCreate joins session, order and coupon data into a
 * pipe-separated string, encodes it and loads the payment URL with it. The Chrome client uses load
 * progress either to dismiss the loading dialog or, for a zero total with coupon type "0", to
 * redirect once to the guest payment page. The WebView client handles each intercepted http, https
 * or file navigation. Fail or success URLs finish after a one-second delay, four fixed root URLs
 * finish as "fail", and any other URL goes to PaymentProcessActivity, whose result
 * onActivityResult passes on.
 */
package com.quavidor.musicstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

public class PaymentActivity extends BaseActivity {
	/**
	 * Holds this activity, so the anonymous listeners and clients below can use it as the Context
	 * and check whether it is finishing.
	 */
	private PaymentActivity ctx = this;
	
	/**
	 * Set by openURL before every load. The progress callback compares it with the guest URL so
	 * that the guest redirect is issued only once.
	 */
	private String loaded_url = "";
	/**
	 * Shared by both WebView callbacks, and replaced with a new dialog when a fail or success URL
	 * is intercepted.
	 */
	private ProgressDialog progressDialog;
	private WebView webview;
	/**
	 * Request code for PaymentProcessActivity. onActivityResult ignores results for any other
	 * code.
	 */
	private final static int PAYMENT_STATUS = 100;
	private String base64EncodResult;
	
	/**
	 * Must be present whenever grand_total is zero, because the progress callback calls equals on
	 * it.
	 */
	private String coupon_type;
	/**
	 * A missing extra defaults to 0.0f, which sends the flow down the free-order path in the
	 * progress callback.
	 */
	private float grand_total;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Example: session "abc", order 12, coupon_status 1 and code "X" give
		// "SRGM_AUTH=abc|order_id=12|coupon_status=1|coupon_code=X". Missing int extras become 0,
		// and a missing coupon_code is concatenated as the text "null".
		String str = "SRGM_AUTH="+getFromPrefs("session_id")+"|"+"order_id="+getIntent().getIntExtra("order_id", 0)+
				"|coupon_status="+getIntent().getIntExtra("coupon_status", 0)+"|coupon_code="+getIntent().getStringExtra("coupon_code");
		base64EncodResult = base64EncodingWithoutUrl(str);
		setDrawerAndToolbar("Payment");

		coupon_type =getIntent().getStringExtra("coupon_type");
		grand_total=getIntent().getFloatExtra("grand_total", 0.0f);

		ImageView backButton = (ImageView) findViewById(R.id.back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Hides the cart, notification, search and drawer controls, which leaves the back arrow as
		// the only toolbar action.
		RelativeLayout cartLyt = (RelativeLayout) findViewById(R.id.cart_layout);
        RelativeLayout notificationLyt = (RelativeLayout) findViewById(R.id.notification_layout);
        LinearLayout searchLyt = (LinearLayout) findViewById(R.id.global_search);
        LinearLayout mDrawerBtn = (LinearLayout) findViewById(R.id.drawerButton);
        cartLyt.setVisibility(View.GONE);
        searchLyt.setVisibility(View.GONE);
        mDrawerBtn.setVisibility(View.GONE);
        notificationLyt.setVisibility(View.GONE);

		QuavidorConstants.ACTIVITIES.add(ctx);
		// Shown before the first load. It is dismissed later by the progress callback or by
		// shouldOverrideUrlLoading.
		progressDialog = QuavidorDialogs.showLoading(ctx);
		
		webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 95 percent or more, a free order with coupon type "0" loads the guest URL
				// unless that URL is already loaded_url. Otherwise the else-if with an empty body
				// ends the chain when the activity is finishing or no dialog is showing. The
				// dialog is dismissed here only when grand_total is non-zero.
				if (progress >= 95) {
					// Free orders without a coupon are sent on to the guest payment page
					if ((grand_total == 0 || grand_total == 0.0)
							&& coupon_type.equals("0")
							&& !loaded_url.equals(QuavidorConstants.PAYMENT_URL + "guest_id=" + getFromPrefs("imei")))
						openURL(QuavidorConstants.PAYMENT_URL + "guest_id=" + getFromPrefs("imei"));
					else if (ctx.isFinishing() || progressDialog == null || !progressDialog.isShowing());
						else if (grand_total != 0 && grand_total != 0.0)
							progressDialog.dismiss();
				}
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				AlertDialog dialog = builder.create();
				error.getPrimaryError();
				// The message comes from the app config. OK calls proceed on the handler so the
				// page keeps loading, and Cancel calls cancel so the load stops.
				String message = getAppConfigJson().getPayment_ssl_alert();
				dialog.setTitle("");
				dialog.setMessage(message);
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int answer) {
						handler.proceed();
					}
				});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",new DialogInterface.OnClickListener() {@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					handler.cancel();
				}});
				dialog.show();
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Every intercepted navigation first closes any loading dialog that is still
				// showing.
				if (!ctx.isFinishing() && progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				
				// The scheme test ignores case. A URL with any other scheme skips every branch and
				// is dropped, because the method still returns true.
				if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("file")) {
					// The match uses substrings from the app config, but the result value below is
					// chosen by testing for BASE_URL + "fail" or BASE_URL + "success". If neither
					// is found, the intent carries no result extra and RESULT_OK is still set.
					if (url.contains(getAppConfigJson().getFail()) || url.contains(getAppConfigJson().getSuccess())) {
						progressDialog = QuavidorDialogs.showLoading(ctx);
						progressDialog.setTitle("Please Wait");
						progressDialog.setMessage("Redirecting back to the app.");
						Handler handler = new Handler();
						// Waits 1000 ms with the "Redirecting" dialog on screen, then dismisses it
						// and finishes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								Intent intent = new Intent();
								if (url.contains(QuavidorConstants.BASE_URL + "fail"))
									intent.putExtra("result", "fail");
								else if (url.contains(QuavidorConstants.BASE_URL + "success")) {
									intent.putExtra("result", "success");
								}
								setResult(RESULT_OK, intent);
								finish();
							}
						}, 1000);
					} else if (url.equals("http://sapi.store.example/") || url.equals("https://api.store.example/") ||
							url.equals("http://www.store.example/") || url.equals("https://www.store.example/")) {
						// Reaching one of these four exact root URLs is reported to the caller as
						// a failure, without any delay.
						Intent intent = new Intent();
						intent.putExtra("result", "fail");
						setResult(RESULT_OK, intent);
						finish();
					} else {
						/* Processing Screen */
						Intent intent = new Intent(ctx, PaymentProcessActivity.class);
						// Any other web URL opens in PaymentProcessActivity, and this WebView
						// stays on its current page.
						intent.putExtra("url", url);
						startActivityForResult(intent, PAYMENT_STATUS);
					}
				}
				// Returning true in every case stops the WebView from loading the URL itself. The
				// only loads here are the ones started through openURL.
				return true;
			}
		});

		// For example: BASE_URL + "payment?country_code=IN&guest_id=<imei pref>&str=<encoded
		// string>". The values are appended without URL escaping.
		String url = QuavidorConstants.BASE_URL + "payment?country_code="+getAppConfigJson().getCountry_code()+"&guest_id=" + getFromPrefs("imei")+"&str="+base64EncodResult;
		
		openURL(url);
	}
	
	
	
	private void openURL(String url) {
        loaded_url = url;
		webview.loadUrl(url);
        webview.requestFocus();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from the process screen forwards its "result" extra, so data must not be
		// null there. Any other result code becomes RESULT_CANCELED.
		if (requestCode == PAYMENT_STATUS) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent();
				intent.putExtra("result", data.getStringExtra("result"));
				setResult(RESULT_OK, intent);
				finish();
			} else {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		}
	}
	
	/**
	 * Builds a custom-layout SSL prompt. The cross and CANCEL both cancel the handler and close
	 * the dialog, while OK calls proceed and leaves the dialog open.
	 */
	public void displayDialog(final SslErrorHandler handler){
        
        final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        TextView text_exit = (TextView) dialog.findViewById(R.id.text_exit);
        TextView header_text = (TextView) dialog.findViewById(R.id.dialog_header);
        header_text.setText("");
        text_exit.setText(getAppConfigJson().getPayment_ssl_alert());
        Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes_exit);
        btn_yes.setText("OK");
        Button btn_no = (Button) dialog.findViewById(R.id.btn_no_exit);
        btn_no.setText("CANCEL");
        
        ImageView imageCross = (ImageView) dialog.findViewById(R.id.dialog_header_cross);
        imageCross.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	handler.cancel();
            	dialog.dismiss();
            }
        });
        
        btn_yes.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View arg0) {
            	handler.proceed();
            }
        });
        
        btn_no.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	handler.cancel();
            	dialog.dismiss();
            }
        });
        
        dialog.show();
    }
	
}
