/*
 * Completes an email login: the email arrives as an intent extra and the user types only the
 * password. The OK button calls doLoginWithEmail, which posts the credentials through RestClient
 * and, on success, logs Flurry and AppsFlyer events and passes the response to
 * navigateToHomeActivity. That method stores the profile and session in prefs, triggers cart,
 * notification and download refreshes, and finishes with RESULT_OK. The forgot-password link calls
 * doForgotPassword, whose success opens emailDialog, and that dialog's resend link calls
 * doForgotPassword again with the same email.
 */
package com.quavidor.musicstore.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.ForgotPasswordPojo;
import com.quavidor.musicstore.pojo.LogInPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class PasswordLoginActivity extends BaseActivity {

	private ConnectionDetector cd;
	private PasswordLoginActivity ctx = this;
	private QuavidorDialogs dialog;
	private String email;
	private Map<String, String> articleParams;
	/**
	 * Defaults to empty so the equals check after login works without the extra; the value
	 * "download" opens DownloadManagerActivity after a successful login.
	 */
	private String notification_key="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_login);
		articleParams = new HashMap<String, String>();
		if (getIntent().getStringExtra("email") != null) {
			email = getIntent().getStringExtra("email");
		}
		if (getIntent().getStringExtra("notification_key") != null) {
			notification_key = getIntent().getStringExtra("notification_key");
		}

		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(getApplicationContext());
		QuavidorConstants.ACTIVITIES.add(ctx);
		((ImageView) findViewById(R.id.password_login_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();

				// 0 equals RESULT_CANCELED, so the back arrow and the system back key report the
				// same result to the caller.
				setResult(0, intent);
				finish();
			}
		});

		((TextView) findViewById(R.id.forgotPassword)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty email gets a prompt, and a non-empty one must pass isValidEmail before
				// any request is sent.
				if (email.equals("")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.FORGOT_PASSWORD, getAppConfigJson().getForgotpassword1());
				} else {
					if (isValidEmail(email)) {
						doForgotPassword(email);
					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.FORGOT_PASSWORD, getAppConfigJson().getValid_email());
					}
				}
			}
		});

		final EditText login_password = (EditText) findViewById(R.id.login_password);
		((LinearLayout) findViewById(R.id.password_login_ok)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String password = login_password.getText().toString();
				// Only an empty password is rejected locally; everything else is left to the
				// server.
				if (password.equals("")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getBlank_password());
				} else {
					// The login source is stored before the request, so it remains set even if the
					// login fails.
					saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "normal");
					hideSoftKeyboard();
					doLoginWithEmail(email, password);

				}
			}
		});

	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void doLoginWithEmail(final String email, final String password) {
		// Without a connection no request is made and only the internet failure dialog is shown.
		if (cd.isConnectingToInternet()) {
			final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
			d.setCanceledOnTouchOutside(false);
			// The spinner is dismissed after every success branch. On failure it is dismissed and
			// a server error message is shown.
			RestClient.get().postLoginEmail(getFromPrefs("imei"), email, password, "signin", new Callback<LogInPojo>() {
				@Override
				public void success(LogInPojo pojo, Response response) {
					if (pojo != null) {
						if (pojo.getStatus()) {
							// articleParams is a field, so repeated attempts overwrite the same
							// keys instead of adding new ones.
							articleParams.put("sign_in_email", email);
							articleParams.put("User_Device", "Android");
							articleParams.put("User_IP", getFromPrefs("IP"));
							articleParams.put("User_Country", getFromPrefs("COUNTRY"));
							articleParams.put("User_State", getFromPrefs("STATE"));
							articleParams.put("User_City", getFromPrefs("CITY_USER"));
							FlurryAgent.logEvent("sign_in_source", articleParams);
							Map<String, Object> eventValues = new HashMap<String, Object>();
							eventValues.put("sign_in_email", email);
							eventValues.put("User_IP", getFromPrefs("IP"));
							eventValues.put("User_Country", getFromPrefs("COUNTRY"));
							eventValues.put("User_State", getFromPrefs("STATE"));
							eventValues.put("User_City", getFromPrefs("CITY_USER"));
							AppsFlyerLib.getInstance().trackEvent(ctx, "Login", eventValues);
							// The response URL goes to checkCommonURL before navigation, which may
							// finish the activity.
							checkCommonURL(response.getUrl());
							navigateToHomeActivity(pojo);
						} else {
							dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, pojo.getError());
						}
					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
					}
					// Runs after navigateToHomeActivity, which may already have called finish, so
					// the spinner is dismissed on every success path.
					d.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					d.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
				}
			});
		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
		}
	}

	private void navigateToHomeActivity(LogInPojo pojo) {
		// A true status is not enough: without both an id and a session_id the login is treated as
		// failed and LOGIN_ERROR is shown.
		if (pojo.getData().getListener().getId() != null && pojo.getData().getListener().getSession_id() != null) {
			saveIntoPrefs("email", pojo.getData().getListener().getEmail());
			saveIntoPrefs("name", pojo.getData().getListener().getTitle());
			saveIntoPrefs("mobile", pojo.getData().getListener().getMobile());
			saveIntoPrefs("session_id", pojo.getData().getListener().getSession_id());
			saveIntoPrefs("id", pojo.getData().getListener().getId());
			saveIntoPrefs("cart", pojo.getData().getCart());
			saveIntoPrefs("download", pojo.getData().getDownload());
			saveIntoPrefs("userimage", pojo.getData().getListener().getImage());
			// These refreshes run after the new session and profile are written, so they read the
			// fresh values from prefs.
			getCartDataFirstTime();
			getNotificationsSize();
			getNumberofDownload();
			getDownloadedCount();
			// The device is registered only when a non-empty imei is stored and a session_id is
			// now present.
			if (getFromPrefs("imei") != null && getFromPrefs("imei").length() > 0) {
				if (getFromPrefs("session_id") != null) {
					sendRegistrationId(getFromPrefs("deviceId"), getFromPrefs("imei"));
				}
			}
			saveIntoPrefs("refreshNeeded", "yes");
			// The download manager is started before finish, so it opens on top of whatever screen
			// the caller returns to.
			if(notification_key.equals("download")) startActivity(new Intent(ctx, DownloadManagerActivity.class));
			// The result is set before finish so the caller receives RESULT_OK.
			setResult(RESULT_OK, new Intent());
			finish();
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, QuavidorConstants.LOGIN_ERROR);
		}
	}

	private void doForgotPassword(final String email) {
		if (cd.isConnectingToInternet()) {
			final ProgressDialog d = QuavidorDialogs.showLoading(this);
			d.setCanceledOnTouchOutside(false);
			RestClient.get().postForgotPassword(getFromPrefs("imei"), email, "verifyemail", new Callback<ForgotPasswordPojo>() {
				@Override
				public void success(ForgotPasswordPojo resetPasswordPojo, Response response) {
					if (resetPasswordPojo != null) {
						if (resetPasswordPojo.getStatus()) {
							checkCommonURL(response.getUrl());
							// The confirmation dialog appears only when the server sends a
							// non-empty message; otherwise the spinner just closes.
							if (resetPasswordPojo.getData().getMsg() != null && !resetPasswordPojo.getData().getMsg().isEmpty()) {
								emailDialog(resetPasswordPojo.getData().getMsg());
							}
						} else {
							dialog.displayCommonDialogWithHeader(QuavidorConstants.FORGOT_PASSWORD, resetPasswordPojo.getError());
						}
					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.FORGOT_PASSWORD, getAppConfigJson().getServer_error());
					}
					d.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {
					d.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.FORGOT_PASSWORD, getAppConfigJson().getServer_error());
				}
			});

		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
		}
	}

	private void emailDialog(String msgText) {
		// A new translucent, title-less dialog is built on every call, including each resend.
		final Dialog d = new Dialog(ctx, android.R.style.Theme_Translucent_NoTitleBar);
		d.setContentView(R.layout.email_dialog_small);
		if (!d.isShowing()) {			
			TextView textExit = (TextView) d.findViewById(R.id.text_exit);
			TextView dialogHeader = (TextView)d.findViewById(R.id.dialog_header);
			dialogHeader.setVisibility(View.VISIBLE);		
			textExit.setText(msgText);
			dialogHeader.setText("Email Sent");
			
			Button btnOk = (Button)d.findViewById(R.id.btn_yes_exit);
			btnOk.setText("OK");
			TextView text_resend= (TextView)d.findViewById(R.id.text_resend);
			String forgotPasswordResend=getString(R.string.forgor_password_resend_text);
			SpannableString ss=new SpannableString(forgotPasswordResend);
			ClickableSpan clickableSpan = new ClickableSpan() {
			    @Override
				public void onClick(View textView) {
			    	d.dismiss();
			    	doForgotPassword(email);
			    }
			    @Override
				public void updateDrawState(TextPaint ds) {// override updateDrawState
			        super.updateDrawState(ds);
			        ds.setUnderlineText(false); // set to false to remove underline
			    }
			};
			// The clickable span starts at character 44 and ends at the length of the text
			// currently in text_resend; with 60 characters, characters 44 to 59 are tappable.
			int startIndexOfLink = 44;
			ss.setSpan(clickableSpan, startIndexOfLink, text_resend.getText().length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			text_resend.setText(ss);
			// Without LinkMovementMethod, taps on the ClickableSpan would not reach its onClick.
			text_resend.setMovementMethod(LinkMovementMethod.getInstance());
			// The highlight colour is read from a string resource; Color.parseColor throws
			// IllegalArgumentException if that string cannot be parsed.
			text_resend.setHighlightColor(Color.parseColor(ctx.getResources().getString(R.string.highlightedText)));			
			
			ImageView crossButton = (ImageView) d.findViewById(R.id.dialog_header_cross);
			crossButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {						
					d.dismiss();
				}
			});
			
			btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {						
						d.dismiss();  
				}
			});
			d.show();
		}
	}

}
