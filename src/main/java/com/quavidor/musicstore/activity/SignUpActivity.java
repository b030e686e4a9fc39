/*
 * Registers a new account: the sign-up form's fields are checked on the register tap, and the
 * first rule that fails is shown in a dialog. When every check passes, doSignUp posts the data
 * through RestClient, but only if a connection is detected. On success it logs a Flurry event,
 * stores the returned profile and session in preferences, returns RESULT_OK to the caller and
 * finishes. On a refusal or failure it shows a registration-failed dialog.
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
import android.widget.TextView;
import android.widget.Toast;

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

public class SignUpActivity extends BaseActivity{
	private Activity ctx=this;
	/**
	 * Created anew on every register tap before doSignUp runs, so the sign-up callbacks can rely
	 * on it being set.
	 */
	private QuavidorDialogs dialog;
	private ConnectionDetector cd ;
	/**
	 * Filled only after a successful sign-up and sent as the parameters of the Flurry event.
	 */
	private Map<String, String> articleParams;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		final EditText name=(EditText)findViewById(R.id.name);
		final EditText email=(EditText) findViewById(R.id.email);
		final EditText mobile=(EditText) findViewById(R.id.contact);
		final EditText password=(EditText)findViewById(R.id.passwordReg);
		final EditText confirmPassword=(EditText)findViewById(R.id.confirmPassword);
		final TextView tv_remember_password =(TextView)findViewById(R.id.tv_remember_password);
		articleParams = new HashMap<String, String>();

		ImageView back=(ImageView)findViewById(R.id.signup_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SignUpActivity.this.finish();
			}
		});
		final CheckBox rememberpassword=(CheckBox)findViewById(R.id.remember_password);
		rememberpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Swaps the box's drawable so its image follows the checked state.
				if(isChecked){
					rememberpassword.setButtonDrawable(R.mipmap.check_box_checked);
				}
				else{
					rememberpassword.setButtonDrawable(R.mipmap.check_box_unchecked);
				}

			}
		});
		// Lets a tap on the label toggle the box too; setChecked also fires the listener above,
		// which sets the same drawable again.
		tv_remember_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(rememberpassword.isChecked()){
					rememberpassword.setButtonDrawable(R.mipmap.check_box_unchecked);
					rememberpassword.setChecked(false);
				}
				else{
					rememberpassword.setButtonDrawable(R.mipmap.check_box_checked);
					rememberpassword.setChecked(true);
				}

			}
		});
        cd = new ConnectionDetector(getApplicationContext());
        
		TextView register=(TextView)findViewById(R.id.registerSubmit);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the name is trimmed, so a name of spaces counts as empty, but a mobile such
				// as " 987" keeps its space and fails the digits-only check.
				String uname=name.getText().toString().trim();
				String emailText=email.getText().toString();
				String mobileText=mobile.getText().toString();
				String passwordText=password.getText().toString();
				String confirmPasswordText=confirmPassword.getText().toString();
				dialog=new QuavidorDialogs(ctx);	
				// Checks run in this order and only the first failing one is reported, e.g. an
				// empty name with empty email and mobile shows just "Please enter name".
				if(uname.equals("")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter name"); 
				}
				else if(emailText.equals("") && mobileText.equals("")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter either email ID or mobile number"); 
				}
				
				else if(!emailText.equals("") && !isValidEmail(emailText)){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter a valid email ID"); 
				}
				else if(!mobileText.equals("") &&!mobileText.matches("[0-9]+")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter a valid mobile number"); 
				}
				
				else if(passwordText.equals("")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter password"); 
				}
				else if(passwordText.length()<6){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Your password should be a minimum of 6 characters");
				}
				else if(confirmPasswordText.equals("")){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, "Please enter confirm password"); 
				}
				
				else if(!passwordText.equals(confirmPasswordText)){
					dialog.displayCommonDialogWithHeader(QuavidorConstants.PASSWORD_MISMATCH, "Passwords do not match");
				}
				
				else{
					// The request runs asynchronously, so this returns at once and the keyboard is
					// hidden before any reply arrives.
					doSignUp(uname, emailText, mobileText, passwordText);
					hideSoftKeyboard();
					// The password itself is never kept on the device, whether or not the box is ticked.
					saveIntoPrefs("password", "");
				}
			}
		});
	}
	
	
	private void doSignUp(String name,final String email,final String mobile,String password){
		if(cd.isConnectingToInternet()){			
			final ProgressDialog progressDialog=QuavidorDialogs.showLoading(ctx);
			// The loading dialog cannot be closed by an outside tap; each callback dismisses it.
			progressDialog.setCanceledOnTouchOutside(false);
			// Sends the stored "imei" value and the fixed action "signup" along with the form
			// data.
			RestClient.get().postRegister(getFromPrefs("imei"),name,email,mobile,password,"signup", new Callback<LogInPojo>() {
				
				@Override
				public void success(LogInPojo logIn, Response e) {
					if(logIn!=null){
						// A false status means the server refused the sign-up, and its own error
						// text is shown.
						if(logIn.getStatus()){
							// Records only the contact fields the user filled in; validation rules
							// out both being empty.
							if(email.length()> 0 && mobile.length()==0)
								articleParams.put("sign_up_email",email);
							else if(mobile.length()> 0 && email.length()==0)
								articleParams.put("sign_up_mobile",mobile);
							else if(mobile.length()> 0 && email.length()> 0){
								articleParams.put("sign_up_email",email);
								articleParams.put("sign_up_mobile",mobile);
							}
							articleParams.put("User_Device","Android");
							articleParams.put("User_IP",getFromPrefs("IP"));
							articleParams.put("User_Country", getFromPrefs("COUNTRY"));
							articleParams.put("User_State",getFromPrefs("STATE"));
							articleParams.put("User_City",getFromPrefs("CITY_USER"));
							FlurryAgent.logEvent("sign_up_source",articleParams);
							checkCommonURL(e.getUrl());
							// The empty result intent with RESULT_OK tells the caller the account
							// was created. finish only schedules the close, so the saves below
							// still run.
							Intent data=new Intent();
							setResult(RESULT_OK, data);
							finish();
							saveIntoPrefs("email",logIn.getData().getListener().getEmail());
							saveIntoPrefs("name",logIn.getData().getListener().getName());
							saveIntoPrefs("mobile",logIn.getData().getListener().getMobile());
							saveIntoPrefs("session_id",logIn.getData().getListener().getSession_id());
							saveIntoPrefs("id",logIn.getData().getListener().getId());
							saveIntoPrefs("cart",logIn.getData().getCart());
							saveIntoPrefs("download",logIn.getData().getDownload());
							// The new session id also becomes the shared request header for later
							// calls.
							QuavidorConstants.HEADER = logIn.getData().getListener().getSession_id();
							// Flags that other screens should reload their data.
							saveIntoPrefs("refreshNeeded", "yes");

							Toast.makeText(ctx, "Successfully registered", Toast.LENGTH_SHORT).show();
						}
						else{
							dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, logIn.getError());
						}
					}
					else{
						dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, getAppConfigJson().getServer_error());
					}
					// Reached after success, refusal or an empty response alike, so the loading
					// dialog always closes here.
					progressDialog.dismiss();
				}
				
				@Override
				public void failure(RetrofitError error) {
				    // On network or HTTP failure the generic server-error text from the app
				    // configuration is shown.
				    progressDialog.dismiss();
					dialog.displayCommonDialogWithHeader(QuavidorConstants.REGISTRATION_FAILED, getAppConfigJson().getServer_error());
				}
			});
		}
		else{
			// Without a detected connection no request is made and the loading dialog is never
			// shown.
			dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, "Sorry! We could not create your account. Please check your internet connection and try again."); 
		}
		
	}
}
