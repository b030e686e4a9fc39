/*
 * Takes an email address, checks it locally, then asks the server whether an account exists for
 * it. For an existing account it opens the password screen, and for a new one the set-password
 * screen. The from and notification_key extras received here are forwarded to whichever screen
 * opens, and from is passed to LoginActivity when the user goes back. Both next screens are
 * started with request code 1, and a RESULT_OK reply for that code finishes this screen too.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LogInPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailLoginActivity extends BaseActivity {

	private EmailLoginActivity ctx = this;
	private QuavidorDialogs dialog;
	private ConnectionDetector cd;
	/**
	 * Stays empty unless the intent supplies a key, so the value forwarded to the next screen is
	 * never null.
	 */
	private String notification_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_login);
		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(getApplicationContext());
		QuavidorConstants.ACTIVITIES.add(ctx);
		if (getIntent().getStringExtra("notification_key") != null) {
			notification_key = getIntent()
					.getStringExtra("notification_key");
		}
		ImageView btnBack = (ImageView) findViewById(R.id.email_login_back);
		final EditText login_email = (EditText) findViewById(R.id.login_email);
		LinearLayout email_login_next = (LinearLayout) findViewById(R.id.email_login_next);
		email_login_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email = login_email.getText().toString();
				// Blank is checked before format so each case gets its own message. Only a valid
				// address records the login source as normal and reaches the server.
				if (email.equals("")) {
					dialog.displayCommonDialogWithHeader(
							QuavidorConstants.LOGIN_FAILED,
							getAppConfigJson().getBlank_email());
				} else if (!isValidEmail(email)) {
					dialog.displayCommonDialogWithHeader(
							QuavidorConstants.LOGIN_FAILED,
							getAppConfigJson().getValid_email());
				} else {
					saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "normal");
					hideSoftKeyboard();
					doLoginWithEmail(email);
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailLoginActivity.this,
						LoginActivity.class);
				intent.putExtra("from", getIntent().getStringExtra("from"));
				EmailLoginActivity.this.startActivity(intent);
				finish();
			}
		});

	}

	/**
	 * Calls checkEmailExist with the signin and email arguments behind a progress dialog. The
	 * dialog is dismissed after the success handling and on failure. Without a connection, only
	 * the internet-failure dialog shows.
	 */
	private void doLoginWithEmail(final String email) {
		if (cd.isConnectingToInternet()) {
			final ProgressDialog progressDialog = QuavidorDialogs
					.showLoading(this);
			progressDialog.setCanceledOnTouchOutside(false);
			RestClient.get().checkEmailExist(email, "signin", "email",
					new Callback<LogInPojo>() {
						@Override
						public void success(LogInPojo user, Response response) {
							if (user != null) {
								if (user.getStatus()) {
									checkCommonURL(response.getUrl());
									// Routes on the server's user-exists flag and forwards the
									// email the server returned, not the typed text.
									if (user.getData().getListener()
											.isUser_exits()) {
										Intent password_login = new Intent(ctx,
												PasswordLoginActivity.class);
										password_login.putExtra("from",
												getIntent().getStringExtra("from"));
										password_login.putExtra("email", user
												.getData().getListener().getEmail());
										password_login.putExtra(
												"notification_key",
												notification_key);
										// Request code 1 must match the check in onActivityResult,
										// so that a completed login also closes this screen.
										ctx.startActivityForResult(
												password_login, 1);
									} else {
										Intent set_password_login = new Intent(
												ctx,
												SetPasswordLoginActivity.class);
										set_password_login.putExtra(
												"from",
												getIntent().getStringExtra("from"));
										set_password_login.putExtra(
												"email",
												user.getData().getListener()
														.getEmail());
										set_password_login.putExtra(
												"notification_key",
												notification_key);
										ctx.startActivityForResult(
												set_password_login, 1);
									}
								} else {
									dialog.displayCommonDialogWithHeader(
											QuavidorConstants.LOGIN_FAILED,
											user.getError());
								}
							} else {
								dialog.displayCommonDialogWithHeader(
										QuavidorConstants.LOGIN_FAILED,
										getAppConfigJson().getServer_error());
							}
							progressDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {
							progressDialog.dismiss();
							dialog.displayCommonDialogWithHeader(
									QuavidorConstants.LOGIN_FAILED,
									getAppConfigJson().getServer_error());
						}
					});
		} else {
			dialog.displayCommonDialogWithHeader(
					QuavidorConstants.INTERNET_FAIL, getAppConfigJson()
							.getInternat_fail() + "\n");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(EmailLoginActivity.this, LoginActivity.class);
		intent.putExtra("from", getIntent().getStringExtra("from"));
		EmailLoginActivity.this.startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any other result, such as leaving the next screen without success, keeps this screen
		// open for another attempt.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		}
	}
}
