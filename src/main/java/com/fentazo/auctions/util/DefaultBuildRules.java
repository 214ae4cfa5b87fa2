package com.fentazo.auctions.util;

import com.fentazo.auctions.automation.ConfigurationManager;

/**
 * Feature rules of the app. There is one rules object, a TenantBuildRules, so both classes give
 * the same answers. A rule follows the tenant configuration where it has the flag.
 */
public class DefaultBuildRules {

    protected DefaultBuildRules() {
    }

    public static DefaultBuildRules getInstance() {
        return TenantBuildRules.getInstance();
    }

    protected ConfigurationManager getConfigurationManager() {
        return BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
    }

    public boolean isBlankBackgroundForEmptyScreenEnabled() {
        return false;
    }

    public boolean isFeatureWebSocketListenAuctionLotsMap() {
        return getConfigurationManager().isFeatureWebSocketListenAuctionLotsMap();
    }

    public boolean isArtistsEnabled() {
        return true;
    }

    public boolean isCategoryFilterEnabled() {
        return getConfigurationManager().isCategoriesEnabled();
    }
}
