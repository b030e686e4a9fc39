package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.quavidor.musicstore.fragments.Mp3HindiAlbumFragment;
import com.quavidor.musicstore.fragments.Mp3HindiGeetmalaFragment;
import com.quavidor.musicstore.fragments.Mp3HindiSongFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3HindiLandingActivityTest {

    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    public static Mp3HindiLandingActivity landing() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        LinearLayout grid = home.findViewById(R.id.ll_frame);
        TestHost.waitFor(() -> grid.getChildCount() > 0);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
        CategoryListActivity categories = TestHost.follow();
        RecyclerView rows = categories.findViewById(R.id.categorylist_recycler_view);
        TestHost.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        return TestHost.follow();
    }

    public static <F extends Fragment> RecyclerView list(Mp3HindiLandingActivity landing, Class<F> type) {
        final Fragment[] found = new Fragment[1];
        TestHost.waitFor(() -> {
            for (Fragment each : landing.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(each) && each.getView() != null) {
                    found[0] = each;
                }
            }
            return found[0] != null;
        });
        RecyclerView list = found[0].getView().findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        return CategoryListActivityTest.row(list, position);
    }

    public static List<String> texts(RecyclerView list, int id) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return names;
    }

    private static void pickLetter(ListView letters, int position) {
        letters.performItemClick(letters.getAdapter().getView(position, null, letters), position, position);
    }

    @Test
    public void songsAreListedAToZAndALetterFiltersThem() {
        Mp3HindiLandingActivity landing = landing();
        RecyclerView songs = list(landing, Mp3HindiSongFragment.class);
        assertEquals(Arrays.asList("7 Baje Ki Local", "Badal Ki Chitthi", "Bheegi Si Shaam", "Chhat Pe Baarish",
                "Ek Adhoori Kahani", "Marine Drive Nights", "Pehli Boond", "Raahein Nayi", "Safar Ka Geet",
                "Woh Pehli Mulaqat", "Yaadon Ka Jharokha"), texts(songs, R.id.mp3hindi_songlist_songname));
        assertEquals("Hindi Films", ((TextView) landing.findViewById(R.id.header)).getText().toString());

        ListView letters = ((View) songs.getParent()).findViewById(R.id.mp3_landing_list);
        pickLetter(letters, 3);
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Badal Ki Chitthi", "Bheegi Si Shaam"), texts(songs, R.id.mp3hindi_songlist_songname));
        pickLetter(letters, 1);
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("7 Baje Ki Local"), texts(songs, R.id.mp3hindi_songlist_songname));

        row(songs, 0).findViewById(R.id.addtocart).performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("MP3 " + landing.getString(R.string.Rs) + " 15",
                ((TextView) popup.getContentView().findViewById(R.id.quick_action_mp3)).getText().toString());
    }

    @Test
    public void aLetterWithoutSongsAndTheEndOfTheListSayNoData() {
        Mp3HindiLandingActivity landing = landing();
        RecyclerView songs = list(landing, Mp3HindiSongFragment.class);
        TestHost.waitFor(() -> songs.getAdapter().getItemCount() == 11);
        songs.scrollBy(0, 5000);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, songs.getAdapter().getItemCount());

        ShadowToast.reset();
        pickLetter(((View) songs.getParent()).findViewById(R.id.mp3_landing_list), 27);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, songs.getAdapter().getItemCount());
    }

    @Test
    public void albumsTabListsHindiAlbumsAndOpensTheirDetail() {
        Mp3HindiLandingActivity landing = landing();
        landing.findViewById(R.id.tab2_layout).performClick();
        RecyclerView albums = list(landing, Mp3HindiAlbumFragment.class);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Mumbai Monsoon", "Purani Yaadein"),
                texts(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals("(4 Tracks)", ((TextView) row(albums, 0).findViewById(R.id.mp3hindi_albumlist_trackcount)).getText().toString());

        row(albums, 2).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals(Mp3HindiAlbumDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("103", detail.getStringExtra("album_id"));
        assertEquals("hindi", detail.getStringExtra("from"));
        assertEquals(1, detail.getIntExtra("c_type", 0));

        ListView letters = ((View) albums.getParent()).findViewById(R.id.mp3_landing_list);
        pickLetter(letters, 5);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dil Ki Raahein"), texts(albums, R.id.mp3hindi_albumlist_albumname));
        pickLetter(letters, 27);
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void geetmalaListsItsAlbumsByDecade() {
        Mp3HindiLandingActivity landing = landing();
        landing.findViewById(R.id.tab4_layout).performClick();
        RecyclerView albums = list(landing, Mp3HindiGeetmalaFragment.class);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Barsaat Ki Dhun", "Dil Ki Raahein", "Purani Yaadein"),
                texts(albums, R.id.mp3hindi_albumlist_albumname));

        TextView decades = ((View) albums.getParent()).findViewById(R.id.filterby_decades_text);
        decades.performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = popup.getContentView().findViewById(R.id.language_list_filter);
        View eighties = years.getAdapter().getView(1, null, years);
        assertEquals("1980s", ((TextView) eighties.findViewById(R.id.language_name)).getText().toString());
        eighties.findViewById(R.id.layout_filter_bg).performClick();
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Dil Ki Raahein"), texts(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals("1980s", decades.getText().toString());

        row(albums, 0).performClick();
        Intent detail = TestHost.nextStarted();
        assertEquals("102", detail.getStringExtra("album_id"));
        assertEquals("geetmala", detail.getStringExtra("from"));
    }

    @Test
    public void geetmalaPushOpensTheGeetmalaTabForItsYear() {
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        geetmalaPush("1950");
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));

        Mp3HindiLandingActivity landing = geetmalaPush("1990");
        RecyclerView albums = list(landing, Mp3HindiGeetmalaFragment.class);
        TestHost.waitFor(() -> albums.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Purani Yaadein"), texts(albums, R.id.mp3hindi_albumlist_albumname));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.tab4_selector).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.tab1_selector).getVisibility());
    }

    private Mp3HindiLandingActivity geetmalaPush(String year) {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.putExtra("notification_key", "geetmala_" + year);
        push.putExtra("url", base + "album?d_type=24&year=" + year);
        TestHost.start(push);
        return TestHost.follow();
    }
}
