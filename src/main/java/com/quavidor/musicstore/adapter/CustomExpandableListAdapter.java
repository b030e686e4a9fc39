/*
 * Feeds an expandable cart list in which each group is a header string and its children are cart
 * items, looked up in a map keyed by that header. Each child row shows either an album, marked by
 * a non-null song count, or a single song. Its clickable views carry the item, its position and
 * its kind as tags, so the hosting cart activity, which is the click listener, can act on them.
 * Prices, currency and content types come from the activity's app configuration. The lists are
 * held by reference, so callers change them and then call removeGroup or removeChild to refresh.
 */
package com.quavidor.musicstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.activity.CartNewActivity;
import com.quavidor.musicstore.pojo.CartItemPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader;
    /**
     * Every header in the header list must be a key here, otherwise getChild and getChildrenCount
     * fail on the null lookup.
     */
    private HashMap<String, ArrayList<CartItemPojo>> _listDataChild;
    /**
     * The row views below are reassigned on every getChildView call and refer only to the row
     * being bound at that moment.
     */
    private TextView mp3hindi_songlist_songname;
    private TextView mp3hindi_songlist_moviename;
    private TextView song_type;
    private TextView cart_song_price;
    private TextView buy_again;
    private ImageView song_album_image_cart;
    private ImageView mp3hindi_albumlist_Image;
    private LinearLayout already_purchased_layout;
    private LinearLayout remove_album_fron_cart;
    private LinearLayout cart_song_row_root;
    private CheckBox addtocart;
    private CartNewActivity activity;

    public CustomExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, ArrayList<CartItemPojo>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        // The context must be a CartNewActivity or this cast throws; the activity supplies images,
        // resources, configuration and click handling.
        activity = (CartNewActivity) context;
    }

    @Override
    public CartItemPojo getChild(int groupPosition, int childPosititon) {
        // Resolves the group's header string, then indexes that header's child list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final CartItemPojo songPojo = getChild(groupPosition, childPosition);

        // Inflates only when the list has no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.cart_song_row_layout, null);
        }

        // Gives the last child of a group 20 pixels of bottom padding; other rows reset it to zero
        // because a recycled row may still carry that padding.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            convertView.setPadding(0, 0, 0, 20);
        } else {
            convertView.setPadding(0, 0, 0, 0);
        }

        mp3hindi_songlist_songname = (TextView) convertView.findViewById(R.id.mp3hindi_songlist_songname);
        mp3hindi_songlist_moviename = (TextView) convertView.findViewById(R.id.mp3hindi_songlist_moviename);
        song_album_image_cart = (ImageView) convertView.findViewById(R.id.song_album_image_cart);
        cart_song_price = (TextView) convertView.findViewById(R.id.cart_song_price);
        buy_again = (TextView) convertView.findViewById(R.id.buy_again);
        remove_album_fron_cart = (LinearLayout) convertView.findViewById(R.id.remove_album_fron_cart);
        cart_song_row_root = (LinearLayout) convertView.findViewById(R.id.cart_song_row_root);
        already_purchased_layout = (LinearLayout) convertView.findViewById(R.id.already_purchased_layout);
        song_type = (TextView) convertView.findViewById(R.id.song_type);
        mp3hindi_albumlist_Image = (ImageView) convertView.findViewById(R.id.playIcon);
        addtocart = (CheckBox) convertView.findViewById(R.id.addtocart);
        // Remove is shown and the checkbox hidden on every cart row; the purchase status check
        // below may hide remove again.
        remove_album_fron_cart.setVisibility(View.VISIBLE);
        addtocart.setVisibility(View.GONE);
        mp3hindi_songlist_songname.setText(songPojo.getTitle());
        // The item image is loaded into the left image at the song listing size for both albums
        // and songs.
        activity.setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.song_listing_album_image), (int) activity.getResources().getDimension(R.dimen.song_listing_album_image), songPojo.getImage(), song_album_image_cart);

        if (songPojo != null) {
            // Buy again is wired for every item and carries the item under the data tag.
            buy_again.setTag(R.string.data, songPojo);
            buy_again.setOnClickListener(activity);
            // A non-null song count marks the item as an album; the from tag tells the click
            // handler which kind of item to remove.
            if (songPojo.getSongCount() != null) {
                remove_album_fron_cart.setTag(R.string.key, childPosition);
                remove_album_fron_cart.setTag(R.string.data, songPojo);
                remove_album_fron_cart.setTag(R.string.from, "album");
                remove_album_fron_cart.setOnClickListener(activity);
                cart_song_row_root.setTag(R.string.key, childPosition);
                cart_song_row_root.setTag(R.string.data, songPojo);
                // Only album rows get a row click listener; song rows are made unclickable
                // instead.
                cart_song_row_root.setOnClickListener(activity);
                mp3hindi_songlist_moviename.setText("(" + songPojo.getSongCount() + " Tracks)");
                activity.setImageInLayout(activity, (int) activity.getResources().getDimension(R.dimen.cart_album_image_size), (int) activity.getResources().getDimension(R.dimen.cart_album_image_size), songPojo.getImage(), mp3hindi_albumlist_Image);
                song_type.setVisibility(View.VISIBLE);
                // With the "Rs." currency the rupee string resource is shown and the price is
                // rounded, so 149.5 becomes 150; any other currency shows its own text and the
                // unrounded price.
                if (activity.getAppConfigJson().getCurrency().equals("Rs.")) {
                    cart_song_price.setText(activity.getResources().getString(R.string.Rs) + " " + Math.round(songPojo.getPrice()));
                } else {
                    cart_song_price.setText(activity.getAppConfigJson().getCurrency() + " " + songPojo.getPrice());
                }
                // The item's type text is compared with the configured album type turned into a
                // string; a match shows .MP3 and anything else .HD.
                if (songPojo.getCtype().equals("" + activity.getAppConfigJson().getC_type().getALBUM())) {
                    song_type.setText(".MP3");
                } else {
                    song_type.setText(".HD");
                }

            } else {
                remove_album_fron_cart.setTag(R.string.key, childPosition);
                remove_album_fron_cart.setTag(R.string.data, songPojo);
                remove_album_fron_cart.setTag(R.string.from, "songs");
                mp3hindi_songlist_moviename.setText(songPojo.getAlbum());
                remove_album_fron_cart.setOnClickListener(activity);
                mp3hindi_albumlist_Image.setImageResource(R.mipmap.play_icon);
                // Song rows show a fixed play icon and take their price from the configuration for
                // their type, not from the item.
                cart_song_row_root.setClickable(false);
                song_type.setVisibility(View.VISIBLE);

                if (songPojo.getCtype().equals("" + activity.getAppConfigJson().getC_type().getSONG())) {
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
            // A status of 1 shows the row as buyable and removable; any other status shows the
            // already purchased marker, hides the price and remove, and greys the text.
            if (getChild(groupPosition, childPosition).getStatus() == 1) {
                already_purchased_layout.setVisibility(View.GONE);
                cart_song_price.setVisibility(View.VISIBLE);
                remove_album_fron_cart.setVisibility(View.VISIBLE);
                song_type.setTextColor(ContextCompat.getColor(activity, R.color.offer_valid));
                mp3hindi_songlist_songname.setTextColor(ContextCompat.getColor(activity, R.color.song_name_text_color));
                mp3hindi_songlist_moviename.setTextColor(ContextCompat.getColor(activity, R.color.offer_valid));
            } else {
                already_purchased_layout.setVisibility(View.VISIBLE);
                cart_song_price.setVisibility(View.GONE);
                remove_album_fron_cart.setVisibility(View.GONE);
                song_type.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
                mp3hindi_songlist_songname.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
                mp3hindi_songlist_moviename.setTextColor(ContextCompat.getColor(activity, R.color.already_purchased_song_color));
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Uses the same header-to-map lookup as getChild; the count is the size of that header's
        // list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.cart_view, null);
        }
        // Group rows show only the header text.
        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.name_cart);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only logs and refreshes; the caller must already have removed the group from the header list
     * and the map.
     */
    public void removeGroup(int groupPosition) {
        Log.v("Adapter", "Removing group" + groupPosition);
        this.notifyDataSetChanged();
    }

    /**
     * Likewise only refreshes, so the child must already be gone from its header's list.
     */
    public void removeChild(int groupPosition, int childPosition) {
        Log.v("Adapter", "Removing child " + childPosition + " in group " + groupPosition);
        this.notifyDataSetChanged();
    }
}
