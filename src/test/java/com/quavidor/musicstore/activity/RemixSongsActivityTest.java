package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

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
        RemixSongsActivity remix = ClassicalHindustaniActivityTest.openCategory("Remix");
        RecyclerView songs = remix.findViewById(R.id.remix_song_recycler_view);
        ClassicalHindustaniActivityTest.row(songs, "Safar Ka Geet (Remix)");
        assertEquals("Remix", ((TextView) remix.findViewById(R.id.header)).getText().toString());
        assertEquals(List.of("Neon Dil (Bass Mix)", "Dance Floor Remixes", "Pehli Boond (Club Mix)", "Dance Floor Remixes",
                "Safar Ka Geet (Remix)", "Dance Floor Remixes"), TestHost.texts(songs));
        ClassicalHindustaniSOngDetailTest.addToCartReachesTheHost(songs.getChildAt(0));

        ClassicalHindustaniActivityTest.letter(remix.getWindow().getDecorView(), "P");
        TestHost.waitFor(() -> songs.getChildCount() == 1);
        assertEquals(List.of("Pehli Boond (Club Mix)", "Dance Floor Remixes"), TestHost.texts(songs));

        ClassicalHindustaniActivityTest.letter(remix.getWindow().getDecorView(), "K");
        TestHost.waitFor(() -> QuavidorConstants.NO_DATA.equals(ShadowToast.getTextOfLatestToast()));
    }
}
