/*
 * Builds every endpoint URL by appending fixed paths to one cached base URL. The base is read from
 * the string resource on first use, and setBaseUrl replaces or clears it. Both methods synchronize
 * on the class, so a reader never sees a half-updated value.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.R;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Every API URL, built from one base URL (string resource api_base_url unless overridden).
 */
public class AuctionsApiURLs {

    /**
     * Null means not loaded yet; the next getBaseUrl fills it from the resource.
     */
    private static String sBaseUrl;

    public static synchronized String getBaseUrl() {
        if (sBaseUrl == null) {
            sBaseUrl = BaseApplication.getAppInstance().getString(R.string.api_base_url);
        }
        return sBaseUrl;
    }

    /**
     * Points the app at another server; null goes back to the resource value.
     */
    public static synchronized void setBaseUrl(String baseUrl) {
        // Takes effect for every URL built afterwards; URLs that were already built keep the old
        // base.
        sBaseUrl = baseUrl;
    }

    public static String getBrandingUrl() {
        return getBaseUrl() + "/branding";
    }

    public static String getPaymentProcessorUrl() {
        return getBaseUrl() + "/payment-processor";
    }

    public static String getLoginUrl() {
        return getBaseUrl() + "/auth/login";
    }

    public static String getUserProfileUrl() {
        return getBaseUrl() + "/users/me";
    }

    public static String getSavedSearchesUrl() {
        // Nested under the profile path, so it resolves to the base plus /users/me/saved-searches.
        return getUserProfileUrl() + "/saved-searches";
    }

    public static String getCategoriesUrl() {
        return getBaseUrl() + "/categories";
    }

    public static String getAuctionUrl(String auctionId) {
        // Ids are appended as given, without encoding. Example: id 7 gives the base plus
        // /auctions/7, and getRegistrationsUrl(7) gives the base plus /auctions/7/registrations.
        return getBaseUrl() + "/auctions/" + auctionId;
    }

    public static String getAuctionLotsUrl(String auctionId) {
        return getAuctionUrl(auctionId) + "/lots";
    }

    public static String getRegistrationsUrl(String auctionId) {
        return getAuctionUrl(auctionId) + "/registrations";
    }

    /**
     * Lots across all auctions; the search screen adds q=.
     */
    public static String getLotsUrl() {
        return getBaseUrl() + "/lots";
    }

    public static String getLotUrl(String lotId) {
        return getLotsUrl() + "/" + lotId;
    }
}
