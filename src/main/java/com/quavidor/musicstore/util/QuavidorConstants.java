package com.quavidor.musicstore.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * App-wide constants and the few static values the screens share at runtime.
 */
public class QuavidorConstants {

    /**
     * Server root; every string-built URL and the Retrofit endpoint start with it, so it ends
     * with "/". It is a setting: the system property musicstore.base_url overrides the default.
     * The URLs below that are built from it are fixed when this class loads.
     */
    public static String BASE_URL = System.getProperty("musicstore.base_url", "http://localhost:8080/");

    /**
     * Analytics endpoint, assigned from the app config (analytics_log_url).
     */
    public static String BASE_URL_ANALYTICS = "";

    /**
     * Page for an order that costs nothing; callers append "guest_id=...".
     */
    public static final String PAYMENT_URL = BASE_URL + "payment?";

    /**
     * A launch URI containing this text opens the download manager.
     */
    public static final String DOWNLOAD_URL = "downloadmanager";

    /**
     * Page size of the paged lists and of the artiste lists.
     */
    public static final int LIMIT = 20;
    public static final int ARTIST_LIMIT = 30;

    /**
     * File sizes come in KB; dividing by this gives MB.
     */
    public static final int KB_TO_MB = 1024;

    /**
     * Preview length in ms (the config's stream_time_second x 1000).
     */
    public static int PLAYING_TIME = 30000;

    /**
     * Albums with no more songs than this are sold per song only (config album_song_limit).
     */
    public static int SONG_LIMIT = 0;

    /**
     * Player state: a song is loaded, and it is paused.
     */
    public static boolean IS_PLAYING = false;
    public static boolean IS_PAUSED = false;

    /**
     * Number of offers from the last /offer call.
     */
    public static int AVAIL_OFFERS = 0;

    /**
     * Row of the download list being fetched.
     */
    public static int pos = 0;

    /**
     * Screens that registered themselves, so the drawer, logout and payment can finish them.
     */
    public static ArrayList<Activity> ACTIVITIES = new ArrayList<>();

    public static Activity CART_ACTIVITY;

    /**
     * Session id, set after sign-up.
     */
    public static String HEADER = "";

    /**
     * Album of the song last played from an album screen.
     */
    public static String PLAYING_SONG_ALBUM_ID = "";
    public static String PLAYING_SONG_CURRENCY = "";
    public static String PLAYING_SONG_PRICE = "";
    public static String PLAYING_SONG_PRICE_HD = "";

    /**
     * Letter strip of the lists: "ALL" and "#" are turned into ALL and SPECIAL by
     * convertAlphabet. The artiste strip has letters only.
     */
    public static final String[] items = {"ALL", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    public static final String[] artist_arr = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    /**
     * alpha values for every letter and for names starting with anything but a letter.
     */
    public static final String ALL = "all";
    public static final String SPECIAL = "special";

    /**
     * ctype of an artiste search, and the order of the popular artiste list.
     */
    public static final int Artist = 3;
    public static final String ORDER = "popular";

    /**
     * Preference keys.
     */
    public static final String D_TYPE = "d_type";
    public static final String COUPON_CODE = "coupon_code";
    public static final String LOGGEDINFROM = "loggedinfrom";
    public static final String NOTIFICATION_SIZE = "notification_size";
    public static final String DOWNLOAD_SIZE = "download_size";
    public static final String DOWNLOADED_SIZE = "downloaded_size";

    /**
     * Dialog titles and messages.
     */
    public static final String INTERNET_FAIL = "No Internet Connection";
    public static final String NO_DATA = "No data found";
    public static final String LOGIN_FAILED = "Sign In Failed";
    public static final String LOGIN_ERROR = "We could not sign you in. Please try again.";
    public static final String FORGOT_PASSWORD = "Forgot Password";
    public static final String PASSWORD_MISMATCH = "Password Mismatch";
    public static final String REGISTRATION_FAILED = "Registration Failed";
    public static final String RESET_PASSWORD = "Reset Password";
    public static final String LINK_EXPIRED = "Link Expired";
    public static final String PROFILE_UPDATE_FAILED = "Profile Update Failed";
    public static final String STATE_OF_RESIDENCE = "State of Residence";
    public static final String Number_FAILED = "Mobile Number";
    public static final String UPDATE_DIALOG_TITLE = "Update Available";
    public static final String UPDATE_DIALOG_POSITIVE_BUTTON = "UPDATE";
    public static final String UPDATE_DIALOG_NEGATIVE_BUTTON = "CANCEL";
}
