/*
 * Shows the user's notification list, fetched from the server, and opens the matching screen when
 * an entry is tapped. onCreate hides the notification_layout view, adds the activity to
 * QuavidorConstants.ACTIVITIES and calls getNotifications. getNotifications fills the RecyclerView
 * through NotificationAdapter and toggles the empty-state layout. onClick expects the tapped view
 * to carry that entry's NotificationDataPojo as a tag under R.string.data. navigateToPush maps the
 * entry's notification_key to a target activity and passes its url, content type and content id on
 * as intent extras.
 */
package com.quavidor.musicstore.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.NotificationAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.NotificationDataPojo;
import com.quavidor.musicstore.pojo.NotificationPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, used as the Context for dialogs, intents and the adapter.
     */
    private Activity ctx = this;
    private QuavidorDialogs dialog;
    private ConnectionDetector cd;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Empty-state view, made visible when the response holds no entries.
     */
    private LinearLayout no_notification_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setDrawerAndToolbar("Notifications");
        ((RelativeLayout) findViewById(R.id.notification_layout)).setVisibility(View.GONE);
        dialog = new QuavidorDialogs(ctx);
        cd = new ConnectionDetector(getApplicationContext());
        QuavidorConstants.ACTIVITIES.add(ctx);
        mRecyclerView = (RecyclerView) findViewById(R.id.notification_recycler);
        no_notification_layout = (LinearLayout) findViewById(R.id.no_notification_layout);
        // setHasFixedSize lets RecyclerView skip resizing itself when adapter contents change,
        // since its own size does not depend on them.
        mRecyclerView.setHasFixedSize(true);
        // The list is fetched once per creation; coming back to an activity that was not recreated
        // does not reload it.
        getNotifications();
    }

    /**
     * A null view or a view without a NotificationDataPojo tag does nothing. Otherwise the tag's
     * url, key, content type and content id go to navigateToPush in that order, and the content id
     * becomes its song_id parameter.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            NotificationDataPojo notificationDataPojo = (NotificationDataPojo) view.getTag(R.string.data);
            if (notificationDataPojo != null) {
                navigateToPush(notificationDataPojo.getUrl(), notificationDataPojo.getNotification_key(),
                        notificationDataPojo.getContent_type(), notificationDataPojo.getContent_id());

            }
        }
    }

    /**
     * Fetches only when online. Offline, a dialog headed INTERNET_FAIL shows the configured
     * internet-failure text plus a newline, and the list stays empty.
     */
    private void getNotifications() {
        if (cd.isConnectingToInternet()) {
            // Touching outside the loading dialog does not close it, so it stays up until one of
            // the callbacks dismisses it.
            final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
            progressDialog.setCanceledOnTouchOutside(false);
            RestClient.get().getNotificationList(getFromPrefs("session_id"), getFromPrefs("imei"), 1, new Callback<NotificationPojo>() {
                @Override
                public void success(final NotificationPojo notificationPojo, final Response response) {
                    if (notificationPojo != null) {
                        if (notificationPojo.getStatus()) {
                            checkCommonURL(response.getUrl());
                            // The layout manager and adapter are created only here, so the
                            // RecyclerView has no adapter until a response with a true status
                            // arrives.
                            mLayoutManager = new LinearLayoutManager(getApplicationContext());
                            mRecyclerView.setLayoutManager(mLayoutManager);
                            mAdapter = new NotificationAdapter(ctx, notificationPojo.getData());
                            mRecyclerView.setAdapter(mAdapter);
                            // A successful load resets the stored NOTIFICATION_SIZE count to 0.
                            saveIntIntoPrefs(QuavidorConstants.NOTIFICATION_SIZE, 0);
                            if (notificationPojo.getData().size() == 0) {
                                no_notification_layout.setVisibility(View.VISIBLE);
                            } else {
                                no_notification_layout.setVisibility(View.GONE);
                            }

                        } else {
                            // With a false status, no adapter is set and only the empty-state view
                            // is toggled. Both branches call getData().size(), so they rely on
                            // getData being non-null.
                            if (notificationPojo.getData().size() == 0) {
                                no_notification_layout.setVisibility(View.VISIBLE);
                            } else {
                                no_notification_layout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // A null response body is reported with the same server-error text as a
                        // failed request.
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    // The dialog is dismissed only after the UI has been updated. On failure it is
                    // dismissed and the server error message is shown.
                    progressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    progressDialog.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Keys are matched ignoring case, exactly as spelled here. The first matching branch wins,
     * and a null or unknown key does nothing. song_id is forwarded as "album_id" or
     * "content_id", depending on the branch.
     */
    public void navigateToPush(String url, String notification_key, String content_type, String song_id) {
        if (notification_key == null) return;
        // Both home_mp3 and offer_popup_mp3 open HomeActivity; home_mp3 passes the url, while
        // offer_popup_mp3 passes content_id instead.
        if (notification_key.equalsIgnoreCase("home_mp3")) {
            Intent detailIntent = new Intent(ctx, HomeActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("notification_key", "home_mp3");
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        } else if (notification_key.equalsIgnoreCase("more_offer")) {
            Intent detailIntent = new Intent(ctx, AvailOffersActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        } else if (notification_key.equalsIgnoreCase("album_details")) {
            // removeActivity receives the fully qualified name of Mp3HindiAlbumDetail, built from
            // the package_name string resource, before a new instance is started.
            removeActivity(getResources().getString(R.string.package_name) + ".Mp3HindiAlbumDetail");
            Intent detailIntent = new Intent(ctx, Mp3HindiAlbumDetail.class);
            detailIntent.putExtra("notification_url", url);
            // content_type, when present, must be a decimal integer string here, or
            // Integer.valueOf throws NumberFormatException. This branch passes an Integer under
            // "c_type", while artist_details passes the raw String under "content_type".
            if (content_type != null) {
                detailIntent.putExtra("c_type", Integer.valueOf(content_type));	//content_type is c_type
            }
            detailIntent.putExtra("album_id", song_id);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        } else if (notification_key.equalsIgnoreCase("artist_details")) {
            // Unlike most branches, which pass "notification", this one passes an empty from
            // value, and it forwards the id as content_id.
            Intent detailIntent = new Intent(ctx, ClassicalHindustaniSOngDetail.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("content_type", content_type);
            detailIntent.putExtra("from", "");
            detailIntent.putExtra("content_id", song_id);
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("hindi_films_mp3")) {
            // hindi_films_mp3 and album_home_mp3 open CategoryListActivity with the same url and
            // from extras, so the target gets nothing in the extras to tell them apart.
            Intent detailIntent = new Intent(ctx, CategoryListActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if(notification_key.equalsIgnoreCase("geetmala_all_mp3") || notification_key.equalsIgnoreCase("geetmala_1950") || notification_key.equalsIgnoreCase("geetmala_1960") ||
                notification_key.equalsIgnoreCase("geetmala_1970") || notification_key.equalsIgnoreCase("geetmala_1980") || notification_key.equalsIgnoreCase("geetmala_1990") ||
                notification_key.equalsIgnoreCase("geetmala_2000")) {
            // All seven geetmala keys open one screen, which receives the key to tell them apart.
            // For example, "GEETMALA_1970" matches through equalsIgnoreCase and is forwarded with
            // its casing unchanged.
            Intent detailIntent = new Intent(ctx, Mp3HindiLandingActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("notification_key", notification_key);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if(notification_key.equalsIgnoreCase("regional_home_mp3")) {
            // Only the url is passed, with no from extra; album_regional_films opens the same
            // activity and adds from.
            Intent detailIntent = new Intent(ctx, LanguageListActivity.class);
            detailIntent.putExtra("notification_url", url);
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("regional_telugu_mp3") || notification_key.equalsIgnoreCase("regional_marathi_mp3") ||
                notification_key.equalsIgnoreCase("regional_kannada_mp3") || notification_key.equalsIgnoreCase("regional_punjabi_mp3")) {
            // The four regional language keys share Mp3RegionalActivity, which receives the key
            // itself to select the language.
            Intent detailIntent = new Intent(ctx, Mp3RegionalActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("notification_key", notification_key);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        } else if (notification_key.equalsIgnoreCase("regional_other_mp3")) {
            // Regional_Others gets no key, only the url and from.
            Intent detailIntent = new Intent(ctx, Regional_Others.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        } else if (notification_key.equalsIgnoreCase("classical_home_mp3")) {
            Intent detailIntent = new Intent(ctx, ClassicalListActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("hindustani_mp3") || notification_key.equalsIgnoreCase("carnatic_mp3") || notification_key.equalsIgnoreCase("hinduatani_artist") ||
                notification_key.equalsIgnoreCase("carnatic_artist")) {
            // from is taken from the lowercased key prefix: "carnatic_mp3" and "carnatic_artist"
            // give "Carnatic", while "hindustani_mp3" and "hinduatani_artist" give "Hindustani".
            // The key itself is not forwarded.
            Intent detailIntent = new Intent(ctx, ClassicalHindustaniActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", notification_key.toLowerCase().startsWith("carnatic") ? "Carnatic" : "Hindustani");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("fusion_mp3") || notification_key.equalsIgnoreCase("fusion_artist")) {
            // Both fusion keys send the same fixed "Fusion" value and no key, so the target cannot
            // tell them apart from the extras.
            Intent detailIntent = new Intent(ctx, ClassicalFusionListActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "Fusion");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("devotional_home_mp3")) {
            Intent detailIntent = new Intent(ctx, Mp3Devotional.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("rabindra_sangeet_mp3") || notification_key.equalsIgnoreCase("nazrul_geet_mp3")) {
            // "nazrul_geet_mp3" gives "Nazrul Geet" and "rabindra_sangeet_mp3" gives "Rabindra
            // Sangeet", again after lowercasing.
            Intent detailIntent = new Intent(ctx, RabindraSangeetActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", notification_key.toLowerCase().startsWith("nazrul") ? "Nazrul Geet" : "Rabindra Sangeet");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("ghazals_sufi_mp3")) {
            // This branch passes "mp3" as from and no key; ghazals_sufi_artist and ghazals_sufi
            // open the same activity with the key and "notification".
            Intent detailIntent = new Intent(ctx, GajalSufiActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "mp3");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("other_mp3")) {
            Intent detailIntent = new Intent(ctx, OtherLandingListActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("remix_mp3")) {
            Intent detailIntent = new Intent(ctx, RemixSongsActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if (notification_key.equalsIgnoreCase("cart")) {
            Intent detailIntent = new Intent(ctx, CartActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if(notification_key.equalsIgnoreCase("offer_popup_mp3")) {
            Intent detailIntent = new Intent(ctx, HomeActivity.class);
            detailIntent.putExtra("content_id", song_id);
            detailIntent.putExtra("notification_key", notification_key);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if(notification_key.equalsIgnoreCase("download")) {
            // A non-empty session_id opens DownloadManagerActivity. An empty one, which is also
            // what getFromPrefs returns for a missing key, opens LoginActivity with the key but
            // without the url.
            if(getFromPrefs("session_id").length() > 0) {
                Intent detailIntent = new Intent(ctx, DownloadManagerActivity.class);
                detailIntent.putExtra("notification_url", url);
                detailIntent.putExtra("from", "notification");
                startActivity(detailIntent);
            }
            else {
                Intent detailIntent = new Intent(ctx, LoginActivity.class);
                detailIntent.putExtra("from","notification");
                detailIntent.putExtra("notification_key", notification_key);
                startActivity(detailIntent);
            }
        }
        else if(notification_key.equalsIgnoreCase("devotional_artist")) {
            // Unlike the devotional_home_mp3 branch above, this one forwards the key to
            // Mp3Devotional.
            Intent intent = new Intent(NotificationsActivity.this, Mp3Devotional.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("devotional_home_mp3")) {
            Intent intent = new Intent(NotificationsActivity.this, Mp3Devotional.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("ghazals_sufi_artist")) {
            Intent intent = new Intent(NotificationsActivity.this, GajalSufiActivity.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("rabindra_sangeet_artist") || notification_key.equalsIgnoreCase("nazrul_geet_artist")) {
            // Applies the same prefix rule as the mp3 variant, and also forwards the key, so the
            // target can tell the artist case apart.
            Intent intent = new Intent(NotificationsActivity.this, RabindraSangeetActivity.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", notification_key.toLowerCase().startsWith("nazrul") ? "Nazrul Geet" : "Rabindra Sangeet");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("album_regional_telugu") || notification_key.equalsIgnoreCase("album_regional_marathi") ||
                notification_key.equalsIgnoreCase("album_regional_kannada") || notification_key.equalsIgnoreCase("album_regional_punjabi")) {
            // All four album_regional keys open BuyAnyAlbumListing, and the key selects the
            // language.
            Intent intent = new Intent(ctx, BuyAnyAlbumListing.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("ghazals_sufi")) {
            Intent intent = new Intent(ctx, GajalSufiActivity.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("notification_key", notification_key);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("album_home_mp3")) {
            Intent intent = new Intent(ctx, CategoryListActivity.class);
            intent.putExtra("notification_url", url);
            intent.putExtra("from", "notification");
            startActivity(intent);
        }
        else if(notification_key.equalsIgnoreCase("hindi_films")) {
            // equalsIgnoreCase compares whole strings, so "hindi_films" reaches this branch while
            // "hindi_films_mp3" is caught earlier by its own branch.
            Intent detailIntent = new Intent(ctx, BuyAnyAlbumHindiLanding.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }
        else if(notification_key.equalsIgnoreCase("album_regional_films")) {
            // Opens the same LanguageListActivity as regional_home_mp3, but also passes from.
            Intent detailIntent = new Intent(ctx, LanguageListActivity.class);
            detailIntent.putExtra("notification_url", url);
            detailIntent.putExtra("from", "notification");
            startActivity(detailIntent);
        }

    }
}
