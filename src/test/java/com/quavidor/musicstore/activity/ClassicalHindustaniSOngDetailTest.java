/*
 * Tests the artiste song screen, reached from the third banner row on home or from an
 * artist_details push that carries the artiste id. songs waits for the rows and returns their
 * texts, and other test classes reuse it. The tests cover the song count text, an artiste whose
 * songs exceed one page, and an artiste the server refuses.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassicalHindustaniSOngDetailTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** The song rows' texts once the list has them. */
    static List<String> songs(ClassicalHindustaniSOngDetail detail) {
        RecyclerView list = detail.findViewById(R.id.artist_detail_recycler_view);
        TestHost.waitFor(() -> list.getChildCount() > 0);
        return TestHost.texts(list);
    }

    /**
     * Follows the same push pattern as ClassicalHindustaniActivityTest.push, adding content_type
     * and content_id. The url asks the stub for the artiste with that id.
     */
    private static ClassicalHindustaniSOngDetail pushArtist(String contentId) {
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.putExtra("notification_key", "artist_details");
        push.putExtra("content_type", "1");
        push.putExtra("content_id", contentId);
        push.putExtra("url", TestHost.backend().url() + "artist?artist_id=" + contentId);
        TestHost.start(push);
        return TestHost.follow();
    }

    @Test
    public void homeArtisteBannerShowsTheArtistesSongs() {
        HomeActivity home = DrawerFragmentTest.home();
        ((ViewGroup) ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildAt(2)).getChildAt(0).performClick();
        ClassicalHindustaniSOngDetail detail = TestHost.follow();

        assertEquals("Artiste Detail", LanguageListActivityTest.header(detail));
        assertEquals(List.of("Yaman Sandhya", "Raag Rang"), songs(detail));
        // The list gives two texts for each song row, so two entries match "1 Songs". In the next
        // test, four entries match "2 Songs".
        assertEquals("1 Songs", TestHost.text(detail, R.id.artist_detail_song_count));
        LanguageListActivityTest.addToCartReachesTheHost(((RecyclerView) detail.findViewById(R.id.artist_detail_recycler_view)).getChildAt(0));
    }

    @Test
    public void artistDetailsPushShowsTheArtisteOfItsContentId() {
        ClassicalHindustaniSOngDetail detail = pushArtist("261");
        assertEquals("Artiste Detail", LanguageListActivityTest.header(detail));
        assertEquals(List.of("Hamsadhwani Kriti", "Carnatic Sangamam", "Kalyani Alapana", "Carnatic Sangamam"), songs(detail));
        assertEquals("2 Songs", TestHost.text(detail, R.id.artist_detail_song_count));
    }

    @Test
    public void anArtisteWithMoreSongsThanAPageShowsThemAll() {
        ClassicalHindustaniSOngDetail detail = pushArtist("231");
        songs(detail);
        // Only rows on screen are children of the RecyclerView, so the adapter count is checked.
        // An adapter holding all 25 songs shows that every page was loaded.
        assertEquals("25 Songs", TestHost.text(detail, R.id.artist_detail_song_count));
        assertEquals(25, ((RecyclerView) detail.findViewById(R.id.artist_detail_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anArtisteNoLongerAvailableShowsTheServersMessage() {
        // The stub knows no artiste 999. Its message must appear in the exit dialog, and the list
        // must stay without rows.
        ClassicalHindustaniSOngDetail detail = pushArtist("999");
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text_exit) != null);
        assertEquals("This artiste is not available.", TestHost.dialogText(R.id.text_exit));
        assertEquals(0, ((RecyclerView) detail.findViewById(R.id.artist_detail_recycler_view)).getChildCount());
    }
}
