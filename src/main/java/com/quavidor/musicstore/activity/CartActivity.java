/*
 * Shows the music cart: it loads the cart from the server, merges the server's items into the
 * locally saved cart list, and shows songs and albums as two expandable groups with an order bar.
 * getCartData fills the fields songList, albumList, the totals and the Cart groups, and the click
 * handlers for remove and buy-again then change those same fields in place and rebuild or refresh
 * the adapter. getTotal recomputes one section's total after each change. The local list read with
 * getJsonObject and written with saveJsonObject is kept in step with the server after every
 * successful call. Placing an order passes the current totals on to PayNowActivity.
 */
package com.quavidor.musicstore.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.CartAdapter;
import com.quavidor.musicstore.model.RestClient;
import com.quavidor.musicstore.pojo.Cart;
import com.quavidor.musicstore.pojo.CartItemPojo;
import com.quavidor.musicstore.pojo.CartPojo;
import com.quavidor.musicstore.pojo.ItemsAddedInCartPojo;
import com.quavidor.musicstore.pojo.RemoveCartPojo;
import com.quavidor.musicstore.util.ConnectionDetector;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuavidorDialogs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the adapter's row buttons, which are routed here by view id in
 * onClick.
 */
public class CartActivity extends BaseActivity implements View.OnClickListener {
    private CartAdapter mAdapter;
    private LinearLayout place_order, place_order_layout;
    private RecyclerView recyclerView;
    private QuavidorDialogs dialog;
    /**
     * Kept as a field so that the anonymous callbacks and listeners below can refer to the
     * activity directly.
     */
    private CartActivity ctx = CartActivity.this;
    private List<Cart> cart_list;
    /**
     * Filled from the server response in getCartData and then changed in place by remove and
     * buy-again; songList holds the mp3 rows followed by the HD rows.
     */
    private ArrayList<CartItemPojo> albumList, songList;
    private ConnectionDetector cd;
    /**
     * songs_total and albums_total are recomputed by getTotal after each change, and grand_total
     * is recomputed from them when the order button is pressed.
     */
    private float songs_total = 0.0f, albums_total = 0.0f, grand_total = 0.0f;
    private String currency;
    /**
     * These start as empty Cart objects and are replaced with the "Song(s)" and "Album(s)" groups
     * once their lists are non-empty, so cart_list never refers to a null group.
     */
    private Cart song_cart, album_cart;
    /**
     * A local copy of the saved cart entries; getCartData filters it, adds to it and writes it
     * back.
     */
    private ArrayList<ItemsAddedInCartPojo> obj;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        setDrawerAndToolbar("Music Cart");
        cd = new ConnectionDetector(ctx);
        dialog = new QuavidorDialogs(ctx);
        // The activity is put in the shared ACTIVITIES list and in CART_ACTIVITY, so code outside
        // this class can reach it.
        QuavidorConstants.ACTIVITIES.add(ctx);
        // Hides the toolbar's cart icon, global search and notification areas, none of which are
        // needed while the cart is on screen.
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.cart_layout);
        LinearLayout globalLayout = findViewById(R.id.global_search);
        RelativeLayout notLayout = findViewById(R.id.notification_layout);
        linearLayout.setVisibility(View.GONE);
        globalLayout.setVisibility(View.GONE);
        notLayout.setVisibility(View.GONE);
        song_cart = new Cart();
        album_cart = new Cart();
        QuavidorConstants.CART_ACTIVITY = ctx;
        place_order = (LinearLayout) findViewById(R.id.place_order);
        place_order_layout = (LinearLayout) findViewById(R.id.place_order_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_cart);
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is rebuilt from the two section totals at click time, so removals and
                // buy-again changes made since the load are included; with a total of zero or less
                // the click does nothing.
                grand_total = songs_total + albums_total;
                if (grand_total > 0) {
                    Intent intent = new Intent(ctx, PayNowActivity.class);
                    intent.putExtra("songs_total", songs_total);
                    intent.putExtra("albums_total", albums_total);
                    intent.putExtra("grand_total", grand_total);
                    // The currency sent here comes from the app config, not from the currency
                    // field that the cart response set.
                    intent.putExtra("currency", getAppConfigJson().getCurrency());
                    startActivity(intent);
                    overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            }
        });
        // When no local cart entries are saved, the empty-cart screen is shown without calling the
        // server; otherwise the cart is fetched.
        if (getJsonObject() == null || (getJsonObject() != null && getJsonObject().size() <= 0))
            continueShopping();
        else
            getCartData();
    }

    /**
     * Fetches the cart for the session and device id, records its totals, merges its items into
     * the local list, and builds the two-group adapter; it is also re-run from onResume when a
     * refresh is flagged.
     */
    public void getCartData() {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);
            RestClient.get().getCartData(getFromPrefs("session_id"),
                    getFromPrefs("imei"), new Callback<CartPojo>() {
                        @Override
                        public void success(CartPojo pojo, Response response) {
                            if (pojo != null) {
                                // The cart is shown only when the status is true and both data and
                                // cart are present; any other reply falls to the empty-cart
                                // branch, which also clears the local list.
                                if (pojo.getStatus() && pojo.getData() != null && pojo.getData().getCart() != null) {
                                    obj = getJsonObject();
                                    if (obj != null) {
                                        // Walks backwards so that removing an entry does not shift
                                        // the index of entries not yet checked; every entry marked
                                        // logged-in is dropped here, and the server's items re-add
                                        // them below.
                                        for (int g = obj.size() - 1; g >= 0; g--) {
                                            if (obj.get(g).isLoggedIn()) {
                                                obj.remove(g);
                                            }
                                        }
                                        saveJsonObject(obj);
                                    }
                                    checkCommonURL(response.getUrl());
                                    // Marks the cart as fresh so that onResume does not fetch it
                                    // again until something sets the flag back to "yes".
                                    saveIntoPrefs("refreshNeeded", "no");
                                    songs_total = pojo.getData().getSongs_total();
                                    albums_total = pojo.getData().getAlbums_total();
                                    grand_total = pojo.getData().getGrand_total();
                                    currency = pojo.getData().getCurrency();
                                    // Only a grand total of exactly zero hides the order bar; any
                                    // other value shows it.
                                    if (grand_total == 0) {
                                        place_order_layout.setVisibility(View.GONE);
                                    } else
                                        place_order_layout.setVisibility(View.VISIBLE);
                                    // Server items are merged into the local list only when a
                                    // non-empty session id is saved; otherwise the filtered list
                                    // is saved back unchanged.
                                    if (getFromPrefs("session_id") != null && getFromPrefs("session_id").length() > 0) {
                                        // If a local list exists, server items are added to it
                                        // while skipping duplicates; if none exists, a new list is
                                        // started and every non-null item is added without
                                        // checking.
                                        if (obj != null) {
                                            if (pojo.getData().getCart().getHd() != null) {
                                                addCartItemsInLocalData(pojo.getData().getCart().getHd(), "" + getAppConfigJson().getC_type().getSONGHD());
                                            }
                                            if (pojo.getData().getCart().getMp3() != null) {
                                                addCartItemsInLocalData(pojo.getData().getCart().getMp3(), "" + getAppConfigJson().getC_type().getSONG());
                                            }
                                            if (pojo.getData().getCart().getAlbum() != null) {
                                                addCartItemsInLocalData(pojo.getData().getCart().getAlbum(), "" + getAppConfigJson().getC_type().getALBUM());
                                            }
                                        } else {
                                            obj = new ArrayList<ItemsAddedInCartPojo>();
                                            if (pojo.getData().getCart().getHd() != null) {
                                                addCartItemsInLocalDataFirstTime(pojo.getData().getCart().getHd(), "" + getAppConfigJson().getC_type().getSONGHD());
                                            }
                                            if (pojo.getData().getCart().getMp3() != null) {
                                                addCartItemsInLocalDataFirstTime(pojo.getData().getCart().getMp3(), "" + getAppConfigJson().getC_type().getSONG());
                                            }
                                            if (pojo.getData().getCart().getAlbum() != null) {
                                                addCartItemsInLocalDataFirstTime(pojo.getData().getCart().getAlbum(), "" + getAppConfigJson().getC_type().getALBUM());
                                            }
                                        }

                                    }

                                    saveJsonObject(obj);
                                    // Starts empty so that hdSongSize stays 0 if the cart has no
                                    // HD list.
                                    ArrayList<CartItemPojo> hdSongList = new ArrayList<>();
                                    if (pojo.getData().getCart() != null) {
                                        albumList = pojo.getData().getCart().getAlbum();
                                        songList = pojo.getData().getCart().getMp3();
                                        hdSongList = pojo.getData().getCart().getHd();
                                    }
                                    int songSize = 0, hdSongSize = 0, albumSize = 0;
                                    if (songList != null && pojo.getData().getCart() != null) {
                                        songSize = pojo.getData().getCart().getMp3().size();
                                    }
                                    if (hdSongList != null) {
                                        hdSongSize = hdSongList.size();
                                    }
                                    // Example: 3 mp3 rows and 2 HD rows give totalSongs 5, and
                                    // after the merge below songList holds those 5 rows with the
                                    // mp3 rows first.
                                    int totalSongs = songSize + hdSongSize;
                                    if (albumList != null) {
                                        albumSize = albumList.size();
                                    }
                                    if (totalSongs > 0) {
                                        // Appending changes the mp3 list from the response itself;
                                        // if there is no mp3 list, the HD list becomes songList on
                                        // its own.
                                        if (pojo.getData().getCart().getHd() != null && pojo.getData().getCart().getHd().size() > 0 && songList != null) {
                                            songList.addAll(pojo.getData().getCart().getHd()); // HD songs go after the mp3 songs
                                        } else if (pojo.getData().getCart().getHd() != null && pojo.getData().getCart().getHd().size() > 0) {
                                            songList = hdSongList;
                                        }
                                    } else if (pojo.getData().getCart().getHd() != null) {
                                        songList = pojo.getData().getCart().getHd();
                                    }
                                    if (totalSongs > 0) {
                                        song_cart = new Cart("Song(s)", songList);
                                    }
                                    if (albumSize > 0) {
                                        album_cart = new Cart("Album(s)", albumList);
                                    }

                                    // The groups are chosen by which sections have rows: albums
                                    // only, songs only, or songs first and then albums.
                                    if (totalSongs == 0) {
                                        cart_list = Arrays.asList(album_cart);
                                    } else if (albumSize == 0) {
                                        cart_list = Arrays.asList(song_cart);
                                    } else if (albumSize > 0 && totalSongs > 0) {
                                        cart_list = Arrays.asList(song_cart, album_cart);
                                    }
                                    // The song and album counts are passed to the adapter
                                    // alongside the groups.
                                    mAdapter = new CartAdapter(ctx, CartActivity.this, cart_list, totalSongs, albumSize);
                                    mAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
                                        @Override
                                        public void onParentExpanded(int parentPosition) {

                                        }

                                        @Override
                                        public void onParentCollapsed(int parentPosition) {

                                        }
                                    });
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                    recyclerView.setLayoutManager(new LinearLayoutManager(CartActivity.this));

                                } else {
                                    // The empty-cart screen's continue button opens HomeActivity
                                    // and closes this activity.
                                    place_order_layout.setVisibility(View.GONE);
                                    LinearLayout empty_cart_layout = (LinearLayout) findViewById(R.id.empty_cart_layout);
                                    empty_cart_layout.setVisibility(View.VISIBLE);
                                    LinearLayout continue_shop = (LinearLayout) findViewById(R.id.continue_shop);
                                    continue_shop.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(ctx, HomeActivity.class);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                                        }
                                    });
                                    // An empty list is saved so that the next launch goes straight
                                    // to the empty-cart screen through the check in onCreate.
                                    saveJsonObject(new ArrayList<ItemsAddedInCartPojo>());
                                }
                            } else {
                                place_order_layout.setVisibility(View.GONE);
                                // A null response body is treated as a server error, and the cart
                                // view is left as it was.
                                dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                            }
                            // The loader is dismissed on every success path, after the views are
                            // updated.
                            d.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On a network failure the loader closes and the server error message
                            // is shown.
                            d.dismiss();
                            dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        }
                    });
        } else {
            place_order_layout.setVisibility(View.GONE);
            // With no connection no request is made, and the order bar is hidden.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAdapter != null) {
            // The adapter keeps its own expanded or collapsed state, so it is saved and restored
            // together with the activity.
            mAdapter.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mAdapter != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Removes the first local entry whose id and content type both match the removed row, saves
     * the list, and shows the empty-cart screen if nothing is left.
     */
    private void removeFromCartArray(CartItemPojo selectedRow, int CHILD_CLICK_POS, String type) {
        // This local variable hides the field of the same name, so the field is not changed here.
        ArrayList<ItemsAddedInCartPojo> obj = getJsonObject();
        if (obj != null) {
            for (int i = 0; i < obj.size(); i++) {
                if (selectedRow.getId().equals(obj.get(i).getId()) && selectedRow.getCtype().equals(obj.get(i).getType())) {
                    obj.remove(i);
                    if (type.equals("songs")) {
                        if (songList.size() > 0) {
                            // The click position is the row's index in songList (the child
                            // position). songList is changed only when a matching local entry was
                            // found above.
                            songList.remove(CHILD_CLICK_POS);
                        }
                    }
                    // The list is saved and the loop stops at the first match, so only one entry
                    // is removed even if duplicates exist.
                    saveJsonObject(obj);
                    break;
                }
            }
        }
        // An empty local list is treated as an empty cart even while the server lists still hold
        // rows.
        if (obj != null && obj.size() == 0) {
            LinearLayout empty_cart_layout = (LinearLayout) findViewById(R.id.empty_cart_layout);
            empty_cart_layout.setVisibility(View.VISIBLE);
            LinearLayout continue_shop = (LinearLayout) findViewById(R.id.continue_shop);
            continue_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, HomeActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                }
            });
        }
    }

    /**
     * Adds up the prices of rows whose status is 1 and stores the sum as the song total for type
     * "songs", or as the album total for any other type; example: prices 10, 20 and 5 with
     * statuses 1, 0 and 1 give 15.
     */
    private void getTotal(ArrayList<CartItemPojo> selections, String type) {
        float total = 0;
        for (int i = 0; i < selections.size(); i++) {
            if (selections.get(i).getStatus() == 1)
                total += selections.get(i).getPrice();
        }
        if (type.equals("songs")) {
            songs_total = total;
        } else {
            albums_total = total;
        }
        // Any positive sum shows the order bar, and a total of exactly zero hides it.
        if ((songs_total + albums_total) > 0)
            place_order_layout.setVisibility(View.VISIBLE);
        else
            place_order_layout.setVisibility(View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // getCartData sets this flag to "no" after a successful load, so the cart is fetched again
        // on resume only after something sets it to "yes".
        if (getFromPrefs("refreshNeeded").equals("yes"))
            getCartData();


    }

    /**
     * Adds a logged-in local entry for each non-null server item unless an entry with the same id
     * and type already exists; example: local entries for ids 7 and 9, with server items 7 and 12
     * of the same type, add only 12.
     */
    private void addCartItemsInLocalData(ArrayList<CartItemPojo> songList, String songType) {
        for (int i = 0; i < songList.size(); i++) {
            int isLoggedIn = 0;
            for (int j = 0; j < obj.size(); j++) {
                if (songList.get(i) != null && obj.get(j).getId().equals(songList.get(i).getId())
                        && obj.get(j).getType().equals(songList.get(i).getCtype())) {
                    // The flag records that a match was found, and the inner loop stops at the
                    // first one.
                    isLoggedIn = 1;
                    break;
                }
            }
            if (isLoggedIn == 0 && songList.get(i) != null) {
                ItemsAddedInCartPojo itemsAddedInCartPojo = new ItemsAddedInCartPojo();
                itemsAddedInCartPojo.setLoggedIn(true);
                itemsAddedInCartPojo.setId(songList.get(i).getId());
                itemsAddedInCartPojo.setType(songList.get(i).getCtype());
                obj.add(itemsAddedInCartPojo);
            }
        }
    }

    /**
     * Used when no local list existed, so every non-null item is added without a duplicate check.
     */
    private void addCartItemsInLocalDataFirstTime(ArrayList<CartItemPojo> songList, String songType) {
        for (int i = 0; i < songList.size(); i++) {
            if (songList.get(i) != null) {
                ItemsAddedInCartPojo itemsAddedInCartPojo = new ItemsAddedInCartPojo();
                itemsAddedInCartPojo.setLoggedIn(true);
                itemsAddedInCartPojo.setId(songList.get(i).getId());
                itemsAddedInCartPojo.setType(songList.get(i).getCtype());
                obj.add(itemsAddedInCartPojo);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Rows keep their data in view tags: R.string.data holds the CartItemPojo, R.string.key
        // holds the child position, and R.string.from holds the section type.
        switch (view.getId()) {
            case R.id.remove_album_fron_cart:
                final CartItemPojo selectedRow = (CartItemPojo) view.getTag(R.string.data);
                int CHILD_CLICK_POS = (int) view.getTag(R.string.key);
                final String type = (String) view.getTag(R.string.from);
                final String removable_id = selectedRow.getId();
                // The server identifies a cart item by its content type and id joined with a bar;
                // example: type "2" and id "45" give "2|45".
                final String cartKey = selectedRow.getCtype() + "|" + selectedRow.getId();
                if (cd.isConnectingToInternet()) {
                    final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
                    d.setCanceledOnTouchOutside(false);
                    RestClient.get().removeCartData(getFromPrefs("session_id"), cartKey, getFromPrefs("imei"), new Callback<RemoveCartPojo>() {
                        @Override
                        public void success(RemoveCartPojo removeCartPojo, Response response) {
                            if (removeCartPojo != null) {
                                if (removeCartPojo.getStatus()) {
                                    // The local list and songList are changed only after the
                                    // server confirms the removal, so a failed request leaves both
                                    // as they were.
                                    removeFromCartArray(selectedRow, CHILD_CLICK_POS, type);
                                    if (type.equals("songs")) {
                                        // The groups are chosen again from which lists still have
                                        // rows; if both are empty, the empty-cart screen is shown.
                                        if (songList != null && songList.size() == 0 && albumList != null && albumList.size() > 0)
                                            cart_list = Arrays.asList(album_cart);
                                        else if (albumList != null && albumList.size() == 0 && songList != null && songList.size() > 0)
                                            cart_list = Arrays.asList(song_cart);
                                        else if (albumList != null && albumList.size() > 0 && songList.size() > 0)
                                            cart_list = Arrays.asList(song_cart, album_cart);
                                        else if (albumList != null && albumList.size() == 0 && songList.size() == 0)
                                            continueShopping();
                                        // A new adapter is built with the new sizes, with an album
                                        // count of 0 when there is no album list.
                                        if (albumList != null)
                                            mAdapter = new CartAdapter(ctx, CartActivity.this, cart_list, songList.size(), albumList.size());
                                        else
                                            mAdapter = new CartAdapter(ctx, CartActivity.this, cart_list, songList.size(), 0);
                                        recyclerView.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                        recyclerView.clearOnScrollListeners();
                                        // The list is scrolled to two rows above the removed row's
                                        // child position.
                                        recyclerView.scrollToPosition(CHILD_CLICK_POS - 2);
                                        Toast.makeText(ctx, "Song removed from cart", Toast.LENGTH_SHORT).show();
                                        // The song total is recomputed from the remaining rows,
                                        // which also shows or hides the order bar.
                                        getTotal(songList, "songs");
                                    } else if (type.equals("album")) {
                                        if (albumList != null) {
                                            for (int i = 0; i < albumList.size(); i++) {
                                                if (albumList.get(i).getId() == removable_id && albumList.get(i).getCtype() == selectedRow.getCtype()) {
                                                    albumList.remove(i);
                                                    break;
                                                }
                                            }
                                        }
                                        // The same group choice as in the songs branch is made,
                                        // after the album row has been handled.
                                        if (songList != null && songList.size() == 0 && albumList != null && albumList.size() > 0)
                                            cart_list = Arrays.asList(album_cart);
                                        else if (albumList != null && albumList.size() == 0 && songList != null && songList.size() > 0)
                                            cart_list = Arrays.asList(song_cart);
                                        else if (songList != null && albumList.size() > 0 && songList.size() > 0)
                                            cart_list = Arrays.asList(song_cart, album_cart);
                                        else if (songList != null && albumList.size() == 0 && songList.size() == 0)
                                            continueShopping();
                                        if (songList != null)
                                            mAdapter = new CartAdapter(ctx, CartActivity.this, cart_list, songList.size(), albumList.size());
                                        else
                                            mAdapter = new CartAdapter(ctx, CartActivity.this, cart_list, 0, albumList.size());
                                        recyclerView.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                        recyclerView.clearOnScrollListeners();
                                        recyclerView.scrollToPosition(CHILD_CLICK_POS - 2);
                                        Toast.makeText(ctx, "Album removed from cart", Toast.LENGTH_SHORT).show();
                                        // Any type other than "songs" updates the album total in
                                        // getTotal.
                                        getTotal(albumList, "albums");
                                    }
                                } else {
                                    // When the server reports a failed status, its own error
                                    // message is shown and the cart is left unchanged.
                                    dialog.displayCommonDialog(removeCartPojo.getError());
                                }
                            } else {
                                dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                            }
                            d.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            d.dismiss();
                            dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        }
                    });
                } else {
                    dialog.displayCommonDialog(getAppConfigJson().getInternat_fail() + "\n");
                }
                break;
            case R.id.buy_again:
                CartItemPojo buyAgainRow = (CartItemPojo) view.getTag(R.string.data);
                // The row's content type and id are sent to the server to restore the item.
                buyAgain(buyAgainRow.getCtype(), buyAgainRow.getId());
                break;
            case R.id.cart_song_row_root:
                CartItemPojo cartItemPojo = (CartItemPojo) view.getTag(R.string.data);
                // Tapping a cart row opens the album detail screen for that row's id, marked as
                // opened from the cart.
                Intent intent = new Intent(this, Mp3HindiAlbumDetail.class);
                intent.putExtra("album_id", cartItemPojo.getId());
                intent.putExtra("cart_album", "cart_album");
                intent.putExtra("album_name", cartItemPojo.getTitle());
                intent.putExtra("c_type", getAppConfigJson().getC_type().getALBUM());
                startActivity(intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;
        }
    }

    /**
     * Asks the server to buy the item again; on success it sets the matching row's status to 1 so
     * it counts toward the totals, rebuilds the groups, and refreshes the adapter.
     */
    private void buyAgain(final String cType, String cid) {
        if (cd.isConnectingToInternet()) {
            final ProgressDialog d = QuavidorDialogs.showLoading(ctx);
            d.setCanceledOnTouchOutside(false);
            RestClient.get().buyAgain(getFromPrefs("session_id"), cType, cid, new Callback<CartPojo>() {
                        @Override
                        public void success(CartPojo successModal, Response response) {
                            if (successModal != null) {
                                if (successModal.getStatus()) {
                                    // The configured song and HD song type ids are compared as
                                    // strings with cType; a match on either looks in songList, and
                                    // any other type looks in albumList.
                                    if (String.valueOf(getAppConfigJson().getC_type().getSONG()).equals(cType) || String.valueOf(getAppConfigJson().getC_type().getSONGHD()).equals(cType)) {
                                        for (int i = 0; i < songList.size(); i++) {
                                            if (songList.get(i).getId().equals(cid) && songList.get(i).getCtype().equals(cType)) {
                                                // Only the first row with the same id and type is
                                                // marked.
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
                                    // The groups are rebuilt from the current lists with the same
                                    // albums only, songs only, or both rules used when loading.
                                    int songListSize = 0, albumListSize = 0;
                                    if (songList != null && songList.size() > 0) {
                                        songListSize = songList.size();
                                        song_cart = new Cart("Song(s)", songList);
                                    }
                                    if (albumList != null && albumList.size() > 0) {
                                        albumListSize = albumList.size();
                                        album_cart = new Cart("Album(s)", albumList);
                                    }
                                    if (songListSize == 0) {
                                        cart_list = Arrays.asList(album_cart);
                                    } else if (albumListSize == 0) {
                                        cart_list = Arrays.asList(song_cart);
                                    } else if (albumListSize > 0 && songListSize > 0) {
                                        cart_list = Arrays.asList(song_cart, album_cart);
                                    }
                                    // The existing adapter is refreshed rather than replaced.
                                    mAdapter.notifyDataSetChanged();
                                }
                            }  else {
                                dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                            }
                            d.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            d.dismiss();
                            dialog.displayCommonDialog(getAppConfigJson().getServer_error());
                        }
                    }
            );
        } else {
            // Without a connection no request is made and only the message is shown.
            dialog.displayCommonDialogWithHeader(QuavidorConstants.INTERNET_FAIL, getAppConfigJson().getInternat_fail() + "\n");
        }
    }

    /**
     * Shows the empty-cart screen and sets its button to open HomeActivity and close this
     * activity.
     */
    private void continueShopping() {
        LinearLayout empty_cart_layout = (LinearLayout) findViewById(R.id.empty_cart_layout);
        empty_cart_layout.setVisibility(View.VISIBLE);
        LinearLayout continue_shop = (LinearLayout) findViewById(R.id.continue_shop);
        continue_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, HomeActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
            }
        });
    }
}
