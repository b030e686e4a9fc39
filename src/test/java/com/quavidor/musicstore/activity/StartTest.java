package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    @Test
    public void launchOpensHomeWithTheBannerGrid() {
        TestHost.start(SplashActivity.class);
        HomeActivity home = TestHost.follow();
        TestHost.waitFor(() -> home.findViewById(R.id.ll_frame) != null
                && ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildCount() > 0);
        LinearLayout grid = home.findViewById(R.id.ll_frame);
        assertTrue(grid.getChildCount() > 0);
        assertEquals("Music", ((android.widget.TextView) home.findViewById(R.id.header)).getText().toString());
    }
}
