package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.BuyAnyAlbum_AlbumFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BuyAnyAlbumHindiLandingTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** Home, the albums banner, then the genre at the given row of its list. */
    static <T extends BaseActivity> T albumGenre(int position) {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        LinearLayout grid = home.findViewById(R.id.ll_frame);
        TestHost.waitFor(() -> grid.getChildCount() > 1);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
        CategoryListActivity categories = TestHost.follow();
        RecyclerView rows = categories.findViewById(R.id.categorylist_recycler_view);
        TestHost.waitFor(() -> rows.getChildCount() > position);
        rows.getChildAt(position).performClick();
        return TestHost.follow();
    }

    private static RecyclerView albums(BuyAnyAlbumHindiLanding landing) {
        final View[] page = new View[1];
        TestHost.waitFor(() -> {
            for (Fragment each : landing.getSupportFragmentManager().getFragments()) {
                if (each instanceof BuyAnyAlbum_AlbumFragment && each.getView() != null) {
                    page[0] = each.getView();
                }
            }
            return page[0] != null;
        });
        RecyclerView list = page[0].findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        return list;
    }

    @Test
    public void listsHindiAlbumsToBuyWholeAndOpensOne() {
        BuyAnyAlbumHindiLanding landing = albumGenre(0);
        assertEquals("Hindi Films", ((TextView) landing.findViewById(R.id.header)).getText().toString());
        RecyclerView albums = albums(landing);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Mumbai Monsoon", "Purani Yaadein"),
                Mp3HindiLandingActivityTest.texts(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, CategoryListActivityTest.row(albums, 1).findViewById(R.id.album_addtocart).getVisibility());
        assertEquals(View.GONE, CategoryListActivityTest.row(albums, 2).findViewById(R.id.album_addtocart).getVisibility());

        CategoryListActivityTest.row(albums, 0).findViewById(R.id.album_addtocart).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String rupee = landing.getString(R.string.Rs);
        assertEquals("MP3 " + rupee + " 99", ((TextView) popup.getContentView().findViewById(R.id.quick_action_mp3)).getText().toString());
        assertEquals("HD " + rupee + " 149", ((TextView) popup.getContentView().findViewById(R.id.quick_action_hd)).getText().toString());
        popup.dismiss();

        CategoryListActivityTest.row(albums, 1).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("album_id"));
        assertEquals(4, detail.getIntExtra("c_type", 0));
        assertEquals("buy_album", detail.getStringExtra("from"));
    }

    @Test
    public void aLetterNarrowsTheAlbumsOrFindsNone() {
        RecyclerView albums = albums(albumGenre(0));
        ListView letters = ((View) albums.getParent()).findViewById(R.id.mp3_landing_list);
        letters.performItemClick(letters.getAdapter().getView(17, null, letters), 17, 17);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Purani Yaadein"), Mp3HindiLandingActivityTest.texts(albums, R.id.mp3hindi_albumlist_albumname));
        letters.performItemClick(letters.getAdapter().getView(27, null, letters), 27, 27);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
