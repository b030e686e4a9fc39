/*
 * Backs the password-reset screen opened from a link. The text after "key=" in the launching URI
 * is checked with the server, which sends back the account email and a listener id that fill the
 * form. The submit button checks email, new password and confirmation on the device, then posts
 * them with the stored imei and listener id; on success LoginActivity opens with the email and new
 * password. A static instance lets outside code set the temporary password field through
 * updateList from onStart until onDestroy.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.ForgotPasswordMailPojo;
import com.quavidor.musicstore.pojo.ResetPasswordPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ResetPassword extends BaseActivity {

	private EditText email, temp_password;
	/**
	 * listener_id stays null until verifyEMailKey returns a non-empty id, and resetPassword sends
	 * whatever value it holds.
	 */
	private String email_text, listener_id;
	private ConnectionDetector cd;
	private QuavidorDialogs dialog;
	private ResetPassword ctx = this;

	/**
	 * Set in onStart to the latest started instance so updateList can be reached from outside. It
	 * is null before the first onStart and is cleared when that instance is destroyed.
	 */
	private static ResetPassword inst;

	/**
	 * Returns null when no instance has started or the last one was destroyed.
	 */
	public static ResetPassword instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	public void onDestroy() {
		// Clears the reference only if it still points here, so a newer instance that already ran
		// onStart keeps its place.
		if (inst == this)
			inst = null;
		super.onDestroy();
	}

	/**
	 * Writes into a view, so it must be called on the main thread.
	 */
	public void updateList(final String smsMessage) {
		temp_password.setText(smsMessage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		Uri uri = getIntent().getData();
		TextView info = (TextView) findViewById(R.id.login_msg);
		email = (EditText) findViewById(R.id.email);
		temp_password = (EditText) findViewById(R.id.temp_password);
		final EditText password = (EditText) findViewById(R.id.passwordReg);
		final EditText confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		String key = "";
		cd = new ConnectionDetector(getApplicationContext());
		dialog = new QuavidorDialogs(ctx);
		// Config text replaces the layout's message only when it is present and non-empty.
		if (getAppConfigJson().getResetpassword_text() != null && !getAppConfigJson().getResetpassword_text().isEmpty())
			info.setText(getAppConfigJson().getResetpassword_text());
		if (uri != null) {
			// Example: "…/reset?key=abc" splits into ["…/reset?", "abc"], giving key "abc"; a URI
			// without "key=" yields one part and no verification runs.
			String[] parts = uri.toString().split("key=");
			if (parts.length > 1) {
				key = parts[1];
				verifyEMailKey(key);
			}
		}
		TextView loginButton = (TextView) findViewById(R.id.resetPassword);
		ImageView back_button = (ImageView) findViewById(R.id.reset_back);
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String email_account = email.getText().toString();
				String reg_password = password.getText().toString();
				String reg_confirmPassword = confirmPassword.getText().toString();
				hideSoftKeyboard();
				// Checks run in order and only the first failure is shown. An email is accepted if
				// it is well formed or all digits, such as "9876543210"; the password needs at
				// least 6 characters and must match the confirmation.
				if (email_account.equals("")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getBlank_email());
				} else if (!isValidEmail(email_account) && !email_account.matches("[0-9]+")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getValid_email());
				} else if (reg_password.equals("")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getNew_password());
				} else if (reg_password.length() < 6) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getShort_length_password_popup());
				} else if (reg_confirmPassword.equals("")) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getConfirm_password());
				} else if (!reg_password.equals(reg_confirmPassword)) {
					dialog.displayCommonDialogWithHeader(QuavidorConstants.PASSWORD_MISMATCH, getAppConfigJson().getPassword_reset_popup());
				} else {
					resetPassword(email_account, listener_id, reg_password);
				}
			}
		});
	}

	private void resetPassword(String email, String listener_id, final String password) {
		if (cd.isConnectingToInternet()) {
			final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
			d.setCanceledOnTouchOutside(false);
			// The loading dialog cannot be closed by touching outside it and is dismissed in both
			// callbacks.
			RestClient.get().postResetPassword(getFromPrefs("imei"), email, listener_id, password, "setpassword", new Callback<ResetPasswordPojo>() {

				@Override
				public void success(ResetPasswordPojo statusPojo, Response response) {
					if (statusPojo != null) {
						if (statusPojo.getStatus()) {
							checkCommonURL(response.getUrl());
							overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
							// Login receives the email from the server's reply, not the typed one,
							// along with the new password.
							Intent intent = new Intent(ctx, LoginActivity.class);
							intent.putExtra("email", statusPojo.getData().getEmail());
							intent.putExtra("password", password);
							startActivity(intent);
							// This activity is added to QuavidorConstants.ACTIVITIES just before
							// it finishes.
							QuavidorConstants.ACTIVITIES.add(ctx);
							finish();
						} else
							dialog.displayCommonDialogWithHeader(QuavidorConstants.LINK_EXPIRED, statusPojo.getError());

					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getServer_error());
					}
					// The loading dialog closes after both branches. On failure it closes and a
					// server error message is shown.
					d.dismiss();

				}

				@Override
				public void failure(RetrofitError error) {
					// A failed request closes the loading dialog and shows the generic server
					// error.
					d.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getServer_error());
				}
			});
		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
		}
	}

	/**
	 * The parameter holds the key cut from the link and is sent unchanged.
	 */
	private void verifyEMailKey(String url) {

		if (cd.isConnectingToInternet()) {
			final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
			d.setCanceledOnTouchOutside(false);
			RestClient.get().forgotPasswordMail(url, new Callback<ForgotPasswordMailPojo>() {

				@Override
				public void success(ForgotPasswordMailPojo statusPojo, Response response) {
					if (statusPojo != null) {
						if (statusPojo.getStatus()) {
							checkCommonURL(response.getUrl());

							// Email and listener id are set only when the reply holds non-empty
							// values, so earlier values survive blank fields.
							if (statusPojo.getData().getEmail() != null && !statusPojo.getData().getEmail().isEmpty()) {

								email.setText(statusPojo.getData().getEmail());
								email_text = statusPojo.getData().getEmail();
							}
							if (statusPojo.getData().getListener_id() != null && !statusPojo.getData().getListener_id().isEmpty()) {
								listener_id = statusPojo.getData().getListener_id();
							}
						} else
							dialog.displayCommonDialogWithHeader(QuavidorConstants.LINK_EXPIRED, statusPojo.getError());

					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getServer_error());
					}
					d.dismiss();

				}

				@Override
				public void failure(RetrofitError error) {

					d.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.RESET_PASSWORD, getAppConfigJson().getServer_error());
				}
			});
		} else {
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
		}

	}

	/**
	 * email_text is null unless verification returned an email.
	 */
	public void navigateToForgotPassword() {
		Intent intent = new Intent(ctx, LoginActivity.class);
		intent.putExtra("email", email_text);
		startActivity(intent);
		finish();
	}
}
