/*
 * Answers the app's feature questions for this tenant through one shared instance. Some answers
 * are read from the configuration manager on every call; the rest are constants. The fieldset
 * arrays decide which fieldsets the lot queries ask the backend for.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.Fieldset;

/**
 * The tenant's rules (see DefaultBuildRules); fixed answers where the configuration has no flag.
 */
public class TenantBuildRules extends DefaultBuildRules {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final TenantBuildRules sInstance = new TenantBuildRules();

    public static TenantBuildRules getInstance() {
        return sInstance;
    }

    /**
     * Nothing is cached here, so a changed configuration shows in the next answer.
     */
    public boolean hasPremiumLayout() {
        return getConfigurationManager().hasPremiumLayout();
    }

    public boolean isCoreLotListLiveModeView() {
        return getConfigurationManager().isCoreLotListLiveModeView();
    }

    public boolean isSortByBidsEnabled() {
        return getConfigurationManager().showsSortByBids();
    }

    public boolean isSortByEstimateEnabled() {
        return getConfigurationManager().showsSortByEstimates();
    }

    public boolean isSortByMostRecentlyListedEnabled() {
        return getConfigurationManager().showsSortByMostRecentlyListed();
    }

    public boolean isSortByVintageEnabled() {
        return getConfigurationManager().showsSortByVintage();
    }

    public boolean shouldDisplayStartingPrice() {
        return getConfigurationManager().shouldDisplayStartingPrice();
    }

    public String getContactPhoneNumber() {
        return getConfigurationManager().getClientPhoneNumber();
    }

    public String getContactEmailAddress() {
        return getConfigurationManager().getClientEmail();
    }

    /**
     * This answer and the boolean answers after it are constants for the tenant, whatever the
     * configuration holds.
     */
    public boolean isJoinLiveAuctionNowBadgeEnabled() {
        return true;
    }

    public boolean isLotItemReviewEnabled() {
        return true;
    }

    public boolean isLotListWatchIndicatorClickable() {
        return true;
    }

    public boolean isMaxSpendableFeatureEnabled() {
        return true;
    }

    public boolean isMyBidsTotalSpentHeaderEnabled() {
        return true;
    }

    public boolean isSavedSearchesEnabled() {
        return true;
    }

    public boolean isUsingExtendedEndTimeInHeader() {
        return true;
    }

    /** Bidding needs a registration per auction. */
    public boolean useUnifiedRegistration() {
        return false;
    }

    public boolean hasBidListAuctionHeader() {
        return true;
    }

    /**
     * A fresh array on each call, so a caller may reorder or change it without affecting other
     * callers.
     */
    public Fieldset[] getLotQueryFieldsets() {
        return new Fieldset[]{Fieldset.SUMMARY, Fieldset.TIMED_AUCTION, Fieldset.HIGHLIGHT_HEADER};
    }

    /**
     * The same three fieldsets as the lot query, plus the live bid timed count for the live mode
     * list.
     */
    public Fieldset[] getLiveModeLotQueryFieldsets() {
        return new Fieldset[]{Fieldset.SUMMARY, Fieldset.TIMED_AUCTION, Fieldset.HIGHLIGHT_HEADER,
                Fieldset.LIVE_BID_TIMED_COUNT};
    }
}
