/*
 * Opens the Remix genre from the start screen and checks the remix song list. It checks the
 * header, each row's song and album text, and that adding the first song reaches the host. It also
 * checks letter filtering, where "P" leaves one row and "K" leaves none and raises the NO_DATA
 * toast.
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
public class RemixSongsActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void remixListsItsSongsAndALetterFiltersThem() {
        RemixSongsActivity remix = LanguageListActivityTest.genre(0, "Remix");
        RecyclerView songs = remix.findViewById(R.id.remix_song_recycler_view);
        ClassicalHindustaniActivityTest.row(songs, "Safar Ka Geet (Remix)");
        assertEquals("Remix", LanguageListActivityTest.header(remix));
        // The texts of all rows come back flattened in order, so each song title is followed by
        // its album, here always "Dance Floor Remixes".
        assertEquals(List.of("Neon Dil (Bass Mix)", "Dance Floor Remixes", "Pehli Boond (Club Mix)", "Dance Floor Remixes",
                "Safar Ka Geet (Remix)", "Dance Floor Remixes"), TestHost.texts(songs));
        LanguageListActivityTest.addToCartReachesTheHost(songs.getChildAt(0));

        LanguageListActivityTest.letter(songs, "P");
        // Filtering is awaited by row count, since the list rebinds after the letter is tapped.
        TestHost.waitFor(() -> songs.getChildCount() == 1);
        assertEquals(List.of("Pehli Boond (Club Mix)", "Dance Floor Remixes"), TestHost.texts(songs));

        LanguageListActivityTest.letter(songs, "K");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
    }
}
