/*
 * Checks the About Us drawer entry. It opens home through DrawerFragmentTest and picks the menu
 * option, then taps each of the four rows on the menu screen. Each row must start AboutUsActivity
 * with a url made of the backend base plus the page name. Started, that page must show the
 * matching title and load the same url in its WebView.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeneralActivityTest {

    private String base;

    @Before
    public void setUp() {
        // The backend's url is the base every page url is built from, e.g. base + "faq" for the
        // FAQ row.
        base = TestHost.backend().url();
    }

    @Test
    public void aboutUsMenuOpensEachConfigPageUnderItsTitle() {
        HomeActivity home = DrawerFragmentTest.home();
        DrawerFragmentTest.choose(home, R.id.aboutUs_menu_option);
        GeneralActivity menu = TestHost.follow();
        assertEquals("About Us", ((TextView) menu.findViewById(R.id.header)).getText().toString());

        // The three arrays are read in parallel by index, so they must keep the same length and
        // order.
        int[] rows = {R.id.general_about_us, R.id.general_terms_of_service, R.id.general_faq, R.id.general_privacy_policy};
        String[] pages = {"about_us", "terms_of_service", "faq", "privacy_policy"};
        String[] titles = {"About Us", "Terms of Service", "FAQ", "Privacy Policy"};
        for (int i = 0; i < rows.length; i++) {
            menu.findViewById(rows[i]).performClick();
            Intent opened = TestHost.nextStarted();
            assertEquals(AboutUsActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(base + pages[i], opened.getStringExtra("url"));
            // Starting the captured intent checks what the page does with the url, not just that
            // it was passed.
            AboutUsActivity page = TestHost.start(opened);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.header)).getText().toString());
            assertEquals(base + pages[i], shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl());
        }
    }
}
