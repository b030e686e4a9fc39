/*
 * Lets a user whose email arrives in the launching intent choose a password and sign in with it in
 * one step. The confirm button checks the two fields locally. doLoginWithEmail then sends the
 * sign-in request and, on a successful status, logs analytics and hands the response to
 * navigateToHomeActivity. That method stores the account fields in preferences, starts the
 * follow-up fetches and returns RESULT_OK to the caller. Both back paths return RESULT_CANCELED,
 * and a notification_key extra of "download" opens the download manager after sign-in.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LogInPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SetPasswordLoginActivity extends BaseActivity {

	private QuavidorDialogs dialog;
	private ConnectionDetector cd;
	private String email;
	/**
	 * The activity itself, used as the context for dialogs, the next-screen intent and the
	 * AppsFlyer event.
	 */
	private Activity ctx = this;
	/**
	 * Flurry event parameters, kept as a field and refilled with the same keys on each successful
	 * sign-in, so earlier values are overwritten rather than added to.
	 */
	private Map<String, String> articleParams;
	/**
	 * Defaults to empty so the equals check in navigateToHomeActivity works when the extra is
	 * absent.
	 */
	private String notification_key = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword_login);
		articleParams = new HashMap<String, String>();
				
		// email stays null when the extra is absent and is then passed as is to the sign-in
		// request.
		if(getIntent().getStringExtra("email") != null){
			email = getIntent().getStringExtra("email");
		}
		
		if (getIntent().getStringExtra("notification_key") != null) {
			notification_key = getIntent().getStringExtra("notification_key");
		}
	
		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(getApplicationContext());
		
		ImageView back = (ImageView) findViewById(R.id.reset_password_login_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
				
			}
		});
		
		TextView tv_remember_password = (TextView) findViewById(R.id.tv_remember_password);
		final CheckBox rememberpassword = (CheckBox) findViewById(R.id.remember_password);
		
		// Keeps the box's drawable in step with its checked state.
		rememberpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if (isChecked) {
					rememberpassword.setButtonDrawable(R.mipmap.check_box_checked);
				} else {
					rememberpassword.setButtonDrawable(R.mipmap.check_box_unchecked);
				}
			}
		});
		
		// Tapping the label flips the box; setChecked also fires the listener above, which sets
		// the same drawable again.
		tv_remember_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(rememberpassword.isChecked()){
				
					rememberpassword.setButtonDrawable(R.mipmap.check_box_unchecked);
					rememberpassword.setChecked(false);
				}else {
					rememberpassword.setButtonDrawable(R.mipmap.check_box_checked);
					rememberpassword.setChecked(true);
				}
			}
		});
		
		final EditText create_password = (EditText) findViewById(R.id.create_password);
		final EditText confirm_password = (EditText) findViewById(R.id.confirm_password);
		
		LinearLayout reset_ok = (LinearLayout) findViewById(R.id.resetpassword_login_ok);
		
		reset_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strCreatePassword = create_password.getText().toString();
				String strConfirmPassword = confirm_password.getText().toString();
						
				// Checks run in this order and stop at the first failure, each showing its message
				// from the app config: empty new password, fewer than 6 characters (so "abc12"
				// fails and "abc123" passes), empty confirmation, then a mismatch. Only the new
				// password's length is checked; the confirmation just has to equal it.
				if(strCreatePassword.equals("")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getNew_password());
					
				}else {
					if (strCreatePassword.length() < 6) {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getShort_length_password_popup());
					}else if (strConfirmPassword.equals("")) {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getConfirm_password());
						
					}else {
						if (!strCreatePassword.equals(strConfirmPassword)) {
							dialog.displayCommonDialogWithHeader(QuavidorConstants.PASSWORD_MISMATCH, getAppConfigJson().getPassword_reset_popup());
						} else {
							// The login source is recorded before the request goes out; the
							// request is asynchronous, so this and the following preference write
							// happen before any response arrives.
							saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "normal");
							hideSoftKeyboard();
							doLoginWithEmail(email, strCreatePassword);
							// The password itself is never kept on the device, whether or not the box is ticked.
							saveIntoPrefs("password", "");
						}
					}
				}
				
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
		// The back key and the on-screen back arrow both report RESULT_CANCELED with an empty
		// intent.
		Intent returnIntent = new Intent();
		setResult(RESULT_CANCELED, returnIntent);
		finish();
		
	}
	
	private void doLoginWithEmail(final String email, String password) {
		// Without a connection no request is made and only the internet-failure dialog appears.
		if (cd.isConnectingToInternet()) {
			final ProgressDialog pd = QuavidorDialogs.showLoading(SetPasswordLoginActivity.this);
			// Outside taps can't dismiss the loading dialog while the request runs.
			pd.setCanceledOnTouchOutside(false);
			// The last three arguments are fixed strings for a sign-in by email; the device
			// identifier comes from the "imei" preference.
			RestClient.get().newUserLoginEmail(getFromPrefs("imei"), email, password, "signin", "email", "true",

			new Callback<LogInPojo>() {
				@Override
				public void success(LogInPojo result, Response arg1) {

					// A null body gives the generic server-error text; a false status shows the
					// server's own error message instead.
					if (result != null) {

						if (result.getStatus()) {
							
							articleParams.put("sign_in_email", email);
							articleParams.put("User_Device", "Android");
							articleParams.put("User_IP", getFromPrefs("IP"));
							articleParams.put("User_Country", getFromPrefs("COUNTRY"));
							articleParams.put("User_State", getFromPrefs("STATE"));
							articleParams.put("User_City", getFromPrefs("CITY_USER"));
							FlurryAgent.logEvent("sign_up_source", articleParams);

							// Appsflyer events implementation.
							Map<String, Object> eventValue = new HashMap<String, Object>();
							eventValue.put("sign_in_email", email);
							eventValue.put("User_IP", getFromPrefs("IP"));
							eventValue.put("User_Country", getFromPrefs("COUNTRY"));
							eventValue.put("User_State", getFromPrefs("STATE"));
							eventValue.put("User_City", getFromPrefs("CITY_USER"));
							AppsFlyerLib.getInstance().trackEvent(ctx, "SignUp", eventValue);
							
							// Passes the URL the response came from to checkCommonURL before the
							// session is stored.
							checkCommonURL(arg1.getUrl());
							navigateToHomeActivity(result);
						} else {
							
							dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED,result.getError());
						}
					} else {
						
						dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED,getAppConfigJson().getServer_error());
					}

					// Runs after every branch, so the loading dialog closes whether sign-in
					// succeeded or not.
					pd.dismiss();

				}

				@Override
				public void failure(RetrofitError err) {
					// A transport or HTTP failure closes the loader first, then shows the generic
					// server-error text.
					pd.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED,getAppConfigJson().getServer_error());
				}
			});

		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,getAppConfigJson().getInternat_fail() + "\n");
		}
	}
	
	private void navigateToHomeActivity(LogInPojo result) {
		// Both the listener id and session id must be present; otherwise nothing is stored and the
		// fixed login-error text is shown.
		if (result.getData().getListener().getId() != null && result.getData().getListener().getSession_id() != null) {
			saveIntoPrefs("email", result.getData().getListener().getEmail());
			saveIntoPrefs("name", result.getData().getListener().getTitle());
			saveIntoPrefs("mobile", result.getData().getListener().getMobile());
			saveIntoPrefs("session_id", result.getData().getListener().getSession_id());
			saveIntoPrefs("id", result.getData().getListener().getId());
			saveIntoPrefs("cart", result.getData().getCart());
			saveIntoPrefs("download", result.getData().getDownload());
			saveIntoPrefs("userimage", result.getData().getListener().getImage());
			
			// These follow-up calls run only after the session id and user id are in preferences.
			getCartDataFirstTime();
			getNotificationsSize();
			getNumberofDownload();
			getDownloadedCount();
			// session_id was just saved from a non-null value, so registration in practice depends
			// on a non-empty "imei" preference.
			if (getFromPrefs("imei") != null && getFromPrefs("imei").length() > 0 && getFromPrefs("session_id") != null) {
				sendRegistrationId(getFromPrefs("deviceId"), getFromPrefs("imei"));

			}

			saveIntoPrefs("refreshNeeded", "yes");
			// With notification_key "download", the download manager is started and this activity
			// still finishes with RESULT_OK; any other value only returns the result.
			if (notification_key.equals("download")) {
				Intent NewIntent = new Intent(ctx, DownloadManagerActivity.class);
				startActivity(NewIntent);
			}
			Intent returnIntent = new Intent();
			setResult(RESULT_OK, returnIntent);
			finish();

			// Called right after finish() so the slide animation replaces the default closing
			// transition.
			overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, QuavidorConstants.LOGIN_ERROR);
		}
	}

}
