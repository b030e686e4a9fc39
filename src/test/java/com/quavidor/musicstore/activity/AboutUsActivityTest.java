/*
 * Robolectric tests of the contact-us page reached from the home drawer. The page must load the
 * backend's contact_us address into its web view with back as the only toolbar control. Links that
 * are not web pages must go to another app through a view intent. With no active network, the page
 * must show a connection dialog instead of loading anything. Expected addresses are built from the
 * stub backend's base address recorded in setUp.
 */
package com.quavidor.musicstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.fragments.DrawerFragmentTest;
import com.quavidor.musicstore.util.QuavidorConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    /**
     * Base address of the stub backend; an expected URL is this prefix plus a path, so
     * "contact_us" becomes base + "contact_us".
     */
    private String base;

    @Before
    public void setUp() {
        base = TestHost.backend().url();
    }

    /**
     * Opens home, picks the contact-us drawer entry and returns the screen that choice started, so
     * each test sees the page the way a user reaches it.
     */
    private static AboutUsActivity contactUs() {
        HomeActivity home = DrawerFragmentTest.home();
        DrawerFragmentTest.choose(home, R.id.contactUs_menu_option);
        return TestHost.follow();
    }

    @Test
    public void contactUsFromTheDrawerShowsTheConfigPageWithBackOnly() {
        AboutUsActivity page = contactUs();
        assertEquals(base + "contact_us", page.getIntent().getStringExtra("url"));
        assertEquals("Contact Us", ((TextView) page.findViewById(R.id.header)).getText().toString());
        assertEquals(base + "contact_us", shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl());
        // The toolbar is shared with other screens; here the drawer, cart, notification and search
        // controls must all be GONE, leaving back alone.
        for (int hidden : new int[] {R.id.drawerButton, R.id.cart_layout, R.id.notification_layout, R.id.global_search}) {
            assertEquals(View.GONE, page.findViewById(hidden).getVisibility());
        }

        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void linksOtherThanWebPagesGoToAnotherApp() {
        AboutUsActivity page = contactUs();
        WebView web = page.findViewById(R.id.webview_about);
        // Calls the page's web view client directly, as the web view would for a tapped link; a
        // mailto link must leave the web view and start an ACTION_VIEW intent carrying the same
        // data string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@quavidor.example");
        Intent mail = TestHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:help@quavidor.example", mail.getDataString());

        // An address under the backend's base stays inside the web view: it is loaded there and no
        // intent is started.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "faq");
        assertEquals(base + "faq", shadowOf(web).getLastLoadedUrl());
        assertNull(TestHost.nextStarted());
    }

    @Test
    public void offlineShowsTheConnectionDialogInsteadOfThePage() {
        HomeActivity home = DrawerFragmentTest.home();
        DrawerFragmentTest.choose(home, R.id.contactUs_menu_option);
        // The intent is captured before the screen is created, so connectivity can be cut in
        // between and the page meets no network while starting.
        Intent contact = TestHost.awaitStarted();
        // In Robolectric, null active network info is how the connectivity service reports no
        // connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AboutUsActivity page = TestHost.start(contact);
        assertEquals(QuavidorConstants.INTERNET_FAIL,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_header)).getText().toString());
        // The dialog body is the configured failure message followed by a newline.
        assertEquals(page.getAppConfigJson().getInternat_fail() + "\n",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_exit)).getText().toString());
        // No URL was ever loaded, so the dialog replaced the page load rather than following it.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview_about)).getLastLoadedUrl());
    }
}
