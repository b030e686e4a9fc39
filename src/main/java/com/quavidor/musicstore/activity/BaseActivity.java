package com.quavidor.musicstore.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.quavidor.musicstore.BuildConfig;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.FilterCategoryListAdapter;
import com.quavidor.musicstore.fragments.DrawerFragment;
import com.quavidor.musicstore.model.ApiAnalytics;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.model.ServiceGenerator;
import com.quavidor.musicstore.pojo.AddToCartPojo;
import com.quavidor.musicstore.pojo.AnalyticsBasePojo;
import com.quavidor.musicstore.pojo.AppConfigDataPojo;
import com.quavidor.musicstore.pojo.AvailOfferPojo;
import com.quavidor.musicstore.pojo.BasePojo;
import com.quavidor.musicstore.pojo.CartItemPojo;
import com.quavidor.musicstore.pojo.CartPojo;
import com.quavidor.musicstore.pojo.DownloadManagerPojo;
import com.quavidor.musicstore.pojo.HomeBannerPojo;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.pojo.NotificationPojo;
import com.quavidor.musicstore.pojo.OfferDataPojo;
import com.quavidor.musicstore.pojo.RecommendationsAlbumPojo;
import com.quavidor.musicstore.pojo.RecommendationsPojo;
import com.quavidor.musicstore.services.PlayerService;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.ImageLoadingUtils;
import com.quavidor.musicstore.util.NotifyAdapterInterface;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;
import com.quavidor.musicstore.util.QuickAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Parent of every screen. It holds the shared preferences helpers, the toolbar and navigation
 * drawer, the local cart and the add-to-cart pop-ups, the preview player, image loading and the
 * start-up and sign-in calls that keep the cart, offer, notification and download counts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private static final String PREFS_NAME = "com.quavidor.musicstore.prefs";
    /**
     * Pref keys of the app config, the saved category list and the local cart (a JSON list of
     * ItemsAddedInCartPojo).
     */
    private static final String APP_CONFIG = "AppConfigObject";
    private static final String CATEGORY_LIST = "CategoryObject";
    private static final String CART_LIST = "CartObject";

    /**
     * Wrapper of the screen's layout, see setContentView. The drawer opens only after a
     * setDrawerAndToolbar call has attached the DrawerFragment.
     */
    protected DrawerLayout mDrawerLayout;

    /**
     * Player: the service's Messenger once bound, messages waiting for the binding, and the row
     * views of the song this screen last played.
     */
    private Messenger playerMessenger;
    private boolean playerBound = false;
    private final ArrayList<Message> pendingPlayerMessages = new ArrayList<>();
    private boolean playerReceiversRegistered = false;
    private boolean playingStateAsked = false;
    private String startedSongId;
    /**
     * The song the player was last started with, from any screen: the one a tap pauses or resumes
     * (the "playing_song_id" pref is written by some callers before the tap reaches here).
     */
    private static String playerSongId;
    private ImageView playingImageView;
    private CircularSeekBar playingSeekBar;
    private MP3HindiSongListPojo playingSong;

    /**
     * Puts the screen's layout into the drawer wrapper, so the toolbar ids exist as soon as the
     * content view is set. The toolbar stays hidden until setDrawerAndToolbar* shows it.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_drawer_layout);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart may have changed on another screen.
        showCartCounter("resume");
        if (playerBound) {
            registerPlayerReceivers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the screen in front follows the player.
        if (playerReceiversRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(isPlayingReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(seekPositionReceiver);
            playerReceiversRegistered = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (playerBound) {
            // A preview this screen started ends with it.
            if (getFromPrefs("playing_song_id").equals(startedSongId)) {
                stopPlayer();
            }
            unbindService(playerConnection);
            playerBound = false;
        }
        super.onDestroy();
    }

    // region Preferences

    public void saveIntoPrefs(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key gives "".
     */
    public String getFromPrefs(String key) {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(key, "");
    }

    public void saveIntIntoPrefs(String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key gives 0.
     */
    public int getIntFromPrefs(String key) {
        return getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getInt(key, 0);
    }

    /**
     * Stores the app config as JSON under "AppConfigObject", where PlayerService and the adapters
     * read it too.
     */
    public void saveAppConfigData(AppConfigDataPojo appConfigData) {
        saveIntoPrefs(APP_CONFIG, new Gson().toJson(appConfigData));
    }

    /**
     * Null until the config has been saved once.
     */
    public AppConfigDataPojo getAppConfigJson() {
        return new Gson().fromJson(getFromPrefs(APP_CONFIG), AppConfigDataPojo.class);
    }

    /**
     * Keeps the category list of the last category screen for the toolbar drop-down.
     */
    public void saveCategoryJsonObject(List<HomeBannerPojo> categories) {
        saveIntoPrefs(CATEGORY_LIST, new Gson().toJson(categories));
    }

    private ArrayList<HomeBannerPojo> getCategoryJsonObject() {
        return new Gson().fromJson(getFromPrefs(CATEGORY_LIST), new TypeToken<ArrayList<HomeBannerPojo>>() {
        }.getType());
    }

    /**
     * Saves the local cart. A null list is stored as null.
     */
    public void saveJsonObject(ArrayList<ItemsAddedInCartPojo> cartItems) {
        saveIntoPrefs(CART_LIST, new Gson().toJson(cartItems));
    }

    /**
     * The local cart, or null when none has been saved.
     */
    public ArrayList<ItemsAddedInCartPojo> getJsonObject() {
        return new Gson().fromJson(getFromPrefs(CART_LIST), new TypeToken<ArrayList<ItemsAddedInCartPojo>>() {
        }.getType());
    }

    // endregion

    // region Network

    /**
     * Synchronous GET that returns the body, or "" when the request fails. Call it off the main
     * thread (AsyncTask.doInBackground).
     */
    public String getAsyncTaskData(String url) {
        try {
            return new String(fetch(url), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * json parsed as type, or null when json is null, empty or not JSON of that shape, which the
     * callers report as a server error.
     */
    public <T> T parseJson(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * The global search suggestions; the caller has already encoded the query.
     */
    public String getAsyncTaskDataGlobal(String url) {
        return getAsyncTaskData(url);
    }

    /**
     * The artiste search; the caller has already encoded the query.
     */
    public String getAsyncTaskDataArtisteSearch(String url) {
        return getAsyncTaskData(url);
    }

    /**
     * The body of a GET on url. A "|" (the artiste filter "201~1|211~8") is sent as %7C: the
     * server refuses a request line that is not a valid URI.
     */
    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.replace("|", "%7C")).openConnection();
        connection.setConnectTimeout(7000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Logs a successful API response URL to the analytics server (the config's analytics_log_url,
     * kept in pref "analyticsUrl"). Nothing is sent before the config has given that URL.
     */
    public void checkCommonURL(String responseUrl) {
        String analyticsUrl = QuavidorConstants.BASE_URL_ANALYTICS;
        if (analyticsUrl == null || analyticsUrl.length() == 0) {
            analyticsUrl = getFromPrefs("analyticsUrl");
        }
        if (analyticsUrl.length() == 0) {
            return;
        }
        ServiceGenerator.createService(ApiAnalytics.class, analyticsUrl).postAnalytics(BuildConfig.VERSION_NAME, "response",
                Uri.parse(responseUrl).getPath(), getFromPrefs("imei"), getFromPrefs("id"), responseUrl, new Callback<AnalyticsBasePojo>() {
                    @Override
                    public void success(AnalyticsBasePojo analyticsBasePojo, Response response) {

                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * "wifi" or "mobile" for the active connection, "" without one.
     */
    public String checkConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
        }
        return "";
    }

    /**
     * URL-safe base64 without line breaks, for values sent in a query (the download order_no).
     */
    public String base64Encoding(String value) {
        return encode(value, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    /**
     * Standard base64 without line breaks (the payment page's str).
     */
    public String base64EncodingWithoutUrl(String value) {
        return encode(value, Base64.NO_WRAP);
    }

    private static String encode(String value, int flags) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), flags);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion

    // region Start-up and sign-in calls

    /**
     * Merges the server cart into the local cart. Items are flagged as the signed-in user's when
     * a session exists, so signing out removes them again (showCartCounter("logout")).
     */
    public void getCartDataFirstTime() {
        RestClient.get().getCartData(getFromPrefs("session_id"), getFromPrefs("imei"), new Callback<CartPojo>() {
            @Override
            public void success(CartPojo pojo, Response response) {
                if (pojo != null && pojo.getStatus() && pojo.getData() != null && pojo.getData().getCart() != null) {
                    checkCommonURL(response.getUrl());
                    ArrayList<ItemsAddedInCartPojo> cartItems = getJsonObject();
                    if (cartItems == null) {
                        cartItems = new ArrayList<>();
                    }
                    boolean loggedIn = getFromPrefs("session_id").length() > 0;
                    addServerCartItems(cartItems, pojo.getData().getCart().getMp3(), loggedIn);
                    addServerCartItems(cartItems, pojo.getData().getCart().getHd(), loggedIn);
                    addServerCartItems(cartItems, pojo.getData().getCart().getAlbum(), loggedIn);
                    saveJsonObject(cartItems);
                    showCartCounter("server");
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    private void addServerCartItems(ArrayList<ItemsAddedInCartPojo> cartItems, ArrayList<CartItemPojo> serverItems, boolean loggedIn) {
        if (serverItems == null) {
            return;
        }
        for (CartItemPojo item : serverItems) {
            if (item != null && !isInCart(cartItems, item.getId(), item.getCtype())) {
                cartItems.add(newCartItem(item.getId(), item.getCtype(), loggedIn));
            }
        }
    }

    /**
     * Stores the number of offers in QuavidorConstants.AVAIL_OFFERS.
     */
    public void getAvailOffers() {
        RestClient.get().getavailOffers(new Callback<AvailOfferPojo>() {
            @Override
            public void success(AvailOfferPojo pojo, Response response) {
                if (pojo != null && pojo.getStatus()) {
                    checkCommonURL(response.getUrl());
                    QuavidorConstants.AVAIL_OFFERS = pojo.getData() != null ? pojo.getData().size() : 0;
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Stores the number of notifications in pref NOTIFICATION_SIZE. update_status 0 leaves them
     * unread; NotificationsActivity marks them read when it lists them.
     */
    public void getNotificationsSize() {
        RestClient.get().getNotificationList(getFromPrefs("session_id"), getFromPrefs("imei"), 0, new Callback<NotificationPojo>() {
            @Override
            public void success(NotificationPojo pojo, Response response) {
                if (pojo != null && pojo.getStatus() && pojo.getData() != null) {
                    checkCommonURL(response.getUrl());
                    saveIntIntoPrefs(QuavidorConstants.NOTIFICATION_SIZE, pojo.getData().size());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Stores the number of purchased songs and albums still to download (tab 1) in pref
     * DOWNLOAD_SIZE.
     */
    public void getNumberofDownload() {
        getDownloadCount("1", QuavidorConstants.DOWNLOAD_SIZE);
    }

    /**
     * Stores the number of songs and albums already downloaded (tab 2) in pref DOWNLOADED_SIZE.
     */
    public void getDownloadedCount() {
        getDownloadCount("2", QuavidorConstants.DOWNLOADED_SIZE);
    }

    private void getDownloadCount(String tab, final String prefKey) {
        RestClient.get().downloadAllItems(getFromPrefs("session_id"), tab, "0", "" + QuavidorConstants.LIMIT, new Callback<DownloadManagerPojo>() {
            @Override
            public void success(DownloadManagerPojo pojo, Response response) {
                if (pojo != null && pojo.getStatus() && pojo.getData() != null) {
                    checkCommonURL(response.getUrl());
                    saveIntIntoPrefs(prefKey, pojo.getData().getSongCount() + pojo.getData().getAlbumCount());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Registers the device's push token for the signed-in listener. The result is not used.
     */
    public void sendRegistrationId(String registrationId, String imei) {
        RestClient.get().sendRegistrationId(getFromPrefs("session_id"), imei, "android", registrationId, new Callback<BasePojo>() {
            @Override
            public void success(BasePojo basePojo, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    // endregion

    // region Cart

    private static boolean isInCart(ArrayList<ItemsAddedInCartPojo> cartItems, String id, String type) {
        for (ItemsAddedInCartPojo cartItem : cartItems) {
            if (cartItem.getId().equals(id) && cartItem.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static ItemsAddedInCartPojo newCartItem(String id, String type, boolean loggedIn) {
        ItemsAddedInCartPojo cartItem = new ItemsAddedInCartPojo();
        cartItem.setId(id);
        cartItem.setType(type);
        cartItem.setLoggedIn(loggedIn);
        return cartItem;
    }

    /**
     * Empties the local cart after a payment.
     */
    public void emptyCart() {
        saveJsonObject(new ArrayList<ItemsAddedInCartPojo>());
        showCartCounter("payment");
    }

    /**
     * Shows the number of local cart items on the toolbar cart. from "logout" first removes the
     * items that belong to the signed-in user's server cart.
     */
    public void showCartCounter(String from) {
        ArrayList<ItemsAddedInCartPojo> cartItems = getJsonObject();
        if (from.equals("logout") && cartItems != null) {
            for (int i = cartItems.size() - 1; i >= 0; i--) {
                if (cartItems.get(i).isLoggedIn()) {
                    cartItems.remove(i);
                }
            }
            saveJsonObject(cartItems);
        }
        TextView cartQuantity = (TextView) findViewById(R.id.cart_quantity);
        if (cartQuantity != null) {
            if (cartItems != null && cartItems.size() > 0) {
                cartQuantity.setVisibility(View.VISIBLE);
                cartQuantity.setText("" + cartItems.size());
            } else {
                cartQuantity.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pop-up to add a song as MP3 or HD. cType is the screen's content type, passed on to the
     * recommendation screen that follows.
     */
    public QuickAction setupQuickAction(String songId, int cType) {
        return songQuickAction(songId, cType, false);
    }

    /**
     * Same pop-up on the recommendation screen: adding opens no further recommendations.
     */
    public QuickAction setupQuickActionRecommendation(String songId) {
        return songQuickAction(songId, getAppConfigJson().getC_type().getSONG(), true);
    }

    /**
     * Pop-up to add a whole album as MP3 or HD (price, priceHd).
     */
    public QuickAction setupQuickActionAlbum(String albumId, int cType, String currency, String price, String priceHd) {
        return albumQuickAction(albumId, cType, currency, price, priceHd, false, false);
    }

    /**
     * The album pop-up opening to the left, for add buttons at the right edge of a row.
     */
    public QuickAction setupQuickActionAlbumLeft(String albumId, int cType, String currency, String price, String priceHd) {
        return albumQuickAction(albumId, cType, currency, price, priceHd, true, false);
    }

    /**
     * The left album pop-up on the recommendation screen: adding opens no further
     * recommendations.
     */
    public QuickAction setupQuickActionAlbumLeftRecommendation(String albumId, String currency, String price, String priceHd) {
        return albumQuickAction(albumId, getAppConfigJson().getC_type().getALBUM(), currency, price, priceHd, true, true);
    }

    /**
     * Songs are priced by the config (mp3_price, hp_price); the HD row needs an HD price.
     */
    private QuickAction songQuickAction(final String songId, final int cType, final boolean recommendation) {
        final AppConfigDataPojo config = getAppConfigJson();
        QuickAction quickAction = new QuickAction(this, false);
        quickAction.setMp3Action("MP3 " + priceText(config.getCurrency(), config.getMp3_price()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(songId, config.getC_type().getSONG(), cType, "song", recommendation);
            }
        });
        if (config.getHp_price() != null && config.getHp_price().length() > 0) {
            quickAction.setHdAction("HD " + priceText(config.getCurrency(), config.getHp_price()), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(songId, config.getC_type().getSONGHD(), cType, "song", recommendation);
                }
            });
        }
        return quickAction;
    }

    private QuickAction albumQuickAction(final String albumId, final int cType, String currency, String price, String priceHd,
                                         boolean left, final boolean recommendation) {
        final AppConfigDataPojo config = getAppConfigJson();
        QuickAction quickAction = new QuickAction(this, left);
        quickAction.setMp3Action("MP3 " + priceText(currency, price), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(albumId, config.getC_type().getALBUM(), cType, "album", recommendation);
            }
        });
        if (priceHd != null && priceHd.length() > 0) {
            quickAction.setHdAction("HD " + priceText(currency, priceHd), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addToCart(albumId, config.getC_type().getALBUMHD(), cType, "album", recommendation);
                }
            });
        }
        return quickAction;
    }

    /**
     * "Rs." is shown as the rupee sign, as on the price labels of the lists.
     */
    private String priceText(String currency, String price) {
        if ("Rs.".equals(currency)) {
            return getResources().getString(R.string.Rs) + " " + price;
        }
        return currency + " " + price;
    }

    /**
     * Adds the item (as cartType) to the server cart and then to the local cart, and, unless
     * added from the recommendation screen, opens the recommendations for it.
     */
    private void addToCart(final String id, final int cartType, final int cType, final String type, final boolean recommendation) {
        final QuavidorDialogs dialog = new QuavidorDialogs(this);
        if (!new ConnectionDetector(this).isConnectingToInternet()) {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
            return;
        }
        final ProgressDialog loading = QuavidorDialogs.showLoading(this);
        loading.setCanceledOnTouchOutside(false);
        RestClient.get().addToCartWithoutLogin(getFromPrefs("session_id"), getFromPrefs("id"), cartType + "|" + id,
                getFromPrefs("imei"), recommendation ? "1" : "0", new Callback<AddToCartPojo>() {
                    @Override
                    public void success(AddToCartPojo pojo, Response response) {
                        loading.dismiss();
                        if (pojo != null) {
                            if (pojo.getStatus()) {
                                checkCommonURL(response.getUrl());
                                ArrayList<ItemsAddedInCartPojo> cartItems = getJsonObject();
                                if (cartItems == null) {
                                    cartItems = new ArrayList<>();
                                }
                                if (!isInCart(cartItems, id, "" + cartType)) {
                                    cartItems.add(newCartItem(id, "" + cartType, getFromPrefs("session_id").length() > 0));
                                    saveJsonObject(cartItems);
                                }
                                showCartCounter("add");
                                if (!recommendation) {
                                    showRecommendations(id, cartType, cType, type);
                                }
                            } else {
                                dialog.displayCommonDialog(pojo.getError());
                            }
                        } else {
                            dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        loading.dismiss();
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                });
    }

    /**
     * Opens RecommendationActivity when the server recommends something for the added item.
     */
    private void showRecommendations(String id, int cartType, final int cType, String type) {
        if (type.equals("song")) {
            RestClient.get().recommendation(getFromPrefs("imei"), getFromPrefs("id"), "" + cartType, id, new Callback<RecommendationsPojo>() {
                @Override
                public void success(RecommendationsPojo pojo, Response response) {
                    if (pojo != null && pojo.getStatus() && pojo.getData() != null && pojo.getData().size() > 0) {
                        checkCommonURL(response.getUrl());
                        openRecommendations("song", cType, pojo.getData());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            RestClient.get().recommendationAlbum(getFromPrefs("imei"), getFromPrefs("id"), "" + cartType, id, new Callback<RecommendationsAlbumPojo>() {
                @Override
                public void success(RecommendationsAlbumPojo pojo, Response response) {
                    if (pojo != null && pojo.getStatus() && pojo.getData() != null && pojo.getData().size() > 0) {
                        checkCommonURL(response.getUrl());
                        openRecommendations("album", cType, pojo.getData());
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }

    private void openRecommendations(String type, int cType, ArrayList<?> list) {
        Intent intent = new Intent(this, RecommendationActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("cType", "" + cType);
        intent.putExtra("songs_list", list);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    // endregion

    // region Dialogs

    /**
     * Tells the user to sign in, with a button that opens LoginActivity.
     */
    public void loginRequiredAlert(String message) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        TextView header = (TextView) dialog.findViewById(R.id.dialog_header);
        header.setVisibility(View.VISIBLE);
        header.setText(getResources().getString(R.string.signin));
        ((TextView) dialog.findViewById(R.id.text_exit)).setText(message);
        Button signIn = (Button) dialog.findViewById(R.id.btn_yes_exit);
        signIn.setText("SIGN IN");
        Button cancel = (Button) dialog.findViewById(R.id.btn_no_exit);
        cancel.setText("CANCEL");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
            }
        });
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        cancel.setOnClickListener(dismiss);
        dialog.findViewById(R.id.dialog_header_cross).setOnClickListener(dismiss);
        dialog.show();
    }

    /**
     * Opens the app's store page, in the market app when there is one.
     */
    public void launchMarket(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Shows one offer; Apply keeps its coupon code (pref COUPON_CODE) for the checkout.
     */
    public void displayOfferDialog(final OfferDataPojo data) {
        final Dialog offerDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        offerDialog.setContentView(R.layout.offer_dialog_layout);
        ((TextView) offerDialog.findViewById(R.id.offer_title)).setText(data.getTitle());
        ((TextView) offerDialog.findViewById(R.id.offer_sub_title)).setText(data.getSub_title());
        TextView offerTerms = (TextView) offerDialog.findViewById(R.id.offer_terms);
        if (data.getTerm() != null) {
            offerTerms.setText("Terms: " + data.getTerm());
        } else {
            offerTerms.setVisibility(View.GONE);
        }
        ((TextView) offerDialog.findViewById(R.id.offer_validity)).setText("Offer valid till " + data.getExpiry_date());
        ((EditText) offerDialog.findViewById(R.id.coupon_code)).setText(data.getCoupon_code());

        offerDialog.findViewById(R.id.apply_offer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
                saveIntoPrefs(QuavidorConstants.COUPON_CODE, data.getCoupon_code());
                new QuavidorDialogs(BaseActivity.this).displayCommonDialogWithHeader("Coupon Applied", getAppConfigJson().getCoupon_offer());
            }
        });
        offerDialog.findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offerDialog.dismiss();
            }
        });
        offerDialog.show();
    }

    // endregion

    // region Toolbar and drawer

    /**
     * Shows the toolbar with the title and attaches the navigation drawer.
     */
    public void setDrawerAndToolbar(String title) {
        setToolbar(title);
        DrawerFragment drawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById(R.id.drawer_container);
        if (drawerFragment == null) {
            drawerFragment = new DrawerFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_container, drawerFragment).commitNow();
        }
        drawerFragment.setUp(mDrawerLayout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        findViewById(R.id.drawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Toolbar for a page without the drawer: a back button in place of the drawer button.
     */
    public void setDrawerAndToolbarTitle(String title) {
        setToolbar(title);
        findViewById(R.id.drawerButton).setVisibility(View.GONE);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
    }

    /**
     * As setDrawerAndToolbar; a tap on the title opens the saved category list, through which
     * the user switches to another category's screen.
     */
    public void setDrawerAndToolbarWithDropDown(String title) {
        setDrawerAndToolbar(title);
        final ArrayList<HomeBannerPojo> categories = getCategoryJsonObject();
        if (categories != null && categories.size() > 0) {
            final TextView header = (TextView) findViewById(R.id.header);
            header.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.arrow_down_float, 0);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View layout = getLayoutInflater().inflate(R.layout.right_side_language_list, null);
                    PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setWidth(getResources().getInteger(R.integer.popup_window_width));
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    popupWindow.setOutsideTouchable(true);
                    layout.findViewById(R.id.swipeText).setVisibility(View.GONE);
                    ListView list = (ListView) layout.findViewById(R.id.language_list_filter);
                    list.setAdapter(new FilterCategoryListAdapter(BaseActivity.this, categories, header, popupWindow));
                    popupWindow.showAsDropDown(header, getResources().getInteger(R.integer.popup_window_x_offset), getResources().getInteger(R.integer.popup_window_y_offset));
                }
            });
        }
    }

    /**
     * Shows the toolbar: title, back (finishes), search, notifications and cart with its count.
     */
    private void setToolbar(String title) {
        findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header)).setText(title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.global_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity(getResources().getString(R.string.package_name) + ".GlobalSearchActivity");
                openFromToolbar(GlobalSearchActivity.class);
            }
        });
        findViewById(R.id.cart_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity(getResources().getString(R.string.package_name) + ".CartActivity");
                openFromToolbar(CartActivity.class);
            }
        });
        findViewById(R.id.notification_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeActivity(getResources().getString(R.string.package_name) + ".NotificationsActivity");
                openFromToolbar(NotificationsActivity.class);
            }
        });
        showCartCounter("toolbar");
    }

    private void openFromToolbar(Class<?> screen) {
        startActivity(new Intent(this, screen));
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Finishes and forgets the first tracked screen whose toString contains the given name,
     * e.g. the package name plus ".CartActivity".
     */
    public void removeActivity(String activityName) {
        for (int i = 0; i < QuavidorConstants.ACTIVITIES.size(); i++) {
            if (QuavidorConstants.ACTIVITIES.get(i) != null
                    && QuavidorConstants.ACTIVITIES.get(i).toString().contains(activityName)) {
                QuavidorConstants.ACTIVITIES.get(i).finish();
                QuavidorConstants.ACTIVITIES.remove(i);
                break;
            }
        }
    }

    // endregion

    // region Images

    /**
     * Loads the image at url, scaled down to about width x height, into imageView. Until it
     * arrives, and when it cannot be loaded, the fallback image is shown.
     */
    public void setImageInLayout(Context context, int width, int height, String url, ImageView imageView) {
        loadImage(url, width, height, imageView, false);
    }

    /**
     * Home banners fill their whole cell.
     */
    public void setImageInLayoutHome(Context context, int width, int height, String url, ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        loadImage(url, width, height, imageView, false);
    }

    /**
     * The profile picture, cut to a circle.
     */
    public void setProfileImageInLayout(Context context, int width, int height, String url, ImageView imageView) {
        loadImage(url, width, height, imageView, true);
    }

    private void loadImage(final String url, final int width, final int height, final ImageView imageView, final boolean circular) {
        imageView.setImageResource(R.mipmap.fallback_image);
        // The tag tells a recycled row's view which image it is waiting for.
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return downloadBitmap(url, width, height);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap == null || !url.equals(imageView.getTag())) {
                    return;
                }
                if (circular) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    drawable.setCircular(true);
                    imageView.setImageDrawable(drawable);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches and decodes the image at url; width and height above 0 decode it at a reduced
     * size no smaller than those. Null when it cannot be fetched or decoded.
     */
    private Bitmap downloadBitmap(String url, int width, int height) {
        try {
            byte[] bytes = fetch(url);
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = new ImageLoadingUtils(this).calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the full image at the given URL; callers take it in onPostExecute. The result is
     * null when it cannot be loaded.
     */
    public class GetBitmapTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            return downloadBitmap(urls[0], 0, 0);
        }
    }

    /**
     * Returns a blurred copy of the bitmap. ScriptIntrinsicBlur takes a radius of at most 25, so
     * larger values blur by 25.
     */
    public Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float radius) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = RenderScript.create(this);
        Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        script.setRadius(Math.min(radius, 25f));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        renderScript.destroy();
        return bitmap;
    }

    /**
     * Shows the album art over the whole screen; a tap closes it.
     */
    public void setAlbumImageClick(String url) {
        final Dialog imageDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });
        imageDialog.setContentView(image);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        setImageInLayout(this, displayMetrics.widthPixels, displayMetrics.widthPixels, url, image);
        imageDialog.show();
    }

    // endregion

    // region Lists and keyboard

    /**
     * Turns a letter of the A-Z strip into its alpha value: "#" is SPECIAL and "ALL" is ALL.
     */
    public String convertAlphabet(String alpha) {
        if (alpha.equals("#")) {
            alpha = QuavidorConstants.SPECIAL;
        } else if (alpha.equalsIgnoreCase("ALL")) {
            alpha = QuavidorConstants.ALL;
        }
        return alpha;
    }

    /**
     * Shows the letter at position of QuavidorConstants.items in the bubble beside the tapped
     * row of the A-Z strip.
     */
    public void setBubblePosition(View view, TextView rowTextView, int position) {
        showBubble(view, rowTextView, QuavidorConstants.items[position]);
    }

    /**
     * The same for the artiste strip (QuavidorConstants.artist_arr).
     */
    public void setBubblePositionforArtiste(View view, TextView rowTextView, int position) {
        showBubble(view, rowTextView, QuavidorConstants.artist_arr[position]);
    }

    /**
     * Shows the tapped letter view's tag in the bubble beside it and returns that letter.
     */
    public String showListBubbleCommon(View v, TextView rowTextView) {
        String letter = (String) v.getTag();
        showBubble(v, rowTextView, letter);
        return letter;
    }

    private void showBubble(View view, TextView rowTextView, String letter) {
        rowTextView.setText(letter);
        // Placed 5 px above the tapped row; the bubble's column starts level with the strip.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rowTextView.getLayoutParams();
        params.topMargin = view.getTop() - 5;
        rowTextView.setLayoutParams(params);
        rowTextView.setVisibility(View.VISIBLE);
    }

    /**
     * For lists placed inside a scrolling page.
     */
    public static class ListUtils {
        /**
         * Makes the list as tall as all its rows together, so it shows them without scrolling
         * itself.
         */
        public static void setDynamicHeight(ListView listView) {
            ListAdapter adapter = listView.getAdapter();
            if (adapter == null) {
                return;
            }
            int height = 0;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, listView);
                row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                height += row.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    public void hideSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The keyboard's Done key on this field closes the keyboard.
     */
    public void softKeyboardDoneClickListener(final EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // endregion

    // region Player

    private final ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerMessenger = new Messenger(service);
            for (Message message : pendingPlayerMessages) {
                sendMessage(message);
            }
            pendingPlayerMessages.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerMessenger = null;
        }
    };

    /**
     * PlayerService reports play, pause and stop with no extras, the start of a song with
     * is_playing true, and the end (preview time used up, or the track finished) with
     * is_playing false. After a report without extras while a song should be playing, the
     * service is asked once whether it still plays, which tells a preview that ran out.
     */
    private final BroadcastReceiver isPlayingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("is_playing")) {
                playingStateAsked = false;
                if (!intent.getBooleanExtra("is_playing", false)) {
                    songStopped();
                }
            } else if (!playingStateAsked && QuavidorConstants.IS_PLAYING && !QuavidorConstants.IS_PAUSED) {
                playingStateAsked = true;
                sendToPlayer(PlayerService.IS_PLAYING, null);
            } else {
                playingStateAsked = false;
            }
        }
    };

    /**
     * Moves the seek bar with the preview's position, over the preview length.
     */
    private final BroadcastReceiver seekPositionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (playingSeekBar != null) {
                playingSeekBar.setMax(QuavidorConstants.PLAYING_TIME);
                playingSeekBar.setProgress(intent.getIntExtra("current_position", 0));
            }
        }
    };

    /**
     * Dragging the seek bar moves the preview to that point.
     */
    private final CircularSeekBar.OnCircularSeekBarChangeListener seekBarListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, float progress, boolean fromUser) {
            if (fromUser) {
                Bundle bundle = new Bundle();
                bundle.putInt("seek_to", (int) progress);
                sendToPlayer(PlayerService.SEEK_TO, bundle);
            }
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
        }
    };

    /**
     * Plays a preview of the song, or pauses or resumes it when it is the song already playing.
     * The row's play icon and the mini player's seek bar follow, and the stored
     * "playing_song_id" with QuavidorConstants.IS_PLAYING / IS_PAUSED let the lists draw the
     * playing row.
     */
    public void playPauseButtonClickListener(int cType, ImageView imageView, CircularSeekBar seekbar, String isrc, String songId,
                                             MP3HindiSongListPojo data, int pos) {
        playingImageView = imageView;
        playingSeekBar = seekbar;
        seekbar.setOnSeekBarChangeListener(seekBarListener);
        playingSong = data;
        registerPlayerReceivers();
        if (QuavidorConstants.IS_PLAYING && songId.equals(playerSongId)) {
            QuavidorConstants.IS_PAUSED = !QuavidorConstants.IS_PAUSED;
            sendToPlayer(QuavidorConstants.IS_PAUSED ? PlayerService.PAUSE : PlayerService.PLAY, null);
        } else {
            QuavidorConstants.IS_PLAYING = true;
            QuavidorConstants.IS_PAUSED = false;
            saveIntoPrefs("playing_song_id", songId);
            saveIntoPrefs("playing_song_type", "" + cType);
            startedSongId = songId;
            playerSongId = songId;
            Bundle bundle = new Bundle();
            bundle.putString("song_id", songId);
            bundle.putString("isrc", isrc);
            sendToPlayer(PlayerService.START, bundle);
        }
        boolean playing = !QuavidorConstants.IS_PAUSED;
        data.setIs_playing(playing);
        imageView.setImageResource(playing ? R.mipmap.pause_icon : R.mipmap.play_icon);
        seekbar.setBackgroundResource(playing ? R.mipmap.pause_icon_miniplayer : R.mipmap.play_icon_miniplayer);
        seekbar.setVisibility(View.VISIBLE);
        if (this instanceof NotifyAdapterInterface) {
            ((NotifyAdapterInterface) this).notifyAdapter();
        }
    }

    /**
     * Stops the preview that is playing.
     */
    public void stopPlayer() {
        QuavidorConstants.IS_PLAYING = false;
        QuavidorConstants.IS_PAUSED = false;
        saveIntoPrefs("playing_song_id", "");
        sendToPlayer(PlayerService.STOP, null);
    }

    private void songStopped() {
        QuavidorConstants.IS_PLAYING = false;
        QuavidorConstants.IS_PAUSED = false;
        saveIntoPrefs("playing_song_id", "");
        saveIntoPrefs("playing_song_type", "");
        if (playingSong != null) {
            playingSong.setIs_playing(false);
        }
        if (playingImageView != null) {
            playingImageView.setImageResource(R.mipmap.play_icon);
        }
        if (playingSeekBar != null) {
            playingSeekBar.setProgress(0);
            playingSeekBar.setVisibility(View.GONE);
        }
        if (this instanceof NotifyAdapterInterface) {
            ((NotifyAdapterInterface) this).notifyAdapter();
        }
    }

    private void registerPlayerReceivers() {
        if (!playerReceiversRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver(isPlayingReceiver, new IntentFilter(PlayerService.ACTION_IS_PLAYING));
            LocalBroadcastManager.getInstance(this).registerReceiver(seekPositionReceiver, new IntentFilter(PlayerService.ACTION_SEEK_POSITION));
            playerReceiversRegistered = true;
        }
    }

    /**
     * Sends a command to PlayerService, binding to it first when needed.
     */
    private void sendToPlayer(int what, Bundle data) {
        Message message = Message.obtain(null, what);
        if (data != null) {
            message.setData(data);
        }
        if (playerMessenger != null) {
            sendMessage(message);
        } else {
            pendingPlayerMessages.add(message);
            if (!playerBound) {
                playerBound = bindService(new Intent(this, PlayerService.class), playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    private void sendMessage(Message message) {
        try {
            playerMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region Permissions

    /**
     * Before Android 6 every permission is granted at install.
     */
    public boolean hasPermission(String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Permissions not granted and not asked for yet.
     */
    public ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();
        for (String permission : wanted) {
            if (!hasPermission(permission) && shouldWeAsk(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * Permissions asked for before and still not granted.
     */
    public ArrayList<String> findRejectedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();
        for (String permission : wanted) {
            if (!hasPermission(permission) && !shouldWeAsk(permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * The asked marks are kept in the screen's own preferences (getPreferences).
     */
    private boolean shouldWeAsk(String permission) {
        return getPreferences(MODE_PRIVATE).getBoolean(permission, true);
    }

    public void markAsAsked(String permission, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putBoolean(permission, false).apply();
    }

    public void clearMarkAsAsked(String permission) {
        getPreferences(MODE_PRIVATE).edit().putBoolean(permission, true).apply();
    }

    /**
     * Tells the user a permission was refused; with refused permissions (size above 0) it offers
     * the app's system settings page to grant them.
     */
    public void makePostRequestSnack(String message, int size) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_dialog);
        ((TextView) dialog.findViewById(R.id.text_exit)).setText(message);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        Button settings = (Button) dialog.findViewById(R.id.btn_yes_exit);
        Button cancel = (Button) dialog.findViewById(R.id.btn_no_exit);
        cancel.setText("CANCEL");
        cancel.setOnClickListener(dismiss);
        dialog.findViewById(R.id.dialog_header_cross).setOnClickListener(dismiss);
        if (size > 0) {
            settings.setText("SETTINGS");
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                }
            });
        } else {
            dialog.findViewById(R.id.btn_no_exit_LL).setVisibility(View.GONE);
            settings.setText("OK");
            settings.setOnClickListener(dismiss);
        }
        dialog.show();
    }

    // endregion
}
