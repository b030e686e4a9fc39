/*
 * Robolectric tests for the "Others" language screen. The screen is opened from the genre list,
 * and its pop and folk songs are read from two pager tabs. The list helper waits for the pager's
 * fragment at a position and returns that fragment's song list. The tab helper clicks a tab and
 * reads its texts once the list has rows.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.adapter.OtherLandingPagerAdapter;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherHindiSongLandingTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Waits until the pager adapter has created the fragment at this position, then takes the song
     * list from that fragment's view.
     */
    private static RecyclerView list(OtherHindiSongLanding screen, int position) {
        ViewPager pager = screen.findViewById(R.id.other_landing_pager);
        TestHost.waitFor(() -> ((OtherLandingPagerAdapter) pager.getAdapter()).getFragment(position) != null);
        return ((OtherLandingPagerAdapter) pager.getAdapter()).getFragment(position).getView().findViewById(R.id.mp3songs_recycler_view);
    }

    /** Taps the tab and returns the texts of its list once it has rows. */
    private static List<String> tab(OtherHindiSongLanding screen, int position) {
        // Position 0 picks the first tab; any other position picks the second.
        screen.findViewById(position == 0 ? R.id.tab1_layout : R.id.tab2_layout).performClick();
        TestHost.waitFor(() -> list(screen, position).getChildCount() > 0);
        return TestHost.texts(list(screen, position));
    }

    private static OtherHindiSongLanding openLanguage(String language) {
        OtherLandingListActivity others = LanguageListActivityTest.genre(0, "Others");
        RecyclerView languages = others.findViewById(R.id.languagelist_recycler_view);
        // Looks up the Bengali row before reading the texts below; the row itself is not used.
        ClassicalHindustaniActivityTest.row(languages, "Bengali");
        assertEquals("Others", LanguageListActivityTest.header(others));
        // The "Others" genre lists two languages, Hindi first.
        assertEquals(List.of("Hindi", "Bengali"), TestHost.texts(languages));
        ClassicalHindustaniActivityTest.row(languages, language).performClick();
        return TestHost.follow();
    }

    @Test
    public void aLanguageShowsItsPopAndFolkSongs() {
        OtherHindiSongLanding screen = openLanguage("Bengali");
        assertEquals("Bengali", LanguageListActivityTest.header(screen));
        assertEquals(List.of("Shohorer Alo", "Shohorer Gaan"), tab(screen, 0));
        assertEquals(List.of("Ektara Gaan", "Baul Path"), tab(screen, 1));
        // The first folk song row must pass add-to-cart on to the host.
        LanguageListActivityTest.addToCartReachesTheHost(list(screen, 1).getChildAt(0));
    }

    @Test
    public void aLetterWithoutPopSongsSaysSo() {
        OtherHindiSongLanding screen = openLanguage("Hindi");
        // "City Lights" is listed twice, so repeated titles are kept as they come.
        assertEquals(List.of("Neon Dil", "City Lights", "Weekend Vibe", "City Lights"), tab(screen, 0));

        // No Hindi pop song starts with K, so the filter shows the no-data toast.
        LanguageListActivityTest.letter(list(screen, 0), "K");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
    }
}
