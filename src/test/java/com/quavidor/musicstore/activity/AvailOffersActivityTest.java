/*
 * Robolectric tests of the offers list and the offer pop-up. A home-grid cell opens the list of
 * current coupons from the stub backend, and tapping one shows its details. Apply stores the
 * coupon code in shared preferences and confirms with a dialog. Two tests change coupon expiry
 * values in the backend's catalogue to produce an empty list and an ended-offer message. They do
 * so while holding the backend's lock and restore the values in a finally block, so later tests
 * see the catalogue unchanged.
 */
package com.quavidor.musicstore.activity;

import static com.quavidor.musicstore.TestHost.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.quavidor.musicstore.R;
import com.quavidor.musicstore.TestHost;
import com.quavidor.musicstore.util.QuavidorConstants;
import com.quavidor.musicstore.util.QuickActionTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.Catalogue;
import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class AvailOffersActivityTest {

    @Before
    public void setUp() {
        // Obtains the stub backend before any screen is launched; the returned instance is not
        // needed in this setUp.
        TestHost.backend();
    }

    @Test
    public void theChosenOfferIsShownAndApplyKeepsItsCoupon() {
        HomeActivity home = QuickActionTest.launch("offers-list");
        // Row 2, second half of the home grid is the cell that opens the offers list.
        homeBanner(home, 2, 1).performClick();
        AvailOffersActivity offers = TestHost.follow();
        RecyclerView list = offers.findViewById(R.id.avail_offers_recycler_view);
        // The list fills after the backend replies, so the test waits for both offer rows before
        // reading them.
        TestHost.waitFor(() -> list.getChildCount() == 2);
        // texts flattens every row's text in order: title, subtitle and condition line for each of
        // the two offers.
        assertEquals(Arrays.asList("20% off your songs", "Welcome offer", "* Valid on song purchases.",
                "Rs. 50 off songs", "Festive offer", "* Cart total of Rs. 100 or more."), TestHost.texts(list));

        // Child 1 is the second offer; its dialog repeats title and subtitle and adds the code,
        // terms and validity.
        list.getChildAt(1).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Rs. 50 off songs", dialogText(R.id.offer_title));
        assertEquals("Festive offer", dialogText(R.id.offer_sub_title));
        assertEquals("FLAT50", dialogText(R.id.coupon_code));
        assertEquals("Terms: Discount applies to songs only.", dialogText(R.id.offer_terms));
        assertEquals("Offer valid till 2099-12-31", dialogText(R.id.offer_validity));

        // Apply must close the offer dialog, save the code under COUPON_CODE and open a
        // confirmation dialog, while the offers screen stays open.
        offer.findViewById(R.id.apply_offer).performClick();
        assertFalse(offer.isShowing());
        assertEquals("FLAT50", TestHost.prefs().getString(QuavidorConstants.COUPON_CODE, ""));
        assertEquals(Arrays.asList("Coupon Applied", "Have a coupon? Apply it here.", "OK"), QuickActionTest.dialogTexts());
        assertFalse(offers.isFinishing());
    }

    @Test
    public void withNoOfferOnTheListItSaysSo() {
        StubBackend server = TestHost.backend();
        // The catalogue is edited only while holding the backend's monitor, the same lock the
        // cleanup takes. Replacing the year in every coupon's expiry puts all of them in the past,
        // so the list has nothing to show.
        synchronized (server) {
            for (Catalogue.Coupon coupon : server.catalogue.coupons) {
                coupon.expiry_date = coupon.expiry_date.replace("2099", "2019");
            }
        }
        // The finally block restores the years even when an assertion fails, so tests run later
        // still see current offers.
        try {
            HomeActivity home = QuickActionTest.launch("offers-none");
            homeBanner(home, 2, 1).performClick();
            AvailOffersActivity offers = TestHost.follow();
            // With no current coupon, the empty layout becomes visible, the list has no rows and
            // the AVAIL_OFFERS count ends at zero.
            TestHost.waitFor(() -> offers.findViewById(R.id.no_offers_layout).getVisibility() == View.VISIBLE);
            assertEquals(0, ((RecyclerView) offers.findViewById(R.id.avail_offers_recycler_view)).getChildCount());
            assertEquals(0, QuavidorConstants.AVAIL_OFFERS);
        } finally {
            synchronized (server) {
                for (Catalogue.Coupon coupon : server.catalogue.coupons) {
                    coupon.expiry_date = coupon.expiry_date.replace("2019", "2099");
                }
            }
        }
    }

    @Test
    public void theHomeOfferPopUpAppliesItsCouponAndAnEndedOfferIsReported() {
        HomeActivity home = QuickActionTest.launch("offers-home");
        // Row 3, first half opens the offer pop-up over home itself instead of the list screen.
        homeBanner(home, 3, 0).performClick();
        // The pop-up appears only after a backend reply, so the wait checks both that a dialog
        // exists and that it is the offer dialog.
        TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.offer_title) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Rs. 50 off songs", dialogText(R.id.offer_title));
        assertEquals("FLAT50", dialogText(R.id.coupon_code));
        offer.findViewById(R.id.apply_offer).performClick();
        assertEquals("FLAT50", TestHost.prefs().getString(QuavidorConstants.COUPON_CODE, ""));
        assertEquals(Arrays.asList("Coupon Applied", "Have a coupon? Apply it here.", "OK"), QuickActionTest.dialogTexts());
        // Closing the confirmation means the next tap is judged only by the dialog it produces.
        ShadowDialog.getLatestDialog().dismiss();

        StubBackend server = TestHost.backend();
        synchronized (server) {
            // Only the coupon at index 1 is moved into the past; tapping the same cell again must
            // then report that the offer is no longer available.
            server.catalogue.coupons.get(1).expiry_date = "2020-01-31";
        }
        try {
            homeBanner(home, 3, 0).performClick();
            TestHost.waitFor(() -> QuickActionTest.dialogTexts().contains("This offer is no longer available."));
        } finally {
            synchronized (server) {
                server.catalogue.coupons.get(1).expiry_date = "2099-12-31";
            }
        }
    }

    /** A cell of the home grid: row, then its first or second half. */
    private static View homeBanner(HomeActivity home, int row, int cell) {
        // getChildAt(row) on ll_frame picks the row group, then getChildAt(cell) picks its half;
        // an index past the grid makes getChildAt return null, and the next call then throws.
        return ((ViewGroup) ((LinearLayout) home.findViewById(R.id.ll_frame)).getChildAt(row)).getChildAt(cell);
    }
}
