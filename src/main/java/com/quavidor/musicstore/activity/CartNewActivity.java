/*
 * Shows the user's music cart. On creation it checks the locally stored cart: if that cart has
 * entries, it fetches the cart from the server using the session id and device IMEI from prefs;
 * otherwise it shows the empty-cart panel. The server reply is merged into the stored cart, where
 * server-synced entries are marked logged-in. The reply's MP3 and HD songs are combined into one
 * list shown under a single header in an expandable list. Row clicks open an album, remove an item
 * or buy an item again; the last two call the server first, then update the shared songList,
 * stored cart and totals that decide whether the place-order bar shows.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.CustomExpandableListAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.CartItemPojo;
import com.quavidor.musicstore.pojo.CartPojo;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.pojo.RemoveCartPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity and click listener for the cart rows. Every server call shows a loading dialog that
 * ignores outside touches, and each success and failure path dismisses it.
 */
public class CartNewActivity extends BaseActivity implements OnClickListener {

    /**
     * Kept as a field so anonymous callbacks and listeners can pass this activity as a Context
     * without qualifying this.
     */
    private CartNewActivity ctx = this;

    private QuavidorDialogs dialog;
    /**
     * Working copy of the stored cart from getJsonObject, rebuilt in getCartData and written back
     * with saveJsonObject; entries with isLoggedIn true came from the server.
     */
    private ArrayList<ItemsAddedInCartPojo> cartItems;
    private ConnectionDetector cd;
    private LinearLayout place_order;
    private LinearLayout place_order_layout;

    private ExpandableListView songs_expandable, albums_expandable;

    private CustomExpandableListAdapter songsAdapter;

    /**
     * Holds one group title, the "N Song(s)" text, at index 0.
     */
    private ArrayList<String> songsHeader;

    /**
     * Lists from the server reply; after getCartData, songList holds the MP3 items followed by the
     * HD items, and removals index into it by the row position stored in the clicked view's tag.
     */
    private ArrayList<CartItemPojo> songList, albumList;

    /**
     * Maps the group title to songList; after a removal the new title is put as a further key
     * pointing to the same list.
     */
    private HashMap<String, ArrayList<CartItemPojo>> songsHashMap;

    /**
     * Sums of prices of items whose status is 1, one per list, set only by getTotal.
     */
    private float songs_total = 0, albums_total = 0, grand_total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_new);
        setDrawerAndToolbar("Music Cart");
        
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        // Adds this activity to the shared static activity list in QuavidorConstants.
        QuavidorConstants.ACTIVITIES.add(ctx);

        place_order_layout = (LinearLayout) findViewById(R.id.place_order_layout);

        RelativeLayout cart_layout = (RelativeLayout) findViewById(R.id.cart_layout);
        LinearLayout global_search = (LinearLayout) findViewById(R.id.global_search);
        RelativeLayout notification_layout = (RelativeLayout) findViewById(R.id.notification_layout);

        // The toolbar's cart, search and notification controls are hidden on this screen.
        cart_layout.setVisibility(View.GONE);
        global_search.setVisibility(View.GONE);
        notification_layout.setVisibility(View.GONE);
        
        songs_expandable = (ExpandableListView) findViewById(R.id.songs_expandable);
        albums_expandable = (ExpandableListView) findViewById(R.id.albums_expandable);
        
        // The server is queried only when the stored cart has at least one entry; a null or empty
        // stored cart goes straight to the empty-cart panel without a network call.
        if (getJsonObject() != null && getJsonObject().size() > 0) {
        	getCartData();
        }else{
        	continueShopping();
        }
    }

    /**
     * Needs session_id and imei in prefs; when offline it only shows the internet-failure dialog
     * with its header and leaves the screen unchanged.
     */
    public void getCartData() {
        if (cd.isConnectingToInternet()) {

            final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
            progressDialog.setCanceledOnTouchOutside(false);
            RestClient.get().getCartData(getFromPrefs("session_id"), getFromPrefs("imei"), new Callback<CartPojo>() {
                @Override
                public void success(CartPojo status, Response response) {

                    if (status != null) {
                        // A false status, missing data or missing cart counts as an empty cart:
                        // the else branch shows the empty panel and clears the stored cart.
                        if (status.getStatus() && status.getData() != null && status.getData().getCart() != null) {
                            cartItems = getJsonObject();
                            if (cartItems != null) {
                                // drop items synced from the server earlier; they are added again below
                                for (int i = cartItems.size() - 1; i >= 0; i--) {
                                    // Walking backward keeps indexes valid while removing; a
                                    // forward loop would skip the element after each removed one.
                                    if (cartItems.get(i).isLoggedIn()) {
                                        cartItems.remove(i);
                                    }
                                }

                                // Saved at once so the stored cart holds only local-only entries
                                // before the merge starts.
                                saveJsonObject(cartItems);
                            }

                            checkCommonURL(response.getUrl());
                            saveIntoPrefs("refreshNeeded", "no");

                            // Server items are merged only when a non-empty session id is stored;
                            // without one the cart keeps only its local-only entries.
                            if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {

                                // With a stored cart the merge skips duplicates; otherwise a new
                                // list is built and every non-null server item is added.
                                if (cartItems != null) {
                                    if (status.getData().getCart().getHd() != null) {
                                        // Each new entry takes its stored type from the server
                                        // item's ctype.
                                        addCartItemsInLocalData(status.getData().getCart().getHd(), "" + getAppConfigJson().getC_type().getSONGHD());
                                    }
                                    if (status.getData().getCart().getMp3() != null) {
                                        addCartItemsInLocalData(status.getData().getCart().getMp3(), "" + getAppConfigJson().getC_type().getSONG());
                                    }
                                    if (status.getData().getCart().getAlbum() != null) {
                                        addCartItemsInLocalData(status.getData().getCart().getAlbum(), "" + getAppConfigJson().getC_type().getALBUM());
                                    }

                                } else {
                                    cartItems = new ArrayList<ItemsAddedInCartPojo>();
                                    if (status.getData().getCart().getHd() != null) {
                                        addCartItemsInLocalDataFirstTime(status.getData().getCart().getHd(), "" + getAppConfigJson().getC_type().getSONGHD());
                                    }
                                    if (status.getData().getCart().getMp3() != null) {
                                        addCartItemsInLocalDataFirstTime(status.getData().getCart().getMp3(), "" + getAppConfigJson().getC_type().getSONG());
                                    }
                                    if (status.getData().getCart().getAlbum() != null) {
                                        addCartItemsInLocalDataFirstTime(status.getData().getCart().getAlbum(), "" + getAppConfigJson().getC_type().getALBUM());
                                    }
                                }
                            }
                            // Runs whether or not a merge happened, so the stored cart always
                            // matches cartItems after a successful reply.
                            saveJsonObject(cartItems);
                            
                            ArrayList<CartItemPojo> HD_song_list = new ArrayList<CartItemPojo>();
                            
                            if (status.getData().getCart() != null) {
                            	albumList = status.getData().getCart().getAlbum();
                            	songList = status.getData().getCart().getMp3();
                            	HD_song_list = status.getData().getCart().getHd();
							}
                            // MP3_SONGS_COUNT ends as the MP3 count plus the HD count; for
                            // example, 2 MP3 and 1 HD give 3.
                            int MP3_SONGS_COUNT = 0, HD_SONGS_COUNT = 0, ALBUM_COUNT = 0;
                            
                            if (songList != null && status.getData().getCart() != null) {
                            	MP3_SONGS_COUNT = status.getData().getCart().getMp3().size();
							}
                            if (HD_song_list != null) {
                            	HD_SONGS_COUNT = HD_song_list.size();
                            	MP3_SONGS_COUNT = MP3_SONGS_COUNT + HD_SONGS_COUNT;
							}
                            if (albumList != null) {
                            	ALBUM_COUNT = albumList.size();
							}
                           
                            // Builds songList as MP3 items followed by HD items. With 2 MP3 and 1
                            // HD, addAll gives 3 items. With MP3 null and 2 HD, the count is 2 and
                            // songList takes the HD list. With both empty but HD non-null, the
                            // count is 0 and songList becomes the empty HD list.
                            if (MP3_SONGS_COUNT > 0) {

                                if (status.getData().getCart().getHd() != null && status.getData().getCart().getHd().size() > 0 && songList != null) {
                                    songList.addAll(status.getData().getCart().getHd());
                                } else if (status.getData().getCart().getHd() != null && status.getData().getCart().getHd().size() > 0) {
                                    songList = HD_song_list;
                                }
                            } else if (status.getData().getCart().getHd() != null) {
                                songList = status.getData().getCart().getHd();
                            }

                            // Guarantees a non-null list so the header count and the adapter work
                            // when the server sent neither MP3 nor HD items.
                            if (songList == null) {
                                songList = new ArrayList<CartItemPojo>();
                            }
                            songsHeader = new ArrayList<String>();
                            // The header carries the count, for example "3 Song(s)" for 3 items,
                            // and is used as the key for the list in songsHashMap.
                            songsHeader.add(0, songList.size() + " Song(s)");

                            songsHashMap = new HashMap<String, ArrayList<CartItemPojo>>();
                            songsHashMap.put(songsHeader.get(0), songList);

                            songsAdapter = new CustomExpandableListAdapter(ctx, songsHeader, songsHashMap);
                            // getTotal is not called on load, so the place-order bar visibility is
                            // set only later by a removal or a buy-again.
                            songs_expandable.setAdapter(songsAdapter);

                        } else {
                            ((LinearLayout) findViewById(R.id.empty_cart_layout)).setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.continue_shop)).setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(ctx, HomeActivity.class);
                                    startActivity(i);
                                    finish();
                                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                }
                            });

                            // Clears the stored cart so the next onCreate skips the fetch and
                            // shows the empty panel directly.
                            saveJsonObject(new ArrayList<ItemsAddedInCartPojo>());
                        }
                    } else {
                        // A null body is reported with the configured server error text.
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // A transport failure closes the dialog and shows the server error; the list
                    // is left as it was.
                    progressDialog.dismiss();
                    dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                }
            });
        } else {
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Merges server items into cartItems: an item is added, marked logged-in, only if no entry has
     * the same id and a type equal to its ctype. Added entries join cartItems, so a duplicate
     * later in the same server list is also skipped, and null items are ignored.
     */
    private void addCartItemsInLocalData(ArrayList<CartItemPojo> itemsAddedInCart, String type) {
        boolean isAlreadyInList = false;
        for (int i = 0; i < itemsAddedInCart.size(); i++) {
            for (int j = 0; j < cartItems.size(); j++) {
                if (itemsAddedInCart.get(i) != null && cartItems.get(j).getId().equals(itemsAddedInCart.get(i).getId()) && cartItems.get(j).getType().equals(itemsAddedInCart.get(i).getCtype())) {
                    isAlreadyInList = true;
                    break;
                } else {
                    // Reset on every mismatch so the flag ends as the result of the last
                    // comparison, or of the break on a match.
                    isAlreadyInList = false;
                    continue;
                }
            }
            if (!isAlreadyInList && itemsAddedInCart.get(i) != null) {
                ItemsAddedInCartPojo cartItem = new ItemsAddedInCartPojo();
                cartItem.setLoggedIn(true);
                cartItem.setId(itemsAddedInCart.get(i).getId());
                cartItem.setType(itemsAddedInCart.get(i).getCtype());
                cartItems.add(cartItem);
            }
        }
    }

    /**
     * Used when there was no stored cart: appends every non-null server item, marked logged-in,
     * with no duplicate check.
     */
    private void addCartItemsInLocalDataFirstTime(ArrayList<CartItemPojo> itemsAddedInCart, String type) {
        for (int i = 0; i < itemsAddedInCart.size(); i++) {

            if (itemsAddedInCart.get(i) != null) {
                ItemsAddedInCartPojo cartItem = new ItemsAddedInCartPojo();
                cartItem.setLoggedIn(true);
                cartItem.setId(itemsAddedInCart.get(i).getId());
                cartItem.setType(itemsAddedInCart.get(i).getCtype());
                cartItems.add(cartItem);
            }
        }
    }

    /**
     * Shows the empty-cart panel; its button opens HomeActivity and finishes this one, so pressing
     * back does not return to the empty cart.
     */
    private void continueShopping() {
        ((LinearLayout) findViewById(R.id.empty_cart_layout)).setVisibility(View.VISIBLE);
        ((LinearLayout) findViewById(R.id.continue_shop)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, HomeActivity.class);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; each case reads the item from the view's R.string.data
     * tag, which must hold a CartItemPojo.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.cart_song_row_root:
                CartItemPojo album = (CartItemPojo) view.getTag(R.string.data);

                Intent in = new Intent(CartNewActivity.this,
                        Mp3HindiAlbumDetail.class);
                in.putExtra("album_id", album.getId());
                // Marks the detail screen as opened from the cart; the ALBUM content type is sent
                // whatever the item's own ctype is.
                in.putExtra("cart_album", "cart_album");
                in.putExtra("album_name", album.getTitle());
                in.putExtra("c_type", getAppConfigJson().getC_type().getALBUM());

                startActivity(in);
                overridePendingTransition(R.anim.pull_in_right,
                        R.anim.push_out_left);
                break;

            case R.id.remove_album_fron_cart:
                final CartItemPojo item = (CartItemPojo) view.getTag(R.string.data);
                // The row position in songList (R.string.key) and the source list name, "songs" or
                // "album" (R.string.from), are also read from tags.
                final int itemPosition = (int) view.getTag(R.string.key);
                final String from = (String) view.getTag(R.string.from);

                String id = item.getId();
                // The server key has the form ctype|id; for example, ctype 2 and id 15 give
                // "2|15".
                String key = item.getCtype() + "|" + item.getId();

                if (cd.isConnectingToInternet()) {

                    final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
                    progressDialog.setCanceledOnTouchOutside(false);
                    RestClient.get().removeCartData(getFromPrefs("session_id"), key, getFromPrefs("imei"), new Callback<RemoveCartPojo>() {
                        @Override
                        public void success(RemoveCartPojo status, Response response) {

                            if (status != null) {
                                if (status.getStatus()) {
                                    // Order matters: removeFromCartArray shrinks songList first,
                                    // so the new header uses the reduced count; for example, 3
                                    // songs become "2 Song(s)".
                                    if (from.equals("songs")) {
                                        removeFromCartArray(item, itemPosition, from);
                                        songsHeader.set(0, songList.size() + " Song(s)");
                                        songsHashMap.put(songsHeader.get(0), songList);

                                        // The adapter drops child itemPosition of group 0;
                                        // songList itself shrinks only if a matching entry was
                                        // found in the stored cart.
                                        songsAdapter.removeChild(0, itemPosition);
                                        Toast.makeText(ctx, "Song removed from cart", Toast.LENGTH_SHORT).show();

                                        // An empty song list hides the whole expandable view.
                                        if (songList != null && songList.size() == 0) {
                                            songs_expandable.setVisibility(View.GONE);
                                        }

                                        getTotal(songList, "songs");
                                    } else if (from.equals("album")) {

                                    }

                                } else {
                                    // A false status shows the server's own error text.
                                    dialog.displayCommonDialog(status.getError());
                                }
                            } else {
                                dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                            }
                            progressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            progressDialog.dismiss();
                            dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        }
                    });
                } else {
                    // Offline removal shows the message without the header that the other offline
                    // paths use.
                    dialog.displayCommonDialog(getAppConfigJson().getInternat_fail() + "\n");
                }
                
                break;

            case R.id.buy_again:
                final CartItemPojo item1 = (CartItemPojo) view.getTag(R.string.data);

                buyAgain(item1.getCtype(), item1.getId());
                break;
        }
    }

    /**
     * Asks the server to buy an item again. On a true status it marks the first local item with
     * the same id and ctype as status 1 and recomputes that list's total. songList and albumList
     * must already be loaded by getCartData.
     */
    private void buyAgain(final String cType, final String cid) {
    	
        if (cd.isConnectingToInternet()) {

            final ProgressDialog progressDialog = QuavidorDialogs.showLoading(ctx);
            progressDialog.setCanceledOnTouchOutside(false);
            RestClient.get().buyAgain(getFromPrefs("session_id"), cType, cid, new Callback<CartPojo>() {
                @Override
                public void success(CartPojo status, Response response) {

                    if (status != null) {
                        if (status.getStatus()) {
                            // cType is compared as a string with the configured SONG and SONGHD
                            // codes; any other code is looked up in albumList.
                            if (String.valueOf(getAppConfigJson().getC_type().getSONG()).equals(cType) || String.valueOf(getAppConfigJson().getC_type().getSONGHD()).equals(cType)) {
                                for (int i = 0; i < songList.size(); i++) {
                                    if (songList.get(i).getId().equals(cid) && songList.get(i).getCtype().equals(cType)) {
                                        songList.get(i).setStatus(1);
                                        break;
                                    }
                                }
                                getTotal(songList, "songs");
                            } else {
                                for (int i = 0; i < albumList.size(); i++) {
                                    if (albumList.get(i).getId().equals(cid) && albumList.get(i).getCtype().equals(cType)) {
                                        albumList.get(i).setStatus(1);
                                        break;
                                    }
                                }
                                getTotal(albumList, "album");
                            }
                            
                            int MP3_SONGS_COUNT = 0, HD_SONGS_COUNT = 0, ALBUM_COUNT = 0;
                            
                            if (songList != null && songList.size() > 0) {
                            	MP3_SONGS_COUNT = songList.size();
							}
                            if (albumList != null && albumList.size() > 0) {
                            	ALBUM_COUNT = albumList.size();
							}

                            
                            // Redraws the song rows so the changed status shows; on a false status
                            // this is skipped and only the dialog is dismissed.
                            songsAdapter.notifyDataSetChanged();
                        }
                    } else {
                        dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                    }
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
     * Sums the prices of entries with status 1 and stores the sum by type: "songs" sets
     * songs_total and any other value sets albums_total. For example, songs priced 10, 15 and 5
     * with statuses 1, 0 and 1 give 15; with albums_total 0 the grand total is 15 and the bar
     * shows.
     */
    private void getTotal(ArrayList<CartItemPojo> list, String type) {
        float total = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStatus() == 1) {
                total += list.get(i).getPrice();
            }
        }

        if (type.equals("songs")) {
            songs_total = total;
        } else {
            albums_total = total;
        }
        // The sum is kept as a float, so any positive total shows the bar, e.g. 0.5 plus 0.3
        // gives 0.8.
        float GRAND_TOTAL = songs_total + albums_total;
        if (GRAND_TOTAL > 0) {
            place_order_layout.setVisibility(View.VISIBLE);
        } else {
            place_order_layout.setVisibility(View.GONE);
        }
    }

    private void removeFromCartArray(CartItemPojo pojo, int position, String type) {
        // Works on the stored cart rather than cartItems and removes only the first entry whose id
        // and type match the item's id and ctype.
        ArrayList<ItemsAddedInCartPojo> cartData = getJsonObject();
        if (cartData != null) {
            for (int i = 0; i < cartData.size(); i++) {
                if (pojo.getId().equals(cartData.get(i).getId()) && pojo.getCtype().equals(cartData.get(i).getType())) {
                    cartData.remove(i);

                    // songList is trimmed at the given row position only on a match, and that
                    // position must be a valid index into songList.
                    if (type.equals("songs") && songList.size() > 0) {
                        songList.remove(position);
                    }
                    // Saved only when an entry was removed.
                    saveJsonObject(cartData);
                    break;

                }
            }
        }

        // An emptied stored cart shows the empty panel; a null stored cart leaves the screen as it
        // is.
        if (cartData != null && cartData.size() == 0) {
            ((LinearLayout) findViewById(R.id.empty_cart_layout)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.continue_shop)).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ctx, HomeActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            });
        }
    }


}
