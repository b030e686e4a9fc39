/*
 * Tests the devotional genre screen: its four tabs of songs and artistes, add-to-cart from a song
 * row, tapping an artiste, and the language filter. The screen is reached through genre() from the
 * songs tile. Each tab's list is read with list() after tapping its tab, since list() waits until
 * that tab's fragment shows rows. chooseLanguage opens the filter pop-up and taps a language,
 * after which the first tab's list is replaced by the filtered one.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.activity.LanguageListActivityTest.addToCartReachesTheHost;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.genre;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.header;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.list;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.names;
import static com.quavidor.musicstore.activity.LanguageListActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.Aartis_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Artistes_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Devi_Devta_Devotional_Fragment;
import com.quavidor.musicstore.fragments.Mantras_Devotional_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Mp3DevotionalTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void devotionalShowsDeviDevtaMantrasAartisAndArtistes() {
        Mp3Devotional devotional = genre(0, "Devotional");
        assertEquals("Devotional", header(devotional));
        // The first tab is Devi Devta, which lists four songs.
        RecyclerView bhajans = list(devotional, Devi_Devta_Devotional_Fragment.class);
        assertEquals(Arrays.asList("Abhang Sandhya", "Mata Ki Jyoti", "Pandharichi Vaat", "Shambhu Vandana"),
                names(bhajans, R.id.mp3hindi_songlist_songname));
        // A song row's add-to-cart must open the host's QuickAction pop-up.
        addToCartReachesTheHost(row(bhajans, 0));

        // Each tab tap brings up that tab's fragment, which list() then finds by class.
        devotional.findViewById(R.id.tab2_layout).performClick();
        assertEquals(Arrays.asList("Shanti Path Dhyan", "Surya Vandan Mantra"),
                names(list(devotional, Mantras_Devotional_Fragment.class), R.id.mp3hindi_songlist_songname));
        devotional.findViewById(R.id.tab3_layout).performClick();
        assertEquals(Arrays.asList("Prabhat Aarti", "Sandhya Deep Aarti"),
                names(list(devotional, Aartis_Devotional_Fragment.class), R.id.mp3hindi_songlist_songname));

        devotional.findViewById(R.id.tab4_layout).performClick();
        RecyclerView artistes = list(devotional, Artistes_Devotional_Fragment.class);
        assertEquals(Arrays.asList("Gopal Shastri", "Savitri Deshmane"), names(artistes, R.id.classhindustani_artist_albumname));
        // Row 1 is Savitri Deshmane, whose detail screen is opened with artiste id 232 and the
        // genre name, not the artiste name, as its header.
        row(artistes, 1).performClick();
        Intent artiste = TestHost.nextStarted();
        assertEquals(ClassicalHindustaniSOngDetail.class.getName(), artiste.getComponent().getClassName());
        assertEquals("232", artiste.getStringExtra("artist_id"));
        assertEquals("Devotional", artiste.getStringExtra("header"));
    }

    /** Opens the language pop-up (once the languages have loaded) and taps the language. */
    private static void chooseLanguage(Mp3Devotional devotional, String language) {
        TextView filter = devotional.findViewById(R.id.filterby_language_text);
        PopupWindow[] popup = new PopupWindow[1];
        // The filter is tapped again on each poll until a pop-up shows, because the pop-up only
        // appears once the languages have loaded.
        TestHost.waitFor(() -> {
            filter.performClick();
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup[0] != null && popup[0].isShowing();
        });
        ListView languages = popup[0].getContentView().findViewById(R.id.language_list_filter);
        List<String> names = new ArrayList<>();
        View chosen = null;
        // Every row is built fresh from the adapter; its name is collected and the row whose name
        // matches is kept to tap.
        for (int i = 0; i < languages.getAdapter().getCount(); i++) {
            View row = languages.getAdapter().getView(i, null, languages);
            names.add(((TextView) row.findViewById(R.id.language_name)).getText().toString());
            if (names.get(i).equals(language)) {
                chosen = row;
            }
        }
        // The pop-up must list exactly these three languages, and the language asked for must be
        // among them, or chosen stays null.
        assertEquals(Arrays.asList("Hindi", "Marathi", "Sanskrit"), names);
        chosen.performClick();
    }

    @Test
    public void theLanguageFilterNarrowsDeviDevtaAndAnEmptyLanguageSaysNoData() {
        Mp3Devotional devotional = genre(0, "Devotional");
        RecyclerView bhajans = list(devotional, Devi_Devta_Devotional_Fragment.class);
        // The unfiltered adapter is kept so the wait can tell when filtering has swapped in a new
        // one.
        RecyclerView.Adapter<?> all = bhajans.getAdapter();
        chooseLanguage(devotional, "Marathi");
        // This is a reference comparison: the filter sets a new adapter rather than changing the
        // old one.
        TestHost.waitFor(() -> bhajans.getAdapter() != all);
        assertEquals(Arrays.asList("Abhang Sandhya", "Pandharichi Vaat"), names(bhajans, R.id.mp3hindi_songlist_songname));
        // The filter label shows the chosen language.
        assertEquals("Marathi", ((TextView) devotional.findViewById(R.id.filterby_language_text)).getText().toString());

        chooseLanguage(devotional, "Sanskrit");
        // Sanskrit has no devotional songs, so the screen answers with a "No data found" toast.
        TestHost.waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
