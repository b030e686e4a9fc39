/*
 * Shows one payment step, passed in the "url" extra, in a WebView and returns its outcome to
 * PaymentActivity. The loading dialog closes once progress reaches 85. Intercepted http, https and
 * file URLs are loaded in this same WebView and then checked. Fail or success URLs finish after a
 * one-second delay, and four fixed root URLs finish as "fail". The back arrow and the system back
 * key both open a confirmation dialog, and YES finishes with RESULT_CANCELED.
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

public class PaymentProcessActivity extends BaseActivity {
	private PaymentProcessActivity ctx = this;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment_process);
		setDrawerAndToolbar("Payment");

		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setVisibility(View.VISIBLE);

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the back arrow through onBackPressed, so it gets the same confirmation
				// dialog as the system back key.
				onBackPressed();
			}
		});


		RelativeLayout cartLyt = (RelativeLayout) findViewById(R.id.cart_layout);
        RelativeLayout notificationLyt = (RelativeLayout) findViewById(R.id.notification_layout);
        LinearLayout searchLyt = (LinearLayout) findViewById(R.id.global_search);
        LinearLayout mDrawerBtn = (LinearLayout) findViewById(R.id.drawerButton);
        cartLyt.setVisibility(View.GONE);
        searchLyt.setVisibility(View.GONE);
        mDrawerBtn.setVisibility(View.GONE);
        notificationLyt.setVisibility(View.GONE);

		QuavidorConstants.ACTIVITIES.add(ctx);
		// A final local, so the Chrome client can dismiss it. No other code refers to this dialog.
		final ProgressDialog alertDialog = QuavidorDialogs.showLoading(ctx);

		webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Dismisses the loading dialog at 85 percent progress, provided it still exists
				// and is showing.
				if (progress >= 85)
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
			}
		});

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				AlertDialog dialog = builder.create();
				error.getPrimaryError();
				
				// Same SSL prompt as in PaymentActivity. The message comes from the app config, OK
				// lets the load proceed and Cancel stops it.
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
				// Unlike PaymentActivity, a web URL is loaded here by this WebView itself before
				// it is checked. Any other scheme returns true at once and is not loaded.
				if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("file"))
					webview.loadUrl(url);
				else return true;
				
				// Because the load has already started, a fail or success page begins to render
				// while the one-second redirect delay runs.
				if (url.contains(getAppConfigJson().getFail()) || url.contains(getAppConfigJson().getSuccess())) {
					// A new local dialog for each match. The posted Runnable dismisses it before
					// choosing the result.
					final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
					progressDialog.setTitle("Please Wait");
					progressDialog.setMessage("Redirecting back to the app.");
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent();
							// The result is chosen as in PaymentActivity. A URL that matched the
							// config but neither BASE_URL form sets RESULT_OK with no result
							// extra.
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
					// Finishes as "fail" when one of the four root URLs is reached. Any other URL
					// simply stays loaded.
					Intent intent = new Intent();
					intent.putExtra("result", "fail");
					setResult(RESULT_OK, intent);
					finish();
				}
				return true;
			}
		});

		
		String url = getIntent().getStringExtra("url");
		
		openURL(url);
		
	}
	
	private void openURL(String url) {
		// Does not record the URL, because this screen has no guest redirect that needs the
		// previous value.
		webview.loadUrl(url);
        webview.requestFocus();
    }

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so the back action closes the screen only through
		// YES. A new dialog is built on every press.
		final Dialog dialog = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        if (!dialog.isShowing()) {
            TextView text_exit = (TextView) dialog.findViewById(R.id.text_exit);
            TextView header_text = (TextView) dialog.findViewById(R.id.dialog_header);
            ImageView header_cross = (ImageView) dialog.findViewById(R.id.dialog_header_cross);
            header_text.setVisibility(View.VISIBLE);
            // The warning text comes from the app config, and the header is made visible with the
            // text "Warning".
            text_exit.setText(getAppConfigJson().getCancel_transaction_popup());
            header_text.setText("Warning");
            Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes_exit);
            btn_yes.setText("YES");
            Button btn_no = (Button) dialog.findViewById(R.id.btn_no_exit);
            btn_no.setText("NO");

            
            // The cross and NO only close the dialog, so the user stays on the payment page.
            header_cross.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            btn_yes.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // PaymentActivity's onActivityResult turns this RESULT_CANCELED into its own
                    // RESULT_CANCELED for its caller.
                    dialog.dismiss();
                    Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					finish();
                }
            });

            btn_no.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });
            
            dialog.show();
        }
        
	}

	/**
	 * Same custom SSL prompt as PaymentActivity's. OK calls proceed without closing the dialog,
	 * while the cross and CANCEL cancel the handler and close it.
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
