/*
 * Runs the app's launch screen. It starts install tracking, registers a connectivity receiver,
 * stores the device's location, and then takes one of two paths. If the launch intent carries any
 * of four push-notification extras, navigateToPush opens a screen chosen by the key and this
 * activity finishes at once. Otherwise appConfigDetails loads the app config, and its success, or
 * an earlier cached copy, leads to checkAppUpdate. That method either shows an update dialog or
 * calls goAhead, which moves on after a short delay. The network_available flag and the receiver
 * callbacks let the same start repeat once connectivity returns after a loss.
 */
package com.quavidor.musicstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.listener.NetworkStateReceiver;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.AppConfigPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends BaseActivity implements
		NotifyAdapterInterface,
		NetworkStateReceiver.NetworkStateReceiverListener {

	/**
	 * Decides whether appConfigDetails and getCountryDetails call the server or fall back to their
	 * offline handling.
	 */
	private ConnectionDetector cd;
	/**
	 * Shows the internet-failure messages in appConfigDetails.
	 */
	private QuavidorDialogs dialog;
	/**
	 * Copied from the launch intent extras; navigateToPush reads content_id and content_type from
	 * these fields rather than from parameters, so they must be set before it is called.
	 */
	private String url, notification_key, content_id, content_type;

	/**
	 * Kept as fields so onBackPressed can cancel the navigation that goAhead posted.
	 */
	private Runnable finalizer;
	private Handler splashTimeHandler;
	/**
	 * Filled in onCreate with the package info, including its signatures.
	 */
	PackageInfo info;

	/**
	 * Parameters for the install-source analytics event; filled only on the first run that gets a
	 * geolocation answer.
	 */
	private Map<String, String> articleParams;

	private NetworkStateReceiver networkStateReceiver;
	/**
	 * Tracks registration so onResume does not register twice and onDestroy unregisters only while
	 * still registered.
	 */
	private boolean receiverRegistered = false;
	/**
	 * Stays null until getImei fills it from ANDROID_ID.
	 */
	private String identifier = null;
	private SplashActivity ctx = SplashActivity.this;

	/**
	 * Milliseconds goAhead waits before leaving the splash; 1000 gives a one-second pause.
	 */
	private int delay = 1000;
	/**
	 * Starts true, so networkAvailable restarts the flow only after networkUnavailable has set it
	 * to false.
	 */
	private boolean network_available = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		final String appPackageName = getApplicationContext().getPackageName();

		// Starts AppsFlyer tracking with the key held in the string resources.
		AppsFlyerLib.getInstance().startTracking(this.getApplication(),
				getString(R.string.apps_flyer_id));
		AppsFlyerLib.getInstance().setImeiData(identifier);

		// For each signing certificate, takes a SHA-1 digest of its bytes and prints it
		// Base64-encoded to standard output; the result is only logged and is not used elsewhere.
		try {
			info = getPackageManager().getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				System.out.println("hh hash key "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Replaces the shared static activity list with a fresh empty one on every splash start.
		QuavidorConstants.ACTIVITIES = new ArrayList<>();

		// setStatusBarColor exists only from API 21, so older devices keep the default status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(ContextCompat.getColor(ctx,
					R.color.splash_header));
		}
		// Registered here and flagged, so the first onResume skips a second registration.
		networkStateReceiver = new NetworkStateReceiver();
		networkStateReceiver.addListener(this);
		this.registerReceiver(networkStateReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		receiverRegistered = true;

		// Both helpers must exist before getCountryDetails and appConfigDetails, which use them.
		dialog = new QuavidorDialogs(ctx);
		cd = new ConnectionDetector(ctx);

		// Must be created before the geolocation callback fills it.
		articleParams = new HashMap<String, String>();
		// Resets the playing_song_type preference to an empty string on every launch.
		saveIntoPrefs("playing_song_type", "");
		// Runs alongside both paths below; its answer only lands in preferences and the analytics
		// event.
		getCountryDetails();

		// Any one of the four extras selects the push path, even when notification_key itself is
		// null.
		if (getIntent().getStringExtra("notification_key") != null
				|| getIntent().getStringExtra("content_type") != null
				|| getIntent().getStringExtra("content_id") != null
				|| getIntent().getStringExtra("url") != null) {
			// Stores the identifier here because this path skips appConfigDetails, which would
			// otherwise call getImei.
			getImei();
			notification_key = getIntent().getStringExtra("notification_key");
			content_id = getIntent().getStringExtra("content_id");
			content_type = getIntent().getStringExtra("content_type");
			url = getIntent().getStringExtra("url");
			navigateToPush(url, notification_key);
			// Finishes right after starting the target, with no config fetch, update check or
			// delay.
			finish();
		} else {
			appConfigDetails();
		}
	}

	/**
	 * Reads ANDROID_ID only while identifier is empty, so repeated calls reuse one value, and it
	 * writes that value to the imei preference on every call.
	 */
	private void getImei() {
		if (identifier == null || identifier.length() == 0) {
			identifier = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		saveIntoPrefs("imei", identifier);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers again after onPause cleared the flag.
		if (!receiverRegistered) {
			registerReceiver(networkStateReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is cleared before unregistering, so onResume registers again even when
		// unregistering fails.
		receiverRegistered = false;
		try {
			unregisterReceiver(networkStateReceiver);
		} catch (IllegalArgumentException e) {

		} catch (Throwable th) {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. That case is ignored, and anything else is rethrown.
			throw th;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has normally unregistered already and cleared the flag, so this runs only when
		// the receiver is still registered.
		if (receiverRegistered) {
			receiverRegistered = false;
			unregisterReceiver(networkStateReceiver);
		}
	}

	private void appConfigDetails() {
		// Stores the device identifier before the config request so later screens can read it from
		// preferences.
		getImei();
		// When offline, only a message is shown and nothing navigates; the flow resumes from
		// networkAvailable once connectivity returns.
		if (cd.isConnectingToInternet()) {
			RestClient.get().getAppConfigDetails(new Callback<AppConfigPojo>() {

				@Override
				public void failure(RetrofitError error) {
					// A config stored by an earlier start lets the app go on; without one the
					// next screens cannot start, so only a message is shown.
					if (getAppConfigJson() != null) {
						checkAppUpdate();
					} else {
						dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
								"Please check your internet connection and try again."
										+ "\n");
					}
				}

				@Override
				public void success(AppConfigPojo pojo, Response response) {
					// A null response or a false status does nothing, so the splash stays without
					// a dialog or navigation.
					if (pojo != null) {
						if (pojo.getStatus() == true) {
							// The config is saved before checkAppUpdate runs, because
							// checkAppUpdate reads it back through getAppConfigJson.
							saveAppConfigData(pojo.getData());
							QuavidorConstants.BASE_URL_ANALYTICS = pojo
									.getData().getAnalytics_log_url();
							saveIntoPrefs("analyticsUrl", pojo.getData()
									.getAnalytics_log_url());

							// Converts seconds to milliseconds; a value of 30 becomes 30000.
							QuavidorConstants.PLAYING_TIME = pojo.getData()
									.getStream_time_second() * 1000;
							QuavidorConstants.SONG_LIMIT = pojo.getData().getAlbum_song_limit();

							// These two requests run for every user; the three below run only when
							// a non-empty session_id preference exists.
							getCartDataFirstTime();
							getAvailOffers();
							if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
								getNotificationsSize();
								getNumberofDownload();
								getDownloadedCount();
							}
							// Called last, so the preloads above are only started, not finished,
							// when the update check or navigation runs.
							checkAppUpdate();
						}
					}
				}
			});
		} else {
			// Uses the cached config's own internet-fail text when a config exists, and the
			// default text otherwise.
			if (getAppConfigJson() != null) {
				dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
						getAppConfigJson().getInternat_fail() + "\n");
			} else {
				dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL,
						"Please check your internet connection and try again."
								+ "\n");
			}
		}
	}

	private void getCountryDetails() {
		// When offline nothing is requested; networkAvailable calls this method again later, and a
		// failed request is ignored.
		if (cd.isConnectingToInternet()) {
			RestClient.get().getGeolocation(new Callback<AppConfigPojo>() {

				@Override
				public void failure(RetrofitError error) {

				}

				@Override
				public void success(AppConfigPojo pojo, Response response) {
					if (pojo != null) {
						if (pojo.getStatus() == true) {
							// Stores country, IP, state and city as preferences for use elsewhere.
							saveIntoPrefs("COUNTRY", pojo.getData()
									.getCountry());
							saveIntoPrefs("IP", pojo.getData().getIp());
							saveIntoPrefs("STATE", pojo.getData().getState());
							saveIntoPrefs("CITY_USER", pojo.getData().getCity());

							// An empty firstTime preference marks the first run; setting it to
							// second makes the event below log once while that preference is kept.
							String first_time = getFromPrefs("firstTime");
							if (first_time == null || first_time.length() == 0) {
								saveIntoPrefs("firstTime", "second");
								String installed_source = getPackageManager()
										.getInstallerPackageName(
												getPackageName());
								// A null installer, or the text null, is recorded as Debugger
								// Mode, as with an app installed from a development machine.
								if (installed_source != null && !installed_source.equals("null")) {
									articleParams.put("installation",
											installed_source);
								} else {
									articleParams.put("installation",
											"Debugger Mode");
								}
								// Retrofit delivers this callback on the main thread after
								// onCreate returns, so identifier is whatever getImei set by then.
								articleParams.put("device_id", identifier);
								// The event carries three values: installation source, device_id
								// and installation_country.
								articleParams.put("installation_country", pojo
										.getData().getCountry());
								FlurryAgent.logEvent("installation_source",
										articleParams);
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Required by NotifyAdapterInterface, but this screen does nothing here.
	 */
	@Override
	public void notifyAdapter() {

	}

	private void goAhead() {
		// Each call creates a new handler and runnable, so onBackPressed can cancel only the most
		// recent one.
		splashTimeHandler = new Handler();
		finalizer = new Runnable() {
			public void run() {
				Uri data = getIntent().getData();
				// A launch URI containing DOWNLOAD_URL opens the download manager; any other
				// launch, including one with no URI, opens the home screen.
				if (data != null
						&& data.toString().contains(
								QuavidorConstants.DOWNLOAD_URL)) {
					Intent intent = new Intent(ctx, DownloadManagerActivity.class);
					startActivity(intent);
				} else {
					Intent i = new Intent(ctx, HomeActivity.class);
					startActivity(i);
				}
				// Finishes the splash so back does not return to it, then plays the slide-in
				// transition.
				finish();
				overridePendingTransition(R.anim.pull_in_right,
						R.anim.push_out_left);

			}
		};
		// Created on the main thread, the handler runs the runnable there after delay
		// milliseconds.
		splashTimeHandler.postDelayed(finalizer, delay);
	}

	public void navigateToPush(String url2, String notification_key2) {

		// A null key, like a key matching no branch, starts nothing, and the caller still
		// finishes this activity.
		if (notification_key2 == null) return;
		// Keys are compared ignoring case, so HOME_MP3 and home_mp3 pick the same branch; nearly
		// every branch passes url2 as notification_url.
		if (notification_key2.equalsIgnoreCase("home_mp3")) {
			Intent intent = new Intent(ctx, HomeActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", "home_mp3");
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("more_offer")) {
			Intent intent = new Intent(ctx, AvailOffersActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("album_details")) {
			Intent intent = new Intent(ctx, Mp3HindiAlbumDetail.class);
			intent.putExtra("notification_url", url2);
			// content_type, when present, must hold a decimal integer, or Integer.valueOf throws
			// NumberFormatException.
			if (content_type != null) {
				intent.putExtra("c_type", Integer.valueOf(content_type));
			}
			// The album id is taken from the content_id field.
			intent.putExtra("album_id", content_id);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("artist_details")) {
			Intent intent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("content_type", content_type);
			// Unlike album_details, this branch passes content_type as the raw string and sets an
			// empty from value.
			intent.putExtra("from", "");
			intent.putExtra("content_id", content_id);
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("hindi_films_mp3")) {
			Intent intent = new Intent(ctx, CategoryListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("geetmala_all_mp3")
				|| notification_key2.equalsIgnoreCase("geetmala_1950")
				|| notification_key2.equalsIgnoreCase("geetmala_1960")
				|| notification_key2.equalsIgnoreCase("geetmala_1970")
				|| notification_key2.equalsIgnoreCase("geetmala_1980")
				|| notification_key2.equalsIgnoreCase("geetmala_1990")
				|| notification_key2.equalsIgnoreCase("geetmala_2000")) {
			Intent intent = new Intent(ctx, Mp3HindiLandingActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("regional_home_mp3")) {
			Intent intent = new Intent(ctx, LanguageListActivity.class);
			intent.putExtra("notification_url", url2);
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("regional_telugu_mp3")
				|| notification_key2.equalsIgnoreCase("regional_marathi_mp3")
				|| notification_key2.equalsIgnoreCase("regional_kannada_mp3")
				|| notification_key2.equalsIgnoreCase("regional_punjabi_mp3")) {
			Intent intent = new Intent(ctx, Mp3RegionalActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("regional_other_mp3")) {
			Intent intent = new Intent(ctx, Regional_Others.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("classical_home_mp3")) {
			Intent intent = new Intent(ctx, ClassicalListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2
				.equalsIgnoreCase("hindustani_mp3")
				|| notification_key2.equalsIgnoreCase("carnatic_mp3")
				|| notification_key2.equalsIgnoreCase("hinduatani_artist")
				|| notification_key2.equalsIgnoreCase("carnatic_artist")) {
			Intent intent = new Intent(ctx, ClassicalHindustaniActivity.class);
			intent.putExtra("notification_url", url2);
			// The label comes from the key's prefix, so carnatic_artist gives Carnatic and every
			// other key here, such as hinduatani_artist, gives Hindustani.
			intent.putExtra("from", notification_key2.toLowerCase().startsWith("carnatic") ? "Carnatic" : "Hindustani");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("fusion_mp3")
				|| notification_key2.equalsIgnoreCase("fusion_artist")) {
			Intent intent = new Intent(ctx, ClassicalFusionListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "Fusion");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("rabindra_sangeet_mp3")
				|| notification_key2.equalsIgnoreCase("nazrul_geet_mp3")) {
			Intent intent = new Intent(ctx, RabindraSangeetActivity.class);
			intent.putExtra("notification_url", url2);
			// nazrul_geet_mp3 gives Nazrul Geet, and rabindra_sangeet_mp3 gives Rabindra Sangeet.
			intent.putExtra("from", notification_key2.toLowerCase().startsWith("nazrul") ? "Nazrul Geet" : "Rabindra Sangeet");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("ghazals_sufi_mp3")) {
			Intent intent = new Intent(ctx, GajalSufiActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "mp3");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("other_mp3")) {
			Intent intent = new Intent(ctx, OtherLandingListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("remix_mp3")) {
			Intent intent = new Intent(ctx, RemixSongsActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("cart")) {
			Intent intent = new Intent(ctx, CartActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("offer_popup_mp3")) {
			Intent intent = new Intent(ctx, HomeActivity.class);
			// This branch passes content_id and the key instead of a notification URL.
			intent.putExtra("content_id", content_id);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("download")) {
			// A non-empty session_id opens the download manager; otherwise the login screen opens
			// and receives the key, with no URL.
			if (getFromPrefs("session_id").length() > 0) {
				Intent intent = new Intent(ctx, DownloadManagerActivity.class);
				intent.putExtra("notification_url", url2);
				intent.putExtra("from", "notification");
				startActivity(intent);
			} else {
				Intent intent = new Intent(ctx, LoginActivity.class);
				intent.putExtra("from", "notification");
				intent.putExtra("notification_key", notification_key2);
				startActivity(intent);
			}
		} else if (notification_key2.equalsIgnoreCase("devotional_artist")) {
			// devotional_artist and devotional_home_mp3 build identical intents.
			Intent intent = new Intent(ctx, Mp3Devotional.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("devotional_home_mp3")) {
			Intent intent = new Intent(ctx, Mp3Devotional.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("ghazals_sufi_artist")) {
			Intent intent = new Intent(ctx, GajalSufiActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("rabindra_sangeet_artist")
				|| notification_key2.equalsIgnoreCase("nazrul_geet_artist")) {
			Intent intent = new Intent(ctx, RabindraSangeetActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", notification_key2.toLowerCase().startsWith("nazrul") ? "Nazrul Geet" : "Rabindra Sangeet");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("album_regional_telugu")
				|| notification_key2.equalsIgnoreCase("album_regional_marathi")
				|| notification_key2.equalsIgnoreCase("album_regional_kannada")
				|| notification_key2.equalsIgnoreCase("album_regional_punjabi")) {
			Intent intent = new Intent(ctx, BuyAnyAlbumListing.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("ghazals_sufi")) {
			Intent intent = new Intent(ctx, GajalSufiActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("notification_key", notification_key2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("album_home_mp3")) {
			Intent intent = new Intent(ctx, CategoryListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2.equalsIgnoreCase("hindi_films")) {
			Intent intent = new Intent(ctx, BuyAnyAlbumHindiLanding.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		} else if (notification_key2
				.equalsIgnoreCase("album_regional_films")) {
			// Same target as regional_home_mp3, but this branch also sets from to notification.
			Intent intent = new Intent(ctx, LanguageListActivity.class);
			intent.putExtra("notification_url", url2);
			intent.putExtra("from", "notification");
			startActivity(intent);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Cancels navigation still pending from goAhead, so leaving with back does not open the
		// next screen a moment later; the null checks cover the case where goAhead never ran.
		if (splashTimeHandler != null && finalizer != null) {
			splashTimeHandler.removeCallbacks(finalizer);
		}
	}

	@Override
	public void networkAvailable() {
		// Runs the same push-or-config choice as onCreate, but only after networkUnavailable set
		// the flag; repeated available broadcasts do nothing.
		if (!network_available) {
			network_available = true;
			getCountryDetails();
			if (getIntent().getStringExtra("notification_key") != null
					|| getIntent().getStringExtra("content_type") != null
					|| getIntent().getStringExtra("content_id") != null
					|| getIntent().getStringExtra("url") != null) {
				notification_key = getIntent().getStringExtra(
						"notification_key");
				content_id = getIntent().getStringExtra("content_id");
				content_type = getIntent().getStringExtra("content_type");
				url = getIntent().getStringExtra("url");
				navigateToPush(url, notification_key);
				finish();
			} else {
				appConfigDetails();
			}
		}
	}

	@Override
	public void networkUnavailable() {
		// Only records the loss; requests already in flight and pending navigation are left alone.
		network_available = false;
	}

	/*
	 * Compares the installed version code with the one from the app
	 * configuration and shows an update dialog, optional or mandatory, when a
	 * newer version is available; otherwise continues to the next screen.
	 */
	public void checkAppUpdate() {

		PackageInfo pinfo = null;
		String version = "";
		// Stays 0 if the package lookup fails, which later skips the version comparison and goes
		// straight to goAhead.
		int versionCode = 0;

		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pinfo.versionName; // current app version
			versionCode = pinfo.versionCode; // Current App Version code

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		int remoteVersionCode = 0;
		/* getting remote version details */
		String remoteVersion;
		try {

			// The parsed numbers are discarded; these calls only check that each name is digits
			// and dots. For example, 2.1.3 becomes 213 and passes, while 2.1-beta throws, leaves
			// remoteVersionCode at 0, and skips the update check.
			Integer.parseInt(version.replace(".", ""));
			remoteVersion = getAppConfigJson().getApp_version().getVersion();

			Integer.parseInt(remoteVersion.replace(".", ""));
			remoteVersionCode = getAppConfigJson().getApp_version()
					.getVersion_code();

		} catch (NumberFormatException nfe) {
		}

		// Either code being 0 skips the comparison. A local code of 12 against a remote 14 shows
		// the dialog, while 14 against 14 continues.
		if (versionCode != 0 && remoteVersionCode != 0)
			if (versionCode < remoteVersionCode) {

				// The config's mandatory flag picks the dialog type; false as the argument means
				// no way to continue without updating.
				if (getAppConfigJson().getApp_version().isMandatory_update()) {
					showUpdateDialog(false); /*
											 * App will not proceed without
											 * update
											 */
				} else {
					showUpdateDialog(true); /*
											 * App will proceed between update
											 */
				}
			} else {
				goAhead();
			}
		else {
			goAhead();
		}
	}

	/* Method to decide which dialog we are showing to user */
	private void showUpdateDialog(boolean type) {

		// This local dialog hides the QuavidorDialogs field of the same name inside this method.
		final Dialog dialog = new Dialog(ctx,
				android.R.style.Theme_Translucent_NoTitleBar);
		// A freshly made dialog is not showing yet, so the block below always runs for it.
		dialog.setContentView(R.layout.custom_dialog);

		if (!dialog.isShowing()) {
			TextView txtview = (TextView) dialog.findViewById(R.id.text_exit);

			TextView headerview = (TextView) dialog
					.findViewById(R.id.dialog_header);
			headerview.setVisibility(View.VISIBLE);
			// Header and positive-button text default to the constants; the mandatory branch
			// overwrites both.
			headerview.setText(QuavidorConstants.UPDATE_DIALOG_TITLE);

			Button submitDialogButton = (Button) dialog
					.findViewById(R.id.btn_yes_exit);

			submitDialogButton.setText(QuavidorConstants.UPDATE_DIALOG_POSITIVE_BUTTON);

			ImageView submitView = (ImageView) dialog
					.findViewById(R.id.dialog_header_cross);

			LinearLayout noButton_layout = (LinearLayout) dialog
					.findViewById(R.id.btn_no_exit_LL);

			Button cancelDialogButton = (Button) dialog
					.findViewById(R.id.btn_no_exit);

			// Optional update: shows the config's version message and the second button, and the
			// cross closes the dialog and continues to the next screen.
			if (type) {
				txtview.setText(getAppConfigJson().getApp_version_msg());
				noButton_layout.setVisibility(View.VISIBLE);

				submitView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						goAhead();
					}
				});

			} else {
				// Mandatory update: hides the second button, and the cross only closes the dialog
				// and finishes, so the app goes no further.
				headerview.setText("Mandatory Update");
				submitDialogButton.setText("PROCEED");
				txtview.setText(getAppConfigJson()
						.getApp_update_compulsorily_msg());
				noButton_layout.setVisibility(View.GONE);

				submitView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});

			}

			// Set in both cases, though the button's layout is hidden for a mandatory update.
			cancelDialogButton.setText(QuavidorConstants.UPDATE_DIALOG_NEGATIVE_BUTTON);

			submitDialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// In both modes, the positive button calls the inherited launchMarket and
					// finishes the splash without going to the next screen.
					launchMarket(ctx);
					finish();
				}
			});

			cancelDialogButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses and continues, the same as the cross in the optional case.
					dialog.dismiss();
					goAhead();
				}
			});
			dialog.show();
		}
	}
}
