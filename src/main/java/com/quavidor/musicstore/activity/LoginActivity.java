/*
 * Drives the sign-in screen. Each of the email, Facebook, Google and phone routes ends in a server
 * call through RestClient that returns a LogInPojo, and every successful reply goes to
 * navigateToHomeActivity. The Facebook, Google and phone buttons write the LOGGEDINFROM preference
 * before launching a provider, and the social handler later reads it back to pick analytics keys,
 * so that write must come first. Provider screens return through onActivityResult, which
 * dispatches on the request code and hands anything unmatched to the Facebook CallbackManager. The
 * "from" and "notification_key" extras read in onCreate decide where the user lands after a
 * successful login.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LogInPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Login screen activity; its fields hold the launch extras, the analytics map and the Google and
 * Facebook clients created in onCreate, which the later handlers all use.
 */
public class LoginActivity extends BaseActivity {

    /**
     * Activity-private preferences from getPreferences(0), passed to markAsAsked when permission
     * requests are recorded.
     */
    private SharedPreferences sharedPreferences;

    private QuavidorDialogs dialog;

    /**
     * Alias for this activity, used as the Context inside anonymous listeners and Retrofit
     * callbacks.
     */
    private Activity ctx = this;

    private ConnectionDetector cd;

    private String user_email;

    private String user_password;

    /**
     * Caller tag from the "from" extra; "cart" and "sms_download_manager" hide the skip button and
     * make a successful login simply finish back to the caller.
     */
    private String from;

    /**
     * Starts as an empty string and is only overwritten by a non-null extra, so the equals check
     * in navigateToHomeActivity runs without a null test; the value "download" routes to
     * DownloadManagerActivity.
     */
    private String notification_key = "";

    /**
     * Flurry parameters shared by every login attempt on this screen; keys put by an earlier
     * attempt stay in the map, and a later attempt only overwrites the keys it sets itself.
     */
    private Map<String, String> articleParams;

    // Google

    /* Track whether the sign-in button has been clicked so that we know to resolve
     * all issues preventing sign-in without waiting.
	 */

    private boolean mSignInClicked = false;

    // Store the connection result from onConnectionFailed callbacks so that we can
    // resolve them when the user clicks sign-in.
    private ConnectionResult mConnectionResult;

    // A flag to stop multiple dialogues appearing for the user.
    private boolean mIntentInProgress;


    /**
     * Request code for the Google sign-in intent and the connection resolution, handled by the
     * RC_SIGN_IN branch of onActivityResult; the SMS permission helper also reuses it for
     * requestPermissions, whose result goes to onRequestPermissionsResult instead.
     */
    private static final int RC_SIGN_IN = 0;
    private GoogleSignInClient mGoogleSignInClient;

    private ArrayList<String> permissionsToRequest;

    private ArrayList<String> permissionsRejected;

    /**
     * Receives Facebook login results; onActivityResult must forward unmatched results to it or
     * the callback registered in onCreate never fires.
     */
    CallbackManager callbackManager;

    /**
     * Google ID token kept across calls: loginWithGoogle refreshes it from the last signed-in
     * account, and the request-code 125 branch of onActivityResult may also set it, so a value
     * stored earlier is reused when no account is found.
     */
    private String token;

    private String googleId;
    /**
     * Request code for the account permission request made by addPermissionDialogMarshMallow.
     */
    private static final int GET_ACCOUNTS_RESULT = 102;

    // Phone login
    public static int APP_REQUEST_CODE = 99;

    /**
     * Firebase auth instance; its language code is set at startup so the FirebaseUI phone flow
     * sends its verification text in the device language.
     */
    private FirebaseAuth mAuth;

    private static String TAG = "LoginActivity";



    /**
     * Builds the sign-in clients and listeners. If the launching intent carries both "email" and
     * "password" extras, an email login starts at once, before the buttons are wired, and
     * completes asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAuth = FirebaseAuth.getInstance();
        mAuth.setLanguageCode(Locale.getDefault().getLanguage());

        // The ID token is requested for the server client id so the backend can verify it when
        // loginWithGoogle posts it; requestEmail adds the account email to the result.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Created before registerCallback below, which binds the Facebook callback to this
        // manager.
        callbackManager=CallbackManager.Factory.create();
        sharedPreferences = getPreferences(0);
        dialog = new QuavidorDialogs(ctx);
        cd = new ConnectionDetector(getApplicationContext());

        LinearLayout phoneLogin = (LinearLayout) findViewById(R.id.phone_accountKit);

        LinearLayout skip = (LinearLayout) findViewById(R.id.skip);
        LinearLayout email_login = (LinearLayout) findViewById(R.id.email_login);

        LinearLayout layout_gmail = (LinearLayout) findViewById(R.id.gmaillogin);
        LinearLayout layout_facebook = (LinearLayout) findViewById(R.id.fblogin);
        from = getIntent().getStringExtra("from");

        // Callers that need a logged-in user get no skip option.
        if (from != null && (from.equals("cart") || from.equals("sms_download_manager")))
            skip.setVisibility(View.GONE);

        articleParams = new HashMap<>();

        if (getIntent().getStringExtra("notification_key") != null)
            notification_key = getIntent().getStringExtra("notification_key");

        // Log in directly when credentials were passed in

        if (getIntent().getStringExtra("email") != null && getIntent().getStringExtra("password") != null) {

            user_email = getIntent().getStringExtra("email");
            user_password = getIntent().getStringExtra("password");

            doLoginWithEmail(user_email, user_password);
        }

        email_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the same routing extras on so the email screen can make the same
                // after-login decision, then finishes this screen.
                Intent let_login = new Intent(ctx, EmailLoginActivity.class);
                let_login.putExtra("notification_key", notification_key);
                let_login.putExtra("from", from);

                startActivity(let_login);
                finish();

            }
        });
        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Skipping just closes the screen and returns to whatever activity is below it.
                finish();

            }
        });

        layout_facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cd.isConnectingToInternet()) {
                    // Stored before the Facebook dialog opens because doLoginWithSocialMedia reads
                    // LOGGEDINFROM to choose the "sign_in_fb" analytics key.
                    saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "fb");

                    LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));

                } else {
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail());
                }


            }
        });


        // On success, posts the Facebook access token and user id to the backend under platform
        // "fb"; cancel and error return with no action.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                String token= loginResult.getAccessToken().getToken();
                String facebook_id= loginResult.getAccessToken().getUserId();
                doLoginWithSocialMedia("fb", token, facebook_id);

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });


        layout_gmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (cd.isConnectingToInternet()) {

                    // The Google result comes back through onActivityResult with RC_SIGN_IN, which
                    // calls loginWithGoogle to post the ID token.
                    saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "gmail");
                    signInWithGplus();

                } else {
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail());
                }
            }
        });

        phoneLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the FirebaseUI phone flow; its result returns under APP_REQUEST_CODE and
                // is posted by doFirebaseLogin.
                saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "fbkit");
                goToLogin(true);
            }
        });
    }

    /**
     * Posts the stored "imei" preference, the credentials and the action "signin". A true status
     * logs the sign-in to Flurry and AppsFlyer with the stored location preferences and then hands
     * the reply to navigateToHomeActivity. A false status shows the server's own error text, while
     * a null body or a transport failure shows the configured server-error text. Without
     * connectivity no request is made.
     */
    private void doLoginWithEmail(String email, String password) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog dialog_loading = QuavidorDialogs.showLoading(this);
            dialog_loading.setCanceledOnTouchOutside(false);
            RestClient.get().postLoginEmail(getFromPrefs("imei"), email, password, "signin", new retrofit.Callback<LogInPojo>() {
                @Override
                public void success(LogInPojo logInPojo, Response response) {


                    // The loading dialog is dismissed only after every branch below has run,
                    // including navigateToHomeActivity, which may already have finished the
                    // activity.
                    if (logInPojo != null) {
                        if (logInPojo.getStatus()) {
                            articleParams.put("sign_in_email", email);
                            articleParams.put("User_Device", "Android");
                            articleParams.put("User_IP", getFromPrefs("IP"));
                            articleParams.put("User_Country", getFromPrefs("COUNTRY"));
                            articleParams.put("User_State", getFromPrefs("STATE"));
                            articleParams.put("User_City", getFromPrefs("CITY_USER"));
                            FlurryAgent.logEvent("sign_in_source", articleParams);

                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("sign_in_email", email);

                            eventValue.put("User_IP", getFromPrefs("IP"));
                            eventValue.put("User_Country", getFromPrefs("COUNTRY"));
                            eventValue.put("User_State", getFromPrefs("STATE"));
                            eventValue.put("User_City", getFromPrefs("CITY_USER"));

                            AppsFlyerLib.getInstance().trackEvent(ctx, "Login", eventValue);

                            checkCommonURL(response.getUrl());
                            //Closing previous activites
                            navigateToHomeActivity(logInPojo);
                        } else {
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, logInPojo.getError());
                        }
                    } else {

                        dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());

                    }
                    dialog_loading.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog_loading.dismiss();
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
                }


            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Shared by the Facebook ("fb") and Google ("gp") routes: posts the provider token and the
     * provider's user id, then records either a sign-in or a sign-up event depending on
     * isReturning_user before navigating.
     */
    private void doLoginWithSocialMedia(String platform, String access_token, String citizen_id) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog dialog_loading = QuavidorDialogs.showLoading(this);
            dialog_loading.setCanceledOnTouchOutside(false);
            RestClient.get().postLoginSocialMedia(platform, access_token, citizen_id, "signin", new retrofit.Callback<LogInPojo>() {
                @Override
                public void success(LogInPojo logInPojo, Response response) {

                    // Unlike the email handler, this one dismisses the loading dialog first,
                    // before any result dialog or navigation.
                    dialog_loading.dismiss();

                    if (logInPojo != null) {
                        if (logInPojo.getStatus()) {

                            articleParams.put("User_Device", "Android");
                            articleParams.put("User_IP", getFromPrefs("IP"));
                            articleParams.put("User_Country", getFromPrefs("COUNTRY"));
                            articleParams.put("User_State", getFromPrefs("STATE"));
                            articleParams.put("User_City", getFromPrefs("CITY_USER"));

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // The platform argument is not consulted here; the stored LOGGEDINFROM
                            // value picks the key. "fb" gives "sign_in_fb", "gmail" gives
                            // "sign_in_gplus", and any other value such as "fbkit" adds neither
                            // key; the returned email is the value in both cases.
                            if (getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("fb")) {
                                articleParams.put("sign_in_fb", logInPojo.getData().getListener().getEmail());
                                eventValue.put("sign_in_fb", logInPojo.getData().getListener().getEmail());
                            } else if (getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("gmail")) {
                                articleParams.put("sign_in_gplus", logInPojo.getData().getListener().getEmail());
                                eventValue.put("sign_in_gplus", logInPojo.getData().getListener().getEmail());
                            }
                            eventValue.put("User_IP", getFromPrefs("IP"));
                            eventValue.put("User_Country", getFromPrefs("COUNTRY"));
                            eventValue.put("User_State", getFromPrefs("STATE"));
                            eventValue.put("User_City", getFromPrefs("CITY_USER"));

                            // Returning users are logged as "sign_in_source" and "Login", new
                            // accounts as "sign_up_source" and "SignUp"; the phone-login handlers
                            // use the same split.
                            if (logInPojo.getData().getListener().isReturning_user()) {
                                FlurryAgent.logEvent("sign_in_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "Login", eventValue);
                            } else {
                                FlurryAgent.logEvent("sign_up_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "SignUp", eventValue);
                            }

                            checkCommonURL(response.getUrl());

                            navigateToHomeActivity(logInPojo);

                        } else {
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, logInPojo.getError());
                        }

                    } else {

                        dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog_loading.dismiss();
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
                }


            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Completes a successful login for all routes: stores the listener's profile, session and
     * counters in preferences, calls the count helpers, registers the device and then picks the
     * next screen.
     */
    private void navigateToHomeActivity(LogInPojo loginPojo) {
        // Both id and session_id are required; if either is missing, nothing is saved and the user
        // stays on this screen with a login error.
        if (loginPojo.getData().getListener().getId() == null || loginPojo.getData().getListener().getSession_id() == null) {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, QuavidorConstants.LOGIN_ERROR);
            return;
        }
        saveIntoPrefs("email", loginPojo.getData().getListener().getEmail());
        saveIntoPrefs("name", loginPojo.getData().getListener().getTitle());
        saveIntoPrefs("mobile", loginPojo.getData().getListener().getMobile());
        saveIntoPrefs("session_id", loginPojo.getData().getListener().getSession_id());
        saveIntoPrefs("id", loginPojo.getData().getListener().getId());
        saveIntoPrefs("cart", loginPojo.getData().getCart());
        saveIntoPrefs("download", loginPojo.getData().getDownload());
        saveIntoPrefs("userimage", loginPojo.getData().getListener().getImage());

        // These helpers are called only after the new session values above have been saved.
        getCartDataFirstTime();
        getNotificationsSize();
        getNumberofDownload();
        getDownloadedCount();

        //Register deviceID
        if (getFromPrefs("imei") != null && getFromPrefs("imei").length() > 0 && getFromPrefs("session_id") != null) {
            // Registration needs a non-empty stored "imei" and a stored session_id; the device id
            // and imei are both read from preferences.
            sendRegistrationId(getFromPrefs("deviceId"), getFromPrefs("imei"));
        }
        // Marks "refreshNeeded" as "yes" in preferences whenever a login completes here.
        saveIntoPrefs("refreshNeeded", "yes");
        // Callers that opened this screen mid-flow just get it closed, so the user returns to the
        // cart or download screen that launched it.
        if (from != null && (from.equals("cart") || from.equals("sms_download_manager"))) {
            finish();
        } else {
            if (notification_key.equals("download")) {
                startActivity(new Intent(ctx, DownloadManagerActivity.class));
            } else {
                boolean isAppRunning = false;
                // Scans the activity list in QuavidorConstants for an entry whose text contains
                // the package_name resource plus ".HomeActivity"; for example, a package_name of
                // "com.x" matches any entry containing "com.x.HomeActivity". A new HomeActivity is
                // started only when no entry matches.
                for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
                    if (QuavidorConstants.ACTIVITIES.get(i) != null && QuavidorConstants.ACTIVITIES.get(i).toString().contains(getResources().getString(R.string.package_name) + ".HomeActivity")) {
                        isAppRunning = true;
                        break;
                    }
                }
                if (!isAppRunning) {
                    startActivity(new Intent(ctx, HomeActivity.class));
                }
            }
            // The slide transition is set after finish so it animates this screen leaving.
            finish();
            overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    /**
     * Uses the last signed-in Google account if there is one. With a non-empty ID token it posts
     * the token and account id as platform "gp"; otherwise it launches the Google sign-in intent
     * again under RC_SIGN_IN.
     */
    public void loginWithGoogle() {

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            token = account.getIdToken();
            googleId = account.getId();
        }

        if (token != null && token.length() > 0) {
            doLoginWithSocialMedia("gp", token, googleId);
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }

    }

    /**
     * Dispatches on the request code: 1 opens HomeActivity on success, RC_SIGN_IN retries the
     * Google login, 125 stores an "authtoken" extra as the Google token, and APP_REQUEST_CODE
     * completes the phone login. Every other code, including 125 without RESULT_OK, goes to the
     * Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                startActivity(new Intent(ctx, HomeActivity.class));
                finish();
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

            }
        } else if (requestCode == RC_SIGN_IN) {

            // Clearing the flags lets a later click or resolution start a fresh attempt;
            // loginWithGoogle then runs whether or not the user completed the picker.
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            loginWithGoogle();
        } else if (requestCode == 125 && resultCode == RESULT_OK) {

            Bundle extras = intent.getExtras();
            String accountName = extras.getString("authtoken");
            token = accountName;

        } else if (requestCode == APP_REQUEST_CODE) { // confirm that this response matches your request
            if (resultCode == RESULT_OK) {

                // FirebaseUI has already signed the user in, so the current user carries the
                // phone-verified session.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Gson gson = new Gson();
                if (user != null) {
                    // Parses the JSON string returned by user.zzf() and reads its "access_token"
                    // member.
                    JsonObject obj = gson.fromJson(user.zzf(), JsonObject.class);

                    // JsonElement.toString() keeps the JSON quotes around a string value, so a
                    // member holding abc comes out as "abc" and the replace below yields abc.
                    String token = obj.get("access_token").toString();
                    if (token.contains("\"")) {
                        token = token.replace("\"", "");
                    }
                    String uid = user.getUid();

                    // The Firebase uid and that token are posted with platform "firebase".
                    doFirebaseLogin("firebase", uid, token);
                }

            } else {
                Log.d(TAG, "unable to login");
                Toast.makeText(ctx, "unable to login", Toast.LENGTH_SHORT).show();
            }
        }else{
            // Facebook results arrive here because their request codes match none of the branches
            // above.
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Acts only on API 23 and above: permissions not yet asked are requested under
     * GET_ACCOUNTS_RESULT and recorded with markAsAsked. When none are left to ask, Google sign-in
     * starts as long as fewer permissions were rejected than were listed.
     */
    private void addPermissionDialogMarshMallow() {
        ArrayList<String> permissions = new ArrayList<String>();
        permissionsToRequest = findUnAskedPermissions(permissions);

        //get the permissions we have asked for before but are not granted..
        //we will store this in a global list to access later.

        permissionsRejected = findRejectedPermissions(permissions);

        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionsToRequest.size() > 0) {

                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), GET_ACCOUNTS_RESULT);

                for (String perm : permissionsToRequest) {
                    markAsAsked(perm, sharedPreferences);
                }
            } else {

                if ((permissionsRejected.size() < permissions.size())) {

                    saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "gmail");
                    signInWithGplus();
                }
                if (permissionsRejected.size() > 0) {

                    //we also have permissions rejected.. lets ask again.

                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), GET_ACCOUNTS_RESULT);//Calling Get Accounts permissions again..

                    for (String perm : permissionsToRequest) {
                        markAsAsked(perm, sharedPreferences);
                    }
                }
            }
        }
    }


    /**
     * Follows the same flow as the account-permission helper, but uses RC_SIGN_IN as the request
     * code, and a passing check starts the FirebaseUI phone login with LOGGEDINFROM set to
     * "fbkit".
     */
    private void addPermissionDialogMarshMallowForSMS() {
        ArrayList<String> permissions = new ArrayList<String>();
        permissionsToRequest = findUnAskedPermissions(permissions);

        //get the permissions we have asked for before but are not granted..
        //we will store this in a global list to access later.

        permissionsRejected = findRejectedPermissions(permissions);

        if (Build.VERSION.SDK_INT >= 23) {
            if (permissionsToRequest.size() > 0) {

                requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), RC_SIGN_IN);

                for (String perm : permissionsToRequest) {
                    markAsAsked(perm, sharedPreferences);
                }
            } else {

                if ((permissionsRejected.size() < permissions.size())) {

                    saveIntoPrefs(QuavidorConstants.LOGGEDINFROM, "fbkit");
                    goToLogin(true);
                }
                if (permissionsRejected.size() > 0) {

                    //we also have permissions rejected.. lets ask again.

                    requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), RC_SIGN_IN);

                    for (String perm : permissionsToRequest) {
                        markAsAsked(perm, sharedPreferences);
                    }
                }
            }
        }
    }

    /**
     * Grant results are not examined; the method only makes sure permissionsRejected is non-null,
     * so later size() calls on it cannot throw.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionsRejected == null) {
            permissionsRejected = new ArrayList<String>();
        }
    }


    /**
     * Builds a FirebaseUI sign-in intent whose only provider is phone authentication, with India
     * preselected as the default country and Smart Lock credential saving turned off; the result
     * is delivered to onActivityResult under APP_REQUEST_CODE.
     */
    public void goToLogin(boolean showAccountKitLogin) {

            AuthUI.IdpConfig phoneConfigWithDefaultNumber =
                    new AuthUI.IdpConfig.PhoneBuilder()
                            .setDefaultCountryIso("IN")
                            .build();


            ArrayList<AuthUI.IdpConfig> providers = new ArrayList<>(1);
            providers.add(phoneConfigWithDefaultNumber);
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(
                                    providers)
                            .setTheme(R.style.FirebaseMSTheme)
                            .setIsSmartLockEnabled(false)
                            .build(),
                    APP_REQUEST_CODE);
    }

    /**
     * Posts the stored "imei", a token and platform "firebase" to the account-kit endpoint. On
     * success it logs the token itself as the "sign_in_fbkit" analytics value and follows the same
     * sign-in/sign-up split and navigation as the other handlers. On transport failure only the
     * loading dialog is dismissed.
     */
    private void doLoginWithAccountKit(String token) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog dialog_loading = QuavidorDialogs.showLoading(this);
            dialog_loading.setCanceledOnTouchOutside(false);
            RestClient.get().postLoginFacebookAccountKit(getFromPrefs("imei"), token,"firebase", "signin", new retrofit.Callback<LogInPojo>() {
                @Override
                public void success(LogInPojo logInPojo, Response response) {


                    if (logInPojo != null) {
                        if (logInPojo.getStatus()) {
                            articleParams.put("sign_in_fbkit", token);
                            articleParams.put("User_Device", "Android");
                            articleParams.put("User_IP", getFromPrefs("IP"));
                            articleParams.put("User_Country", getFromPrefs("COUNTRY"));
                            articleParams.put("User_State", getFromPrefs("STATE"));
                            articleParams.put("User_City", getFromPrefs("CITY_USER"));

                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("sign_in_fbkit", token);

                            eventValue.put("User_IP", getFromPrefs("IP"));
                            eventValue.put("User_Country", getFromPrefs("COUNTRY"));
                            eventValue.put("User_State", getFromPrefs("STATE"));
                            eventValue.put("User_City", getFromPrefs("CITY_USER"));

                            if (logInPojo.getData().getListener().isReturning_user()) {
                                FlurryAgent.logEvent("sign_in_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "Login", eventValue);
                            } else {
                                FlurryAgent.logEvent("sign_up_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "SignUp", eventValue);
                            }

                            checkCommonURL(response.getUrl());
                            //Closing previous activites
                            navigateToHomeActivity(logInPojo);
                        } else {
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, logInPojo.getError());
                        }
                    } else {

                        dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());

                    }
                    dialog_loading.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    dialog_loading.dismiss();
                }


            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Handles the phone route after FirebaseUI: posts the uid, access token and platform, logs the
     * mobile number from the reply as the "sign_in_fbkit" value, then navigates. A false status, a
     * null body and failures show the same dialogs as the email login.
     */
    public void doFirebaseLogin(String platform, String uid, String token) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog dialog_loading = QuavidorDialogs.showLoading(this);
            dialog_loading.setCanceledOnTouchOutside(false);
            RestClient.get().postFirebaseLogin(uid,token, platform, "signin", new retrofit.Callback<LogInPojo>() {
                @Override
                public void success(LogInPojo logInPojo, Response response) {


                    if (logInPojo != null) {
                        if (logInPojo.getStatus()) {
                            String mobile = logInPojo.getData().getListener().getMobile();
                            articleParams.put("sign_in_fbkit", mobile);
                            articleParams.put("User_Device", "Android");
                            articleParams.put("User_IP", getFromPrefs("IP"));
                            articleParams.put("User_Country", getFromPrefs("COUNTRY"));
                            articleParams.put("User_State", getFromPrefs("STATE"));
                            articleParams.put("User_City", getFromPrefs("CITY_USER"));

                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("sign_in_fbkit", mobile);

                            eventValue.put("User_IP", getFromPrefs("IP"));
                            eventValue.put("User_Country", getFromPrefs("COUNTRY"));
                            eventValue.put("User_State", getFromPrefs("STATE"));
                            eventValue.put("User_City", getFromPrefs("CITY_USER"));

                            if (logInPojo.getData().getListener().isReturning_user()) {
                                FlurryAgent.logEvent("sign_in_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "Login", eventValue);
                            } else {
                                FlurryAgent.logEvent("sign_up_source", articleParams);
                                AppsFlyerLib.getInstance().trackEvent(ctx, "SignUp", eventValue);
                            }

                            checkCommonURL(response.getUrl());
                            //Closing previous activites
                            navigateToHomeActivity(logInPojo);
                        } else {
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, logInPojo.getError());
                        }
                    } else {

                        dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());

                    }
                    dialog_loading.dismiss();

                }

                @Override
                public void failure(RetrofitError error) {
                    dialog_loading.dismiss();
                    dialog.displayCommonDialogWithHeader(QuavidorConstants.LOGIN_FAILED, getAppConfigJson().getServer_error());
                }


            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Opens the Google account picker directly, without first checking for a previously signed-in
     * account as loginWithGoogle does.
     */
    private void signInWithGplus() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Starts the resolution stored in mConnectionResult under RC_SIGN_IN, so its outcome is
     * handled by the Google branch of onActivityResult, which resets mIntentInProgress; with no
     * stored result, or no resolution, it does nothing.
     */
    private void resolveSignInError() {
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
            }
        }

    }



}
