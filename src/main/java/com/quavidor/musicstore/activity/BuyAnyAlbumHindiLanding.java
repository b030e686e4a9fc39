/*
 * Lists albums in a pager and handles taps from album rows, which carry their
 * MP3HindiAlbumListPojo as a view tag under R.string.data. onCreate reads c_type and registers the
 * activity in QuavidorConstants.ACTIVITIES before it builds the pager. onClick passes c_type on
 * either to Mp3HindiAlbumDetail, with "from" set to "buy_album", or to a quick-action popup
 * anchored on the row's CheckBox.
 */
package com.quavidor.musicstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.adapter.BuyAnyAlbumViewPagerAdapter;
import com.quavidor.musicstore.pojo.MP3HindiAlbumListPojo;
import com.quavidor.musicstore.util.QuavidorConstants;

/**
 * Hindi film albums to buy, shown by the single page of BuyAnyAlbumViewPagerAdapter. Opening an
 * album or adding it to the cart is handled in onClick.
 */
public class BuyAnyAlbumHindiLanding extends BaseActivity implements View.OnClickListener {

    private BuyAnyAlbumHindiLanding ctx = this;
    private ViewPager viewPager;
    private BuyAnyAlbumViewPagerAdapter pagerAdapter;
    private int c_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_any_album_hindi_landing);
        setDrawerAndToolbarWithDropDown("Hindi Films");
        // c_type falls back to 1 when the intent has none; it is only forwarded to the detail
        // screen and the cart popup.
        c_type = getIntent().getIntExtra("c_type", 1);
        QuavidorConstants.ACTIVITIES.add(ctx);
        // The album page reads its URL (notification_url or url) from this activity's intent.
        pagerAdapter = new BuyAnyAlbumViewPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.buy_any_album_pager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.albumLL:
                hideSoftKeyboard();
                Intent _intent = new Intent(ctx, Mp3HindiAlbumDetail.class);
                // The row view must hold its pojo under R.string.data, or getAlbum_id is called on
                // null.
                _intent.putExtra("album_id", ((MP3HindiAlbumListPojo) view.getTag(R.string.data)).getAlbum_id());
                _intent.putExtra("c_type", c_type);
                _intent.putExtra("from", "buy_album");
                startActivity(_intent);
                overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                break;

            case R.id.album_addtocart:
                MP3HindiAlbumListPojo pojo = (MP3HindiAlbumListPojo) view.getTag(R.string.data);
                // The add-to-cart view also holds, under R.string.addtocart_id, the CheckBox that
                // the popup is shown against.
                CheckBox chkbox = (CheckBox) view.getTag(R.string.addtocart_id);
                setupQuickActionAlbumLeft(pojo.getAlbum_id(), c_type, pojo.getCurrency(), pojo.getPrice(), pojo.getPrice_hd()).show(chkbox);
                break;

            default:
                break;
        }
    }
}
