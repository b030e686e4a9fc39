/*
 * Shows one of the app's info pages (about, terms, FAQ, privacy, contact) in a WebView whose
 * address comes from the launching intent's url extra. onCreate picks the toolbar title from that
 * address, hides the cart, notification and search bars, and opens a loading dialog that the
 * WebChromeClient closes once progress reaches 85. Web and file links stay inside the WebView, and
 * other schemes are handed to outside apps. The page loads only when a connection is detected;
 * otherwise the loading dialog is closed and an internet-failure dialog is shown.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

/**
 * The Class AboutUsActivity.
 */
public class AboutUsActivity extends BaseActivity {

    private AboutUsActivity ctx = this;

    private WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        // The title comes from the first of these substrings found in the url extra, checked in
        // this order; if none matches, no title is set here. The extra must be present, because
        // contains is called on it directly.
        if (getIntent().getStringExtra("url").contains("about_us"))
            setDrawerAndToolbarTitle("About Us");
        else if (getIntent().getStringExtra("url").contains("terms_of_service"))
            setDrawerAndToolbarTitle("Terms of Service");
        else if (getIntent().getStringExtra("url").contains("faq"))
            setDrawerAndToolbarTitle("FAQ");
        else if (getIntent().getStringExtra("url").contains("privacy_policy"))
            setDrawerAndToolbarTitle("Privacy Policy");
        else if (getIntent().getStringExtra("url").contains("contact_us"))
            setDrawerAndToolbarTitle("Contact Us");


        // hide cart, notification and search layouts on this activity
        RelativeLayout rlPlayPause = (RelativeLayout) findViewById(R.id.cart_layout);
        RelativeLayout notification = (RelativeLayout) findViewById(R.id.notification_layout);
        LinearLayout globalSearchLayout = (LinearLayout) findViewById(R.id.global_search);
        rlPlayPause.setVisibility(View.GONE);
        globalSearchLayout.setVisibility(View.GONE);
        notification.setVisibility(View.GONE);

        QuavidorConstants.ACTIVITIES.add(ctx);

        webview = (WebView) findViewById(R.id.webview_about);

        // Final so that both the progress callback and the offline branch below can close the same
        // dialog, which is open before any load starts.
        final ProgressDialog alertDialog = QuavidorDialogs.showLoading(ctx);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The dialog closes at 85 percent, before the load fully completes; the null and
                // isShowing checks make every later progress call that also passes 85 do nothing.
                if (progress >= 85) {
                    if (!(alertDialog == null) && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true for every url means the WebView never navigates on its own: web
                // and file links are loaded into this view explicitly, and any other scheme, such
                // as mailto or tel, goes to an ACTION_VIEW intent.
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https") || url.toLowerCase().startsWith("file")) {
                    view.loadUrl(url);
                } else {
                    // other schemes are handed to an external app
                    try {
                        Uri webpage = Uri.parse(url);
                        Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(myIntent);

                    } catch (Exception e) {
                        Log.d("JSLogs", "Webview Error:" + e.getMessage());
                    }

                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }
        });

        // Connection detector
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // Alert Dialog Manager
        QuavidorDialogs dialog = new QuavidorDialogs(ctx);

        // checking internet connection and loading URL
        if (cd.isConnectingToInternet()) {
            openURL(getIntent().getStringExtra("url"));
        } else {
            if (!(alertDialog == null) && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }

    }

    // opening URL in the webview
    private void openURL(String str) {
        webview.loadUrl(str);
        webview.requestFocus();
    }

}
