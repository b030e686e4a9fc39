/*
 * Drives the app's side navigation drawer: it fills in the header (signed-in name and photo, or a
 * sign-in prompt), shows cart, notification and download badge counts, and turns taps on menu rows
 * into screen changes or a sign-out. A touch on a row only records its position in selectedPos and
 * closes the drawer; the ActionBarDrawerToggle built in setUp acts on that position once the
 * drawer has fully closed. Header and badges are drawn in onCreateView and refreshed on every
 * drawer open from shared preferences and the host BaseActivity. A Google Plus client is kept
 * connected while the fragment is started so a Google sign-in can be cleared on sign-out.
 */
package com.quavidor.musicstore.fragments;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.AboutUsActivity;
import com.quavidor.musicstore.activity.AvailOffersActivity;
import com.quavidor.musicstore.activity.BaseActivity;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.activity.DownloadManagerActivity;
import com.quavidor.musicstore.activity.GeneralActivity;
import com.quavidor.musicstore.activity.HomeActivity;
import com.quavidor.musicstore.activity.LoginActivity;
import com.quavidor.musicstore.activity.NotificationsActivity;
import com.quavidor.musicstore.activity.SettingsActivity;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.LogOutPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment Class for LHS Slider List
 */
public class DrawerFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult> {

    // google client
    private GoogleApiClient mGoogleApiClient;

    // Define Fragment Variables
    private DrawerLayout drawerlayout;
    /**
     * Sign-in/sign-out row label and cart badge; both are rewritten when the drawer opens and
     * after a sign-out.
     */
    private TextView logout_title, cart_count_drawer;
    /**
     * Offers row, shown only for the "IN" country code, and the layout holding the signed-in name,
     * hidden when there is no session.
     */
    private LinearLayout offers, name_text_layout;
    private QuavidorDialogs dialog;
    private ConnectionDetector connectionDetector;
    /**
     * Notification and download badges plus the header name and "my account" texts, refreshed each
     * time the drawer opens.
     */
    private TextView notification_title, download_title, userName, myAcc;
    /**
     * Created in setUp and registered there as the drawer listener; null until setUp has run.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Header block whose gravity switches between NO_GRAVITY (signed in) and CENTER (signed out);
     * a tap on it opens settings (position 7).
     */
    private LinearLayout dear_user_text_layout;
    private ImageView userImage;

    /**
     * Menu position chosen by the user, handled once the drawer has closed (-1 for none)
     */
    private int selectedPos = -1;

    /**
     * Requires the host activity to be a BaseActivity, since it is cast to one throughout; any
     * other host fails with a ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.left_slide_list_layout, container, false);
        // Reset on every view creation so a position left over from an earlier view cannot fire a
        // navigation when the drawer next closes.
        selectedPos = -1;
        dialog = new QuavidorDialogs(getActivity());
        connectionDetector = new ConnectionDetector(getActivity());
        dear_user_text_layout = (LinearLayout) view.findViewById(R.id.dear_user_text_layout);
        LinearLayout home_menu_option = (LinearLayout) view.findViewById(R.id.home_menu_option);
        LinearLayout cart_menu_option = (LinearLayout) view.findViewById(R.id.cart_menu_option);
        LinearLayout downloads_menu_option = (LinearLayout) view.findViewById(R.id.downloads_menu_option);
        offers = (LinearLayout) view.findViewById(R.id.offers_menu_option);
        name_text_layout = (LinearLayout) view.findViewById(R.id.name_text_layout);
        LinearLayout settings_menu_option = (LinearLayout) view.findViewById(R.id.settings_menu_option);
        LinearLayout aboutUs_menu_option = (LinearLayout) view.findViewById(R.id.aboutUs_menu_option);
        LinearLayout contactUs_menu_option = (LinearLayout) view.findViewById(R.id.contactUs_menu_option);
        LinearLayout notifications_menu_option = (LinearLayout) view.findViewById(R.id.notifications_menu_option);
        LinearLayout logout_menu_option = (LinearLayout) view.findViewById(R.id.logout_menu_option);

        ImageView home_icon = (ImageView) view.findViewById(R.id.home_icon);
        ImageView offers_icon = (ImageView) view.findViewById(R.id.offers_icon);
        ImageView cart_icon = (ImageView) view.findViewById(R.id.cart_icon);
        ImageView downloads_icon = (ImageView) view.findViewById(R.id.downloads_icon);
        ImageView notifications_icon = (ImageView) view.findViewById(R.id.notifications_icon);
        ImageView aboutUs_icon = (ImageView) view.findViewById(R.id.aboutUs_icon);
        ImageView contactUs_icon = (ImageView) view.findViewById(R.id.contactUs_icon);
        ImageView settings_icon = (ImageView) view.findViewById(R.id.settings_icon);
        ImageView logout_icon = (ImageView) view.findViewById(R.id.logout_icon);

        TextView home_title = (TextView) view.findViewById(R.id.home_title);
        TextView offers_title = (TextView) view.findViewById(R.id.offers_title);
        TextView cart_title = (TextView) view.findViewById(R.id.cart_title);
        notification_title = (TextView) view.findViewById(R.id.notification_title);
        download_title = (TextView) view.findViewById(R.id.download_title);
        TextView downloads_title = (TextView) view.findViewById(R.id.downloads_title);
        TextView notifications_title = (TextView) view.findViewById(R.id.notifications_title);
        TextView aboutUs_title = (TextView) view.findViewById(R.id.aboutUs_title);
        TextView contactUs_title = (TextView) view.findViewById(R.id.contactUs_title);
        TextView settings_title = (TextView) view.findViewById(R.id.settings_title);
        logout_title = (TextView) view.findViewById(R.id.logout_title);
        cart_count_drawer = (TextView) view.findViewById(R.id.cart_count_drawer);

        // Offers are shown only when the configured country code is "IN", compared
        // case-insensitively, so "in" also shows it; a null or any other code hides the row.
        if (((BaseActivity) getActivity()).getAppConfigJson().getCountry_code() != null) {
            if (((BaseActivity) getActivity()).getAppConfigJson().getCountry_code().equalsIgnoreCase("IN")) {
                offers.setVisibility(View.VISIBLE);
            } else {
                offers.setVisibility(View.GONE);
            }
        } else {
            offers.setVisibility(View.GONE);
        }

        // Positions 0 to 8 passed here are the values the drawer-close switch dispatches on: 0
        // home, 1 offers, 2 cart, 3 downloads, 4 notifications, 5 the about-us row (opens
        // GeneralActivity), 6 contact us, 7 settings, 8 sign in/out. Changing a number here means
        // changing the matching case in setUp.
        setImage(home_menu_option, home_title, home_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.home_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.home, null), 0);
        setImage(offers, offers_title, offers_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.avail_offers_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.avail_offers, null), 1);
        setImage(cart_menu_option, cart_title, cart_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.music_cart_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.music_cart, null), 2);
        setImage(downloads_menu_option, downloads_title, downloads_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.downloads_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.downloads, null), 3);
        setImage(notifications_menu_option, notifications_title, notifications_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.notifications_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.notifications, null), 4);
        setImage(aboutUs_menu_option, aboutUs_title, aboutUs_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.about_us_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.about_us, null), 5);
        setImage(contactUs_menu_option, contactUs_title, contactUs_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.phone_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.phone, null), 6);
        setImage(settings_menu_option, settings_title, settings_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.settings_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.settings, null), 7);
        setImage(logout_menu_option, logout_title, logout_icon, ResourcesCompat.getDrawable(getResources(), R.mipmap.signout_h, null), ResourcesCompat.getDrawable(getResources(), R.mipmap.signout, null), 8);

        userName = (TextView) view.findViewById(R.id.home_menu_UserName);
        myAcc = (TextView) view.findViewById(R.id.home_menu_MyAcc);
        userImage = (ImageView) view.findViewById(R.id.home_menu_UserImage);

        // A non-empty stored session id is what counts as signed in; getFromPrefs returns "" for a
        // missing key, so the length test is the effective check.
        if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
            userName.setText(getFromPrefs("name"));
            myAcc.setText(getResources().getString(R.string.my_account));
            myAcc.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.NO_GRAVITY;
            dear_user_text_layout.setLayoutParams(params);
            name_text_layout.setVisibility(View.VISIBLE);
            // The profile photo is loaded only when a stored image value exists; otherwise the
            // layout's default image stays.
            if (getFromPrefs("userimage") != null && getFromPrefs("userimage").length() > 0) {
                ((BaseActivity) getActivity()).setProfileImageInLayout(getActivity(), (int) getResources().getDimension(R.dimen.image_width_drawer_fragment), (int) getResources().getDimension(R.dimen.image_width_drawer_fragment), getFromPrefs("userimage"), userImage);
            }
            logout_title.setText(getResources().getString(R.string.signout));
        } else {
            // Signed-out header: centered greeting, no account line, and the last row reads "sign
            // in" rather than "sign out".
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            dear_user_text_layout.setLayoutParams(params);
            userName.setText(getResources().getString(R.string.dear_user));
            myAcc.setText("");
            name_text_layout.setVisibility(View.GONE);
            myAcc.setVisibility(View.GONE);
            logout_title.setText(getResources().getString(R.string.signin));
        }


        // The cart badge count is the size of the activity's JSON object, e.g. three entries show
        // "3"; a null or empty object hides the badge.
        if (((BaseActivity) getActivity()).getJsonObject() != null && ((BaseActivity) getActivity()).getJsonObject().size() > 0) {
            cart_count_drawer.setVisibility(View.VISIBLE);
            cart_count_drawer.setText("" + ((BaseActivity) getActivity()).getJsonObject().size());
        } else {
            cart_count_drawer.setVisibility(View.GONE);
        }


        // Badge counts come from integer prefs; a value of 0 or less hides the badge, e.g. 5 shows
        // "5".
        if (((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE) > 0) {
            notification_title.setVisibility(View.VISIBLE);
            notification_title.setText("" + ((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE));
        } else {
            notification_title.setVisibility(View.GONE);
        }

        if (((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE) > 0) {
            download_title.setVisibility(View.VISIBLE);
            download_title.setText("" + ((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE));
        } else {
            download_title.setVisibility(View.GONE);
        }

        // Tapping the header takes the same close-then-dispatch path as a menu row, using position
        // 7 so it behaves like the settings row.
        dear_user_text_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = 7;
                drawerlayout.closeDrawers();
            }
        });

        // Client used only to clear a Google Plus default account during sign-out; it registers
        // this fragment for connection callbacks and people-load results.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this)
                .addApi(Plus.API, Plus.PlusOptions.builder().build())
                .addScope(Plus.SCOPE_PLUS_LOGIN).build();
        // Connects right away; onStart connects again and onStop disconnects, tying the connection
        // to the fragment's started state.
        mGoogleApiClient.connect();


        return view;
    }

    /*
    * Function to highlight the menu item while touched and record its position on release
    * */
    private void setImage(final LinearLayout l, final TextView tv, final ImageView imgview, final Drawable dselected, final Drawable dnotSelected, final int pos) {
        // Returning true consumes the whole gesture, so later events of the same touch come to
        // this listener; ACTION_MOVE is not handled, so the highlight persists until UP or CANCEL.
        l.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(16)
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Press feedback: selected icon, highlight background and white text.
                    case MotionEvent.ACTION_DOWN: {

                        imgview.setImageDrawable(dselected);
                        l.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.lhs_selected));
                        tv.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white));
                        break;
                    }
                    // A cancelled touch, e.g. the drawer intercepting a swipe, clears any recorded
                    // position and restores normal colours so nothing navigates.
                    case MotionEvent.ACTION_CANCEL: {
                        selectedPos = -1;
                        l.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white));
                        tv.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black));
                        imgview.setImageDrawable(dnotSelected);
                        break;
                    }

                    // Release records this row's position and starts closing the drawer; the
                    // actual navigation happens later in onDrawerClosed. drawerlayout must already
                    // be set by setUp, or this throws.
                    case MotionEvent.ACTION_UP: {
                        imgview.setImageDrawable(dnotSelected);
                        selectedPos = pos;
                        drawerlayout.closeDrawers();
                        l.setBackgroundColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.white));
                        tv.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), R.color.black));

                    }
                }


                return true;
            }
        });
    }


    /*
* Function to log out with the help of Google
* */
    private void googlePlusLogout() {
        // Only acts on a connected client; if it is not connected the Google account is left as
        // is.
        if (mGoogleApiClient.isConnected()) {
            // Clearing the default account before disconnecting means the next Google sign-in is
            // not silently reused; reconnecting keeps the client ready for later use.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }

    }

    /*
    * Function to set up the drawer with proper view and actions
    * */
    public void setUp(DrawerLayout drawerlayout) {
        // Stored for use by the touch listeners and navigation methods, so setUp must be called
        // before the user can touch a row.
        this.drawerlayout = drawerlayout;
        // The toggle doubles as the drawer listener: opening refreshes the header and badges,
        // closing dispatches the recorded menu position.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerlayout, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ((BaseActivity) getActivity()).hideSoftKeyboard();
                // Re-reads the session each time the drawer opens, so a sign-in or sign-out done
                // on another screen shows up here; unlike onCreateView, the signed-out branch also
                // resets the photo to the fallback image.
                if (getFromPrefs("session_id").length() > 0) {
                    userName.setText(getFromPrefs("name"));
                    myAcc.setText(getResources().getString(R.string.my_account));
                    myAcc.setVisibility(View.VISIBLE);
                    name_text_layout.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.gravity = Gravity.NO_GRAVITY;
                    dear_user_text_layout.setLayoutParams(params);
                    if (getFromPrefs("userimage") != null && getFromPrefs("userimage").length() > 0) {
                        ((BaseActivity) getActivity()).setProfileImageInLayout(getActivity(), (int) getResources().getDimension(R.dimen.image_width_drawer_fragment), (int) getResources().getDimension(R.dimen.image_width_drawer_fragment), getFromPrefs("userimage"), userImage);
                    }
                    logout_title.setText(getResources().getString(R.string.signout));
                } else {
                    userName.setText(getResources().getString(R.string.dear_user));
                    myAcc.setText("");
                    myAcc.setVisibility(View.GONE);
                    name_text_layout.setVisibility(View.GONE);
                    logout_title.setText(getResources().getString(R.string.signin));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    params.gravity = Gravity.CENTER;
                    dear_user_text_layout.setLayoutParams(params);
                    userImage.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.fallback_image));

                }

                // Same badge rules as in onCreateView, repeated so counts changed since the view
                // was built are shown on open.
                if (((BaseActivity) getActivity()).getJsonObject() != null && ((BaseActivity) getActivity()).getJsonObject().size() > 0) {
                    cart_count_drawer.setVisibility(View.VISIBLE);
                    cart_count_drawer.setText("" + ((BaseActivity) getActivity()).getJsonObject().size());
                } else {
                    cart_count_drawer.setVisibility(View.GONE);
                }
                if (((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE) > 0) {
                    notification_title.setVisibility(View.VISIBLE);
                    notification_title.setText("" + ((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.NOTIFICATION_SIZE));
                } else {
                    notification_title.setVisibility(View.GONE);
                }

                if (((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE) > 0) {
                    download_title.setVisibility(View.VISIBLE);
                    download_title.setText("" + ((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE));
                } else {
                    download_title.setVisibility(View.GONE);
                }
                // Asks the host to rebuild its options menu after the drawer opens.
                getActivity().invalidateOptionsMenu();
            }

            /* Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View drawerView) {
                // The task's top activity is read before dispatching so a row for the screen
                // already shown does not start a second copy of it.
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                // Called after reading the top activity but before navigating, so the toggle's own
                // close handling runs first.
                super.onDrawerClosed(drawerView);
                // Nothing happens when no row was released (-1), e.g. the drawer was swiped shut
                // or a touch was cancelled.
                if (selectedPos != -1) {
                    switch (selectedPos) {
                        // getShortClassName drops the app package prefix, so on the home screen it
                        // reads ".activity.HomeActivity" and the screen is left in place.
                        case 0:
                            if (!cn.getShortClassName().equals(".activity.HomeActivity"))
                                navigateToHome();
                            else
                                drawerlayout.closeDrawers();

                            break;
                        case 1:
                            if (!cn.getShortClassName().equals(".activity.AvailOffersActivity"))
                                navigateToOffers();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        case 2:
                            if (!cn.getShortClassName().equals(".activity.CartActivity"))
                                navigateToCart();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        case 3:
                            if (!cn.getShortClassName().equals(".activity.DownloadManagerActivity"))
                                navigateToDownloads();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        case 4:
                            if (!cn.getShortClassName().equals(".activity.NotificationsActivity"))
                                navigateToNotifications();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        // Position 5 belongs to the about-us row but is compared against and
                        // navigates to GeneralActivity.
                        case 5:
                            if (!cn.getShortClassName().equals(".activity.GeneralActivity"))
                                navigateToGeneralScreen();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        // Contact us has no current-screen check, so it always opens a new
                        // AboutUsActivity with the contact URL.
                        case 6:
                            navigateToContactUs();
                            break;
                        case 7:
                            if (!cn.getShortClassName().equals(".activity.SettingsActivity"))
                                navigateToSettings();
                            else
                                drawerlayout.closeDrawers();
                            break;
                        // Position 8 goes to logout(), which signs out when a session exists and
                        // otherwise opens the login screen.
                        case 8:
                            logout();
                            break;
                    }
                    // Cleared after dispatch so the next close without a new tap does nothing.
                    selectedPos = -1;
                }
            }
        };

        // Added, not set, so other drawer listeners the host registers keep working.
        drawerlayout.addDrawerListener(mDrawerToggle);
    }

    /*
* Function to get the get variables from shared preferences
* */
    public String getFromPrefs(String key) {
        // All session and profile values live in this private preferences file; the same keys are
        // written through BaseActivity.saveIntoPrefs.
        SharedPreferences settings = getActivity().getSharedPreferences("com.quavidor.musicstore.prefs", Context.MODE_PRIVATE);
        // A missing key yields "" rather than null, which is why callers test length() > 0 for
        // "signed in".
        String value = settings.getString(key, "");
        return value;
    }


    /*
   * Navigate to Home Screen
   * */
    private void navigateToHome() {
        // Every tracked activity is finished but none is removed from the shared list; then the
        // current activity finishes and a fresh HomeActivity starts, with the left-to-right
        // animation used for going back.
        drawerlayout.closeDrawers();
        for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
            if (QuavidorConstants.ACTIVITIES.get(i) != null) {
                QuavidorConstants.ACTIVITIES.get(i).finish();
            }
        }
        getActivity().finish();
        startActivity(new Intent(getActivity(), HomeActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /*
* Navigate to General Screen
* */
    private void navigateToGeneralScreen() {
        drawerlayout.closeDrawers();
        // Finishes an already-tracked instance of the target screen first so the stack holds at
        // most one copy from this path; the same pattern is used for each screen below.
        removeActivity(getResources().getString(R.string.package_name) + ".GeneralActivity");
        startActivity(new Intent(getActivity(), GeneralActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /*
   * Navigate to Cart Screen
   * */
    private void navigateToCart() {
        drawerlayout.closeDrawers();
        removeActivity(getResources().getString(R.string.package_name) + ".CartActivity");
        startActivity(new Intent(getActivity(), CartActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /*
 * Navigate to Section
 * */
    private void navigateToNotifications() {
        drawerlayout.closeDrawers();
        removeActivity(getResources().getString(R.string.package_name) + ".NotificationsActivity");
        startActivity(new Intent(getActivity(), NotificationsActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /*
 * Navigate to Section
 * */
    private void navigateToContactUs() {
        drawerlayout.closeDrawers();
        // The contact-us screen is AboutUsActivity, given the configured contact URL as the "url"
        // extra.
        removeActivity(getResources().getString(R.string.package_name) + ".AboutUsActivity");
        Intent abouyIntent = new Intent(getActivity(), AboutUsActivity.class);
        abouyIntent.putExtra("url", ((BaseActivity) getActivity()).getAppConfigJson().getContact_us());
        startActivity(abouyIntent);
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /*
* Navigate to Section
* */
    private void navigateToOffers() {
        drawerlayout.closeDrawers();
        removeActivity(getResources().getString(R.string.package_name) + ".AvailOffersActivity");
        startActivity(new Intent(getActivity(), AvailOffersActivity.class));
        getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /*
   * Navigate to Section
   * */
    private void navigateToDownloads() {
        drawerlayout.closeDrawers();

        // Downloads need a session; without one the app-config sign-in message is shown through
        // loginRequiredAlert.
        if (getFromPrefs("session_id").length() > 0) {
            // The download manager opens when either the pending (DOWNLOAD_SIZE) or completed
            // (DOWNLOADED_SIZE) count is positive, e.g. 0 pending and 2 completed still opens it.
            if (((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOAD_SIZE) > 0 || ((BaseActivity) getActivity()).getIntFromPrefs(QuavidorConstants.DOWNLOADED_SIZE) > 0) {
                removeActivity(getResources().getString(R.string.package_name) + ".DownloadManagerActivity");
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            } else {
                // With both counts at zero the screen is not opened; the configured
                // download-manager message is shown in a dialog instead.
                dialog.displayCommonDialogWithHeader("Download Manager", ((BaseActivity) getActivity()).getAppConfigJson().getDownload_manager());
            }
        } else {
            ((BaseActivity) getActivity()).loginRequiredAlert(((BaseActivity) getActivity()).getAppConfigJson().getSign_required_download());
        }
    }

    /*
* Navigate to Section
* */
    private void navigateToSettings() {
        drawerlayout.closeDrawers();
        // Settings also require a session and show the config's sign-in-required text otherwise.
        if (getFromPrefs("session_id").length() > 0) {
            removeActivity(getResources().getString(R.string.package_name) + ".SettingsActivity");
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            getActivity().overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            ((BaseActivity) getActivity()).loginRequiredAlert(((BaseActivity) getActivity()).getAppConfigJson().getSignin_required());
        }
    }

    /*
* Finish and remove the first tracked activity whose name contains the given string
* */
    private void removeActivity(String activityName) {
        // Scans the shared activity list in order and acts on the first entry whose toString
        // contains the given name; later matches are left alone.
        for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
            if (QuavidorConstants.ACTIVITIES.get(i) != null) {
                if (QuavidorConstants.ACTIVITIES.get(i).toString().contains(activityName)) {
                    QuavidorConstants.ACTIVITIES.get(i).finish();
                    // Removing inside the loop is only done on the match, and the break that
                    // follows stops iteration before the shifted indices matter.
                    QuavidorConstants.ACTIVITIES.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Function to logout the user and show an alert on submit
     */
    private void logout() {
        // Closed first so the confirm dialog or login screen appears over the content, not over
        // the drawer.
        drawerlayout.closeDrawers();
        // A new full-screen translucent dialog is built on each call, so repeated taps never reuse
        // an old one.
        final Dialog d = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        d.setContentView(R.layout.custom_dialog);
        // With no session the last row means "sign in", so control goes to the else branch that
        // opens LoginActivity.
        if (getFromPrefs("session_id").length() > 0) {
            if (!d.isShowing()) {
                TextView tv = (TextView) d.findViewById(R.id.text_exit);
                TextView dialog_header_TV = (TextView) d.findViewById(R.id.dialog_header);
                ImageView dialog_header_cross_img = (ImageView) d.findViewById(R.id.dialog_header_cross);
                dialog_header_TV.setVisibility(View.VISIBLE);
                tv.setText(((BaseActivity) getActivity()).getAppConfigJson().getSignout_popup());
                dialog_header_TV.setText("Sign Out");
                Button b = (Button) d.findViewById(R.id.btn_yes_exit);
                b.setText("YES");
                Button btn_no_exit = (Button) d.findViewById(R.id.btn_no_exit);
                btn_no_exit.setText("NO");

                // The cross and the NO button only dismiss; nothing is cleared.
                dialog_header_cross_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        d.dismiss();
                    }
                });

                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Without a connection nothing is signed out and the dialog stays open
                        // behind the internet-failure message.
                        if (connectionDetector.isConnectingToInternet()) {
                            d.dismiss();
                            // Local UI and flags are reset before the server call so the app looks
                            // signed out even if the request fails.
                            notification_title.setVisibility(View.GONE);
                            ((BaseActivity) getActivity()).saveIntoPrefs("refreshNeeded", "yes");
                            ((BaseActivity) getActivity()).showCartCounter("logout");

                            // Provider-specific sign-out is picked from the stored login source:
                            // "gmail" clears the Google account, "fb" logs out of Facebook;
                            // "fbkit" and any other value need no extra step here.
                            if (getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("gmail")) {
                                googlePlusLogout();
                            } else if (getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("fb")) {
                                // The Facebook SDK is initialized before LoginManager is used,
                                // since this path can run without any earlier Facebook setup.
                                FacebookSdk.sdkInitialize(getActivity().getApplicationContext());
                                LoginManager.getInstance().logOut();
                            } else if (getFromPrefs(QuavidorConstants.LOGGEDINFROM).equals("fbkit")) {

                            }
                            userName.setText(getResources().getString(R.string.dear_user));
                            myAcc.setText("");
                            myAcc.setVisibility(View.GONE);
                            logout_title.setText(getResources().getString(R.string.signin));
                            userImage.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.mipmap.fallback_image));

                            // Finishes every tracked activity so no signed-in screen stays on the
                            // back stack.
                            for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
                                if (QuavidorConstants.ACTIVITIES.get(i) != null) {
                                    QuavidorConstants.ACTIVITIES.get(i).finish();
                                }
                            }
                            // The session and user ids are read here, before the lines below clear
                            // them, so the request carries the ids of the session being ended; the
                            // call is asynchronous and its result does not change local state.
                            RestClient.get().logout(getFromPrefs("session_id"), "logout", getFromPrefs("id"), new Callback<LogOutPojo>() {
                                @Override
                                public void success(LogOutPojo logOutPojo, Response response) {
                                    // The result is only inspected; any failure or non-success
                                    // response is ignored because the local session is cleared
                                    // regardless.
                                    if (logOutPojo != null) {
                                        if (logOutPojo.getStatus()) {
                                            String status = logOutPojo.getData().getListener().getLogout();
                                        }
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {

                                }
                            });
                            // A fresh home screen is started before prefs are wiped; its
                            // extras-free intent means it reads whatever state the prefs hold when
                            // it loads.
                            Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                            startActivity(homeIntent);


                            ((BaseActivity) getActivity()).saveIntoPrefs("session_id", "");
                            ((BaseActivity) getActivity()).saveIntoPrefs("id", "");
                            ((BaseActivity) getActivity()).saveIntoPrefs("userimage", "");
                            ((BaseActivity) getActivity()).saveIntoPrefs(QuavidorConstants.COUPON_CODE, "");
                            ((BaseActivity) getActivity()).saveIntIntoPrefs(QuavidorConstants.NOTIFICATION_SIZE, 0);
                            ((BaseActivity) getActivity()).saveIntIntoPrefs(QuavidorConstants.DOWNLOAD_SIZE, 0);
                        } else {
                            // Shows the configured internet-failure text with a trailing newline
                            // under the INTERNET_FAIL header.
                            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, (((BaseActivity) getActivity()).getAppConfigJson().getInternat_fail() + "\n"));
                        }
                    }
                });
                btn_no_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });
                d.show();
            }
        } else {
            // Signed-out users go to the login screen with the same left-to-right animation used
            // for home.
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reconnects each time the fragment starts; onCreateView has already connected once for
        // the first start.
        mGoogleApiClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disconnects only when connected, releasing the Google client while the fragment is not
        // visible.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Once connected, requests the visible people list with this fragment as the result
        // callback; onResult receives the outcome.
        Plus.PeopleApi.loadVisible(mGoogleApiClient, null).setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // A suspended connection is simply retried.
        mGoogleApiClient.connect();
    }

    /**
     * A failed connection is ignored; googlePlusLogout then finds the client disconnected and
     * skips clearing the account.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Receives the people list requested in onConnected; the result is not used.
     */
    @Override
    public void onResult(People.LoadPeopleResult peopleData) {

    }

}
