/*
 * Tests for the two-page genre screen, with songs on page 0 and artistes on page 1, reached either
 * from the genre list or through a push. list waits until the pager's adapter has built the
 * fragment for a page, then returns that fragment's recycler. tab taps the page's tab and waits
 * for rows before collecting their texts with TestHost.texts. Genre and push entry points come
 * from LanguageListActivityTest and ClassicalHindustaniActivityTest.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.adapter.RabindraSangeetPagerAdapter;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RabindraSangeetActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static RecyclerView list(RabindraSangeetActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.rabindra_sangeet_pager);
        // The pager creates fragments lazily, so getFragment may return null at first; waiting
        // avoids a NullPointerException on getView.
        TestHost.waitFor(() -> ((RabindraSangeetPagerAdapter) pager.getAdapter()).getFragment(position) != null);
        return ((RabindraSangeetPagerAdapter) pager.getAdapter()).getFragment(position).getView().findViewById(R.id.mp3songs_recycler_view);
    }

    /** Taps the tab and returns the texts of its list once it has rows. */
    private static List<String> tab(RabindraSangeetActivity screen, int position) {
        // Position 0 taps the first tab, and any other position taps the second.
        screen.findViewById(position == 0 ? R.id.tab1_layout : R.id.tab2_layout).performClick();
        TestHost.waitFor(() -> list(screen, position).getChildCount() > 0);
        return TestHost.texts(list(screen, position));
    }

    @Test
    public void rabindraSangeetShowsItsSongsAndArtistes() {
        RabindraSangeetActivity screen = LanguageListActivityTest.genre(0, "Rabindra Sangeet");
        assertEquals("Rabindra Sangeet", LanguageListActivityTest.header(screen));
        assertEquals(List.of("Aloy Bhora Akash", "Rabindra Gaan Sandhya", "Nodir Kule", "Rabindra Gaan Sandhya"), tab(screen, 0));
        // The first song row's add-to-cart action is checked through the shared helper.
        LanguageListActivityTest.addToCartReachesTheHost(list(screen, 0).getChildAt(0));

        assertEquals(List.of("Srabani Dutta", "2 Songs"), tab(screen, 1));
        list(screen, 1).getChildAt(0).performClick();
        // Tapping an artiste row opens the artiste detail screen with that artiste's id and the
        // genre as its header.
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("281", artiste.getStringExtra("artist_id"));
        assertEquals("Rabindra Sangeet", artiste.getStringExtra("header"));
    }

    @Test
    public void nazrulGeetShowsNazrulSongsAndALetterWithoutSongsSaysSo() {
        RabindraSangeetActivity screen = LanguageListActivityTest.genre(0, "Nazrul Geet");
        assertEquals("Nazrul Geet", LanguageListActivityTest.header(screen));
        assertEquals(List.of("Bulbuli Bone", "Nazrul Geeti Mala", "Jhorer Raate", "Nazrul Geeti Mala"), tab(screen, 0));

        // Choosing the letter K, which has no Nazrul songs, shows the NO_DATA toast instead of
        // rows.
        LanguageListActivityTest.letter(list(screen, 0), "K");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nazrulArtistePushOpensOnTheArtistes() {
        // The push key and path open the screen straight on the artistes page, index 1.
        RabindraSangeetActivity screen = ClassicalHindustaniActivityTest.push("nazrul_geet_artist", "artist?d_type=10&c_type=1&song_type=1");
        assertEquals("Nazrul Geet", LanguageListActivityTest.header(screen));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.rabindra_sangeet_pager)).getCurrentItem());
        // Rows load asynchronously even when the page is opened by a push, so the test waits for
        // them.
        TestHost.waitFor(() -> list(screen, 1).getChildCount() > 0);
        assertEquals(List.of("Anupam Sarkar", "2 Songs"), TestHost.texts(list(screen, 1)));
    }
}
