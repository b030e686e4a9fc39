/*
 * Binds one cart line, either a whole album or a single song, under a cart group header in an
 * expandable list. The constructor looks up the row's views once, shows the remove control and
 * hides the add-to-cart box. bind then fills in the text, images, price and type label. It also
 * attaches the item and its position as view tags on the clickable parts, whose click listener is
 * the passed CartActivity. A non-null song count marks the item as an album, and a status of 1
 * picks the payable look over the already-purchased one.
 */
package com.quavidor.musicstore.views;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.CartActivity;
import com.quavidor.musicstore.pojo.CartItemPojo;

public class CartIngredientViewHolder extends ChildViewHolder {
    private TextView mp3hindi_songlist_songname;
    private TextView mp3hindi_songlist_moviename;
    private ImageView song_album_image_cart;
    private TextView cart_song_price;
    private TextView buy_again;
    private LinearLayout remove_album_fron_cart;
    private LinearLayout cart_song_row_root;
    private LinearLayout already_purchased_layout;
    private TextView song_type;
    private ImageView mp3hindi_albumlist_Image;
    private CheckBox addtocart;

    public CartIngredientViewHolder(final View itemView) {
        super(itemView);
        mp3hindi_songlist_songname = itemView.findViewById(R.id.mp3hindi_songlist_songname);
        mp3hindi_songlist_moviename = itemView.findViewById(R.id.mp3hindi_songlist_moviename);
        song_album_image_cart = itemView.findViewById(R.id.song_album_image_cart);
        cart_song_price = itemView.findViewById(R.id.cart_song_price);
        buy_again = itemView.findViewById(R.id.buy_again);
        remove_album_fron_cart = itemView.findViewById(R.id.remove_album_fron_cart);
        cart_song_row_root = itemView.findViewById(R.id.cart_song_row_root);
        already_purchased_layout = itemView.findViewById(R.id.already_purchased_layout);
        song_type = itemView.findViewById(R.id.song_type);
        mp3hindi_albumlist_Image = itemView.findViewById(R.id.playIcon);
        addtocart = itemView.findViewById(R.id.addtocart);

        // Every cart row offers removal and none offers the add-to-cart checkbox, so both are set
        // once here; bind never changes the checkbox.
        remove_album_fron_cart.setVisibility(View.VISIBLE);
        addtocart.setVisibility(View.GONE);
    }

    /**
     * position is stored under R.string.key for the click listener; activity supplies resources,
     * app config, image loading and the listener itself.
     */
    public void bind(CartItemPojo cartItem,CartActivity activity,int position) {
        mp3hindi_songlist_songname.setText(cartItem.getTitle());

        // The item image goes into song_album_image_cart for both kinds of item, sized square from
        // the song_listing_album_image dimension, which getDimension returns in pixels and the
        // cast truncates.
        activity.setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.song_listing_album_image),
                (int) activity.getResources().getDimension(R.dimen.song_listing_album_image), cartItem.getImage(), song_album_image_cart);
        if (cartItem != null) {
            buy_again.setTag(R.string.data, cartItem);
            buy_again.setOnClickListener(activity);
            // The song count is the only thing checked to tell an album line from a song line; a
            // song line has a null count here.
            if (cartItem.getSongCount() != null) {
                // Album lines tag the removal control with "album" and also make the whole row
                // root clickable, with the same position and item tags on both.
                remove_album_fron_cart.setTag(R.string.key, position);
                remove_album_fron_cart.setTag(R.string.data, cartItem);
                remove_album_fron_cart.setTag(R.string.from, "album");
                remove_album_fron_cart.setOnClickListener(activity);
                cart_song_row_root.setTag(R.string.key, position);
                cart_song_row_root.setTag(R.string.data, cartItem);
                cart_song_row_root.setOnClickListener(activity);
                // For example, a song count of 12 shows "(12 Tracks)" as the second text line.
                mp3hindi_songlist_moviename.setText("(" + cartItem.getSongCount() + " Tracks)");

                activity.setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.cart_album_image_size),
                        (int) activity.getResources().getDimension(R.dimen.cart_album_image_size), cartItem.getImage(), mp3hindi_albumlist_Image);
                song_type.setVisibility(View.VISIBLE);
                // Album price comes from the item itself. With the literal currency "Rs.", the
                // R.string.Rs text is used and Math.round drops the fraction, so 49.6 shows as
                // that text plus " 50". Any other currency string prints the raw double, for
                // example "$ 49.6".
                if (activity.getAppConfigJson().getCurrency().equals("Rs.")) {
                    cart_song_price.setText(activity.getResources().getString(R.string.Rs) + " " + Math.round(cartItem.getPrice()));
                } else {
                    cart_song_price.setText(activity.getAppConfigJson().getCurrency() + " " + cartItem.getPrice());
                }
                // The config's album type is turned into a string by + "" so it can be compared
                // with getCtype; a match is labelled .MP3 and any other type .HD.
                if (cartItem.getCtype().equals(activity.getAppConfigJson().getC_type().getALBUM() + "")) {
                    song_type.setText(".MP3");
                } else {
                    song_type.setText(".HD");
                }
            } else {
                // Song lines tag the removal control with "songs" and show the album name instead
                // of a track count.
                remove_album_fron_cart.setTag(R.string.key, position);
                remove_album_fron_cart.setTag(R.string.data, cartItem);
                remove_album_fron_cart.setTag(R.string.from, "songs");
                mp3hindi_songlist_moviename.setText(cartItem.getAlbum());
                remove_album_fron_cart.setOnClickListener(activity);
                mp3hindi_albumlist_Image.setImageResource(R.mipmap.play_icon);
                // setOnClickListener in the album branch makes the row root clickable, so a holder
                // reused for a song line has that switched off here.
                cart_song_row_root.setClickable(false);
                song_type.setVisibility(View.VISIBLE);
                // Song prices ignore the item's own price and come from the app config:
                // getMp3_price for the configured song type and getHp_price for any other type.
                // Neither is rounded, whichever currency form is used.
                if (cartItem.getCtype().equals(activity.getAppConfigJson().getC_type().getSONG() + "")) {
                    song_type.setText(".MP3");
                    if (activity.getAppConfigJson().getCurrency().equals("Rs.")) {
                        cart_song_price.setText(activity.getResources().getString(R.string.Rs) + " " + activity.getAppConfigJson().getMp3_price());
                    } else {
                        cart_song_price.setText(activity.getAppConfigJson().getCurrency() + " " + activity.getAppConfigJson().getMp3_price());
                    }
                } else {
                    song_type.setText(".HD");
                    if (activity.getAppConfigJson().getCurrency().equals("Rs.")) {
                        cart_song_price.setText(activity.getResources().getString(R.string.Rs) + " " + activity.getAppConfigJson().getHp_price());
                    } else {
                        cart_song_price.setText(activity.getAppConfigJson().getCurrency() + " " + activity.getAppConfigJson().getHp_price());
                    }
                }
            }
            // Status 1 shows the price and the removal control with normal colours. Any other
            // status shows the already-purchased layout, hides the price and recolours all three
            // texts with already_purchased_song_color.
            if (cartItem.getStatus() == 1) {
                already_purchased_layout.setVisibility(View.GONE);
                cart_song_price.setVisibility(View.VISIBLE);
                remove_album_fron_cart.setVisibility(View.VISIBLE);
                song_type.setTextColor(ContextCompat.getColor(activity, R.color.offer_valid));
                mp3hindi_songlist_songname.setTextColor(ContextCompat.getColor(activity, R.color.song_name_text_color));
                mp3hindi_songlist_moviename.setTextColor(ContextCompat.getColor(activity, R.color.offer_valid));
            } else {
                already_purchased_layout.setVisibility(View.VISIBLE);
                cart_song_price.setVisibility(View.GONE);
                song_type.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
                mp3hindi_songlist_songname.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
                mp3hindi_songlist_moviename.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
            }
        }
    }
}
