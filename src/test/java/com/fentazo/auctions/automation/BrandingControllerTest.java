/*
 * Checks BrandingController. One test covers when a stored branding counts as outdated next to the
 * one received through init. The other covers how the static transformToHybridText renames auction
 * words, depending on the product in the application controller's configuration.
 */
package com.fentazo.auctions.automation;

import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrandingControllerTest {

    /**
     * Parses the given JSON into the same response type that init receives.
     */
    static BrandingResponse branding(String json) {
        return JsonParser.getInstance().fromJson(json, BrandingResponse.class);
    }

    @Test
    public void brandingIsOldWhenNothingIsStoredOrTheStoredVersionIsLower() {
        BrandingController controller = new BrandingController(RuntimeEnvironment.getApplication());
        BrandingResponse v2 = branding("{\"version\":2}");
        BrandingResponse v3 = branding("{\"version\":3}");
        BrandingResponse v4 = branding("{\"version\":4}");
        // A null stored entry always counts as old, both before and after init.
        assertTrue(controller.isBrandingOld(null));
        // before any branding arrives a stored entry is kept
        assertFalse(controller.isBrandingOld(v2));

        // Once version 3 has arrived, only a stored version below 3 counts as old. Equal and
        // higher versions are kept.
        controller.init(v3);
        assertTrue(controller.isBrandingOld(null));
        assertTrue(controller.isBrandingOld(v2));
        assertFalse(controller.isBrandingOld(v3));
        assertFalse(controller.isBrandingOld(v4));
    }

    @Test
    public void hybridTextRenamesWholeAuctionWordsOnlyForRealEstateTenants() {
        // The static transform reads the application's controller, so init on this instance
        // changes what it returns.
        BrandingController controller = BaseApplication.getAppInstance().getBrandingController();
        String text = "Lots (12) of this auction; Auctions, lot, Lottery";
        // With no product configured, the text comes back unchanged.
        assertEquals(text, BrandingController.transformToHybridText(text));

        controller.init(branding("{\"configurations\":{\"product\":\"real_estate_hybrid\"}}"));
        // Only whole words are renamed, keeping plural and capital letters, so "Lottery" stays as
        // it is.
        assertEquals("Properties (12) of this sale; Sales, property, Lottery", BrandingController.transformToHybridText(text));
        assertNull(BrandingController.transformToHybridText(null));
        controller.init(branding("{\"configurations\":{\"product\":\"real_estate\"}}"));
        // The plain real_estate product renames words too.
        assertEquals("Property", BrandingController.transformToHybridText("Lot"));

        controller.init(branding("{\"configurations\":{\"product\":\"wine\"}}"));
        // Any other product turns renaming off again, even right after a real-estate init.
        assertEquals(text, BrandingController.transformToHybridText(text));
    }
}
