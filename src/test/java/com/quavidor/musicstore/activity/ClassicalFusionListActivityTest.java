/*
 * Tests the Fusion artiste list, which is reached either by tapping Fusion in the Classical styles
 * list or through a fusion_artist push. The tests read the artiste names, open one artiste's song
 * screen, and filter by a letter that has no artistes. Finding rows, reading headers and pressing
 * letters are done with helpers from the other classical tests.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;


import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassicalFusionListActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Opens the Classical screen from the genre list, taps its Fusion row and returns the screen
     * that the tap starts.
     */
    private static ClassicalFusionListActivity openFusion() {
        ClassicalListActivity classical = LanguageListActivityTest.genre(0, "Classical");
        ClassicalHindustaniActivityTest.row(classical.findViewById(R.id.languagelist_recycler_view), "Fusion").performClick();
        return TestHost.follow();
    }

    @Test
    public void fusionListsItsArtistesAndOneOpensTheirSongs() {
        ClassicalFusionListActivity fusion = openFusion();
        RecyclerView artistes = fusion.findViewById(R.id.fusion_list_recycler_view);
        // The row lookup is used only as a wait: it returns once Monsoon Circuit, the last
        // artiste, is listed, so the full list is read after it.
        ClassicalHindustaniActivityTest.row(artistes, "Monsoon Circuit");
        assertEquals("Fusion", LanguageListActivityTest.header(fusion));
        // TestHost.texts gives the rows' texts in list order, so the artistes must also appear in
        // this order.
        assertEquals(List.of("Indus Drift", "Monsoon Circuit"), TestHost.texts(artistes));

        ClassicalHindustaniActivityTest.row(artistes, "Indus Drift").performClick();
        ClassicalHindustaniSOngDetail detail = TestHost.follow();
        assertEquals("Fusion", LanguageListActivityTest.header(detail));
        assertEquals(List.of("Tabla Circuit", "Fusion Tides"), ClassicalHindustaniSOngDetailTest.songs(detail));
    }

    @Test
    public void aLetterWithoutArtistesSaysSo() {
        ClassicalFusionListActivity fusion = openFusion();
        RecyclerView artistes = fusion.findViewById(R.id.fusion_list_recycler_view);
        ClassicalHindustaniActivityTest.row(artistes, "Indus Drift");

        // The stub has no fusion artiste under B. The screen answers with the NO_DATA toast and an
        // empty list, and both are awaited because the reply arrives asynchronously.
        LanguageListActivityTest.letter(artistes, "B");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
        TestHost.waitFor(() -> artistes.getChildCount() == 0);
    }
    @Test
    public void fusionPushShowsTheFusionArtistes() {
        // The push opens the same screen with the same data as the Classical list path: key
        // fusion_artist with d_type 7.
        ClassicalFusionListActivity fusion = ClassicalHindustaniActivityTest.push("fusion_artist", "artist?d_type=7&c_type=1&song_type=1");
        RecyclerView artistes = fusion.findViewById(R.id.fusion_list_recycler_view);
        ClassicalHindustaniActivityTest.row(artistes, "Monsoon Circuit");
        assertEquals("Fusion", LanguageListActivityTest.header(fusion));
        assertEquals(List.of("Indus Drift", "Monsoon Circuit"), TestHost.texts(artistes));
    }
}
