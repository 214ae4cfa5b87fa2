/*
 * Owns the tenant's configuration, colour and icon managers, and replaces all three when init
 * receives a branding response. Until then, they are built from a null response and use their
 * defaults. The two static helpers rewrite user-facing wording: one switches auction terms to sale
 * terms for hybrid tenants, the other applies the tenant's own word for artist.
 */
package com.fentazo.auctions.automation;

import android.content.Context;

import com.fentazo.auctions.util.BaseApplication;

import java.util.regex.Matcher;

/**
 * Holds the tenant branding: configuration, colours and logos. Before init every manager works
 * on defaults.
 */
public class BrandingController {

    // Auction words and their property-sale counterparts, for hybrid (real estate) tenants.
    private static final String[][] HYBRID_WORDS = {
            {"Lots", "Properties"}, {"Lot", "Property"}, {"lots", "properties"}, {"lot", "property"},
            {"Auctions", "Sales"}, {"Auction", "Sale"}, {"auctions", "sales"}, {"auction", "sale"}};

    private final Context mContext;
    private BrandingResponse mBrandingResponse;
    private ConfigurationManager mConfigurationManager;
    private ColorManager mColorManager;
    private IconManager mIconManager;

    public BrandingController(Context context) {
        mContext = context;
        mConfigurationManager = new ConfigurationManager(context);
        mColorManager = new ColorManager(context, null);
        mIconManager = new IconManager(context, null);
    }

    public static String transformToHybridText(String text) {
        // Reads the hybrid flag from the application's branding controller, so that controller
        // must already exist. Null text passes through unchanged.
        if (text == null || !BaseApplication.getAppInstance().getBrandingController()
                .getConfigurationManager().isHybrid()) {
            return text;
        }
        for (String[] words : HYBRID_WORDS) {
            // Matching is case-sensitive and on whole words, so "lots" becomes "properties" but
            // "lottery" is left alone. Example: "View auction lots" becomes "View sale
            // properties".
            text = text.replaceAll("\\b" + words[0] + "\\b", words[1]);
        }
        return text;
    }

    public static String transformArtistText(String text, BrandedString branded) {
        if (text == null || branded == null) {
            return text;
        }
        if (branded.getPlural() != null) {
            // quoteReplacement stops a "$" or backslash in the tenant's word from being read as a
            // group reference. Example: plural "Designers" turns "All Artists" into "All
            // Designers".
            text = text.replaceAll("\\bArtists\\b", Matcher.quoteReplacement(branded.getPlural()));
        }
        if (branded.getSingular() != null) {
            text = text.replaceAll("\\bArtist\\b", Matcher.quoteReplacement(branded.getSingular()));
        }
        return text;
    }

    public void init(BrandingResponse response) {
        ConfigurationManager previous = mConfigurationManager;
        // The new manager is built only from the response, so the payment tokens held by the old
        // one must be copied across.
        mConfigurationManager = new ConfigurationManager(mContext, response);
        // The payment tokens come from their own request, made before the branding download.
        mConfigurationManager.setStripeToken(previous.getStripeToken());
        mConfigurationManager.setNmiToken(previous.getNMIToken());
        mColorManager = new ColorManager(mContext, response);
        mIconManager = new IconManager(mContext, response);
        // Stored before saving, so that isBrandingOld compares against this response from now on.
        mBrandingResponse = response;
        BaseApplication.get(mContext).getUserController().saveBrandingEntry(response);
    }

    /**
     * True when the stored entry is missing or older than the branding given to init.
     */
    public boolean isBrandingOld(BrandingResponse stored) {
        // Before init, mBrandingResponse is null and only a missing stored entry counts as old.
        // Example: stored version 3 against a loaded version 5 gives true. Version 5 against 5
        // gives false.
        return stored == null
                || (mBrandingResponse != null && stored.getVersion() < mBrandingResponse.getVersion());
    }

    public ConfigurationManager getConfigurationManager() {
        return mConfigurationManager;
    }

    public ColorManager getColorManager() {
        return mColorManager;
    }

    public IconManager getIconManager() {
        return mIconManager;
    }
}
