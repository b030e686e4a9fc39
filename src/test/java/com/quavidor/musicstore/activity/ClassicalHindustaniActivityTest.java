/*
 * Tests the Hindustani and Carnatic screen, a ViewPager whose three tabs list artistes,
 * instruments and raagas. The screen is reached from the Classical list, from pushes, or from a
 * search's view-all link. push and row are shared helpers that other test classes also use. tab
 * taps a tab and reads the list on its page, and songsOf goes on from a row to the song screen.
 * One test plays a preview through the player test helpers and then resets the static playing
 * flags.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.adapter.ClassicalHindustaniPagerAdapter;
import com.quavidor.musicstore.pojo.MP3HindiSongListPojo;
import com.quavidor.musicstore.services.PlayerServiceTest;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import me.tankery.lib.circularseekbar.CircularSeekBar;

@RunWith(RobolectricTestRunner.class)
public class ClassicalHindustaniActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** The app started once (its config stored), then a push opened with the key and url. */
    static <T extends android.app.Activity> T push(String key, String url) {
        TestHost.start(SplashActivity.class);
        TestHost.follow();
        // A second SplashActivity intent carries the push extras. The url extra is the stub's base
        // URL followed by the given path, and the returned screen is whatever the splash starts
        // for that key.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        push.putExtra("notification_key", key);
        push.putExtra("url", TestHost.backend().url() + url);
        TestHost.start(push);
        return TestHost.follow();
    }

    /** The list row showing the text, once the list has it (scrolled to it when off screen). */
    static View row(RecyclerView list, String text) {
        // Single-element arrays let the lambda keep state between polls. next holds the scan
        // position, so rows already checked are not checked again.
        View[] found = new View[1];
        int[] next = {0};
        TestHost.waitFor(() -> {
            while (list.getAdapter() != null && next[0] < list.getAdapter().getItemCount()) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(next[0]);
                // A null holder means the position is not laid out yet. The list scrolls there and
                // the poll returns false, so the next poll tries the same position after layout.
                if (holder == null) {
                    list.scrollToPosition(next[0]);
                    return false;
                }
                // contains compares whole strings, so the text must match one text of the row
                // exactly and not just part of it.
                if (TestHost.texts(holder.itemView).contains(text)) {
                    found[0] = holder.itemView;
                    return true;
                }
                next[0]++;
            }
            // The end of the adapter without a match, or a list with no adapter yet, keeps the
            // wait going because more items may still load. If the text never appears, the outcome
            // is left to waitFor and found stays null.
            return false;
        });
        return found[0];
    }

    /**
     * Pages come from the adapter's getFragment, and position 0, 1 and 2 follow the tab order of
     * artistes, instruments and raagas.
     */
    private static View page(ClassicalHindustaniActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.classical_hindustani_pager);
        return ((ClassicalHindustaniPagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** Taps the tab and returns the texts of its list once it has rows. */
    private static List<String> tab(ClassicalHindustaniActivity screen, int position) {
        // position picks tab1, tab2 or tab3 from the array, so any other value throws
        // ArrayIndexOutOfBoundsException.
        screen.findViewById(new int[]{R.id.tab1_layout, R.id.tab2_layout, R.id.tab3_layout}[position]).performClick();
        // The page is looked up again on each poll, so a view that the fragment creates after the
        // tap is still found.
        TestHost.waitFor(() -> ((RecyclerView) page(screen, position).findViewById(R.id.mp3songs_recycler_view)).getChildCount() > 0);
        return TestHost.texts(page(screen, position).findViewById(R.id.mp3songs_recycler_view));
    }

    /**
     * Tab 0 is read again last to show that going back to the first tab lists its artistes again,
     * and not the raagas of the tab opened last.
     */
    @Test
    public void hindustaniShowsItsArtistesInstrumentsAndRaagasAndOpensAnArtiste() {
        ClassicalListActivity classical = LanguageListActivityTest.genre(0, "Classical");
        RecyclerView styles = classical.findViewById(R.id.languagelist_recycler_view);
        // The wait is for Fusion, the last style, before all three texts are compared.
        row(styles, "Fusion");
        assertEquals(List.of("Hindustani", "Carnatic", "Fusion"), TestHost.texts(styles));
        row(styles, "Hindustani").performClick();
        ClassicalHindustaniActivity screen = TestHost.follow();

        assertEquals("Hindustani", LanguageListActivityTest.header(screen));
        assertEquals(List.of("Pandit Mohan Kelkar", "Shubha Natekar", "Ustad Rafiq Hamdani"), tab(screen, 0));
        assertEquals(List.of("Santoor", "Sitar", "Vocal"), tab(screen, 1));
        assertEquals(List.of("Bhairavi", "Des", "Malkauns", "Yaman"), tab(screen, 2));
        assertEquals(List.of("Pandit Mohan Kelkar", "Shubha Natekar", "Ustad Rafiq Hamdani"), tab(screen, 0));

        row(page(screen, 0).findViewById(R.id.mp3songs_recycler_view), "Shubha Natekar").performClick();
        Intent opened = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), opened.getComponent().getClassName());
        // The artiste id travels as a string extra, "253" for Shubha Natekar in the stub, together
        // with the screen's header.
        assertEquals("253", opened.getStringExtra("artist_id"));
        assertEquals("Hindustani", opened.getStringExtra("header"));
    }

    @Test
    public void carnaticPushShowsCarnaticData() {
        // The tabs are read in the order 0, 2, 1, so each page must load its own Carnatic data
        // whatever the order of the taps.
        ClassicalHindustaniActivity screen = push("carnatic_mp3", "artist?d_type=6&c_type=1&song_type=1");

        assertEquals("Carnatic", LanguageListActivityTest.header(screen));
        assertEquals(List.of("Lakshmi Raghavan", "Venkat Subramani"), tab(screen, 0));
        assertEquals(List.of("Hamsadhwani", "Kalyani", "Mohanam"), tab(screen, 2));
        assertEquals(List.of("Veena", "Violin", "Vocal"), tab(screen, 1));
    }

    /** Taps the row of the tab and returns the songs screen it opens, once its songs have loaded. */
    private static ClassicalHindustaniSOngDetail songsOf(ClassicalHindustaniActivity screen, int position, String row) {
        tab(screen, position);
        row(page(screen, position).findViewById(R.id.mp3songs_recycler_view), row).performClick();
        ClassicalHindustaniSOngDetail songs = TestHost.follow();
        // The wait is for a non-empty song count and not for rows, so it also ends for a raaga
        // without songs, which shows "0 Songs".
        TestHost.waitFor(() -> TestHost.text(songs, R.id.artist_detail_song_count).length() > 0);
        return songs;
    }

    /**
     * Opens raaga songs from the Hindustani push and instrument songs from the Carnatic push. It
     * then plays a preview of the violin song and checks its add-to-cart button.
     */
    @Test
    public void raagaAndInstrumentRowsShowTheirSongsToPreviewAndBuy() throws Exception {
        ClassicalHindustaniSOngDetail bhairavi = songsOf(push("hindustani_mp3", "artist?d_type=5&c_type=1&song_type=1"), 2, "Bhairavi");
        assertEquals("Bhairavi", LanguageListActivityTest.header(bhairavi));
        assertEquals(List.of("Bhairavi Bhor", "Raag Rang"), ClassicalHindustaniSOngDetailTest.songs(bhairavi));

        ClassicalHindustaniSOngDetail violin = songsOf(push("carnatic_mp3", "artist?d_type=6&c_type=1&song_type=1"), 1, "Violin");
        assertEquals(List.of("Mohanam Varnam", "Carnatic Sangamam"), ClassicalHindustaniSOngDetailTest.songs(violin));
        // TestHost.texts returns every text of each row, so the single violin song gives two
        // entries, its song name and one more text, and the count reads "1 Songs".
        assertEquals("1 Songs", TestHost.text(violin, R.id.artist_detail_song_count));
        View song = ((RecyclerView) violin.findViewById(R.id.artist_detail_recycler_view)).getChildAt(0);
        // The play icon carries its song object as a tag under R.string.data. Its ISRC and id let
        // PlayerServiceTest serve a stream for exactly this song.
        MP3HindiSongListPojo pojo = (MP3HindiSongListPojo) song.findViewById(R.id.playIcon).getTag(R.string.data);
        PlayerServiceTest.bindPlayer();
        PlayerServiceTest.hostStream(violin, pojo.getIsrc(), pojo.getSong_id());
        // IS_PLAYING and IS_PAUSED are static. The finally block resets them even when the wait
        // fails, so a playing state does not carry into later tests in the same process.
        try {
            song.findViewById(R.id.playIcon).performClick();
            CircularSeekBar bar = violin.findViewById(R.id.seek_bar);
            // Progress above zero on the circular seek bar shows that the stream was actually
            // read.
            TestHost.waitFor(() -> bar.getProgress() > 0);
        } finally {
            QuavidorConstants.IS_PLAYING = false;
            QuavidorConstants.IS_PAUSED = false;
        }
        LanguageListActivityTest.addToCartReachesTheHost(song);
    }

    @Test
    public void aRaagaWithoutSongsSaysSo() {
        // Malkauns is listed on the raagas tab but has no songs, so the count must read "0 Songs"
        // and the list must stay without rows.
        ClassicalHindustaniSOngDetail malkauns = songsOf(push("hindustani_mp3", "artist?d_type=5&c_type=1&song_type=1"), 2, "Malkauns");
        assertEquals("0 Songs", TestHost.text(malkauns, R.id.artist_detail_song_count));
        assertEquals(0, ((RecyclerView) malkauns.findViewById(R.id.artist_detail_recycler_view)).getChildCount());
    }

    @Test
    public void aLetterWithoutArtistesSaysSoAndAnotherFilters() {
        // The push key is used as the screen expects it. Letter A has no Hindustani artistes, and
        // S filters the list down to one artiste.
        ClassicalHindustaniActivity screen = push("hinduatani_artist", "artist?d_type=5&c_type=1&song_type=1");
        tab(screen, 0);

        LanguageListActivityTest.letter(page(screen, 0), "A");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));

        LanguageListActivityTest.letter(page(screen, 0), "S");
        RecyclerView artistes = page(screen, 0).findViewById(R.id.mp3songs_recycler_view);
        row(artistes, "Shubha Natekar");
        // After the filter, only the matching artiste is left, so the letter's results replace the
        // earlier list and are not added to it.
        assertEquals(List.of("Shubha Natekar"), TestHost.texts(artistes));
    }
    @Test
    public void anInstrumentsViewAllOfTheSearchOpensOnTheInstrumentsTab() {
        ClassicalHindustaniActivity screen = push("hindustani_mp3", "artist?d_type=5&c_type=1&song_type=1");
        screen.findViewById(R.id.global_search).performClick();
        DevotionalSearchActivity search = TestHost.follow();
        ((EditText) search.findViewById(R.id.devotional_search_text)).setText("Sitar");
        TestHost.waitFor(() -> search.findViewById(R.id.instruments_layout_devotional_search).getVisibility() == View.VISIBLE);

        search.findViewById(R.id.instruments_view_all).performClick();
        ClassicalHindustaniActivity found = TestHost.follow();
        // No tab is tapped here, so the pager must move to item 1 by itself from what the search
        // passed.
        TestHost.waitFor(() -> ((ViewPager) found.findViewById(R.id.classical_hindustani_pager)).getCurrentItem() == 1);
        RecyclerView instruments = page(found, 1).findViewById(R.id.mp3songs_recycler_view);
        TestHost.waitFor(() -> instruments.getChildCount() > 0);
        assertEquals(List.of("Sitar"), TestHost.texts(instruments));
    }
}
