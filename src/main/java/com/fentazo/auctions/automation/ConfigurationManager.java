/*
 * Exposes tenant configuration values from the branding response through getters that check
 * whether a Configurations object was loaded. Without one, flag methods return false, most text
 * getters return null, and the analytics key, crash-reporting key and sender id fall back to fixed
 * strings. Stripe and NMI tokens are not part of the configuration. Their setters store them on
 * this instance, and their getters return an empty string until a token is set.
 */
package com.fentazo.auctions.automation;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fentazo.auctions.R;

public class ConfigurationManager extends Manager {

    /**
     * Null when built with the context-only constructor, in which case every flag method reports
     * false.
     */
    private Configurations mConfigurations;
    private String mStripeToken;
    private String mNmiToken;

    /**
     * brandingResponse must be non-null here, since getConfigurations is called on it directly.
     */
    public ConfigurationManager(Context context, BrandingResponse brandingResponse) {
        super(context, brandingResponse);
        mConfigurations = brandingResponse.getConfigurations();
    }

    /**
     * Passes no branding to the parent and leaves mConfigurations null, so every getter takes its
     * fallback branch.
     */
    public ConfigurationManager(Context context) {
        super(context, null);
    }

    public Configurations getConfigurations() {
        return mConfigurations;
    }

    /**
     * Both the hybrid and the plain real-estate product types count as hybrid here.
     */
    public boolean isHybrid() {
        return mConfigurations != null && (mConfigurations.getProduct() == Configurations.ProductType.REAL_ESTATE_HYBRID ||
                mConfigurations.getProduct() == Configurations.ProductType.REAL_ESTATE);
    }

    public boolean hasPremiumLayout() {
        return mConfigurations != null && mConfigurations.isPremiumEnabled();
    }

    public boolean isMenuItemIconVisible() {
        return mConfigurations != null && mConfigurations.isMenuItemIconVisible();
    }

    public boolean isAllowingDeletingBids() {
        return mConfigurations != null && mConfigurations.isAllowingToDeleteNormalAbsenteeBid();
    }

    public boolean isAllowingLowerBids() {
        return mConfigurations != null && mConfigurations.isAllowingToLowerAbsenteeBid();
    }

    public boolean isFavoriteArtistsEnabled() {
        return mConfigurations != null && mConfigurations.isFavoriteArtistsEnabled();
    }

    public boolean isCategoriesEnabled() {
        return mConfigurations != null && mConfigurations.isCategoriesEnabled();
    }

    public boolean bypassUserRegistration() {
        return mConfigurations != null && mConfigurations.isBypassUserRegistration();
    }

    public boolean isUsingAccountCreationMessage() {
        return mConfigurations != null && mConfigurations.isUsingAccountCreationMessage();
    }

    public boolean isMenuLabelUppercase() {
        return mConfigurations != null && mConfigurations.isMenuLabelUppercase();
    }

    public boolean isHidingAMBranding() {
        return mConfigurations != null && mConfigurations.isHidingAMBranding();
    }

    public String getHockeyAppKey() {
        // An empty configured key is treated the same as a missing configuration.
        if (mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getHockeyAppKey())) {
            return mConfigurations.getHockeyAppKey();
        }

        // Without a configured key the result is an empty string, never null.
        return "";
    }

    public boolean isCreditCardEnabled() {
        return mConfigurations != null && mConfigurations.isUsingCreditCards();
    }

    public boolean useUnifiedLogin() {
        return mConfigurations != null && mConfigurations.useUnifiedLogin();
    }

    public String getGoogleAnalyticsKey() {
        // Unlike getHockeyAppKey, a loaded configuration's value is returned as is, even if empty
        // or null. The fixed default applies only when no configuration is loaded.
        if (mConfigurations != null) {
            return mConfigurations.getGoogleAnalyticsKey();
        }
        return "UA-00000000-0";
    }

    /**
     * Set apart from the branding data; each call overwrites the previous token on this instance
     * only.
     */
    public void setStripeToken(String stripeToken) {
        mStripeToken = stripeToken;
    }

    public String getStripeToken() {
        // An unset token reads as an empty string, never null, and getNMIToken below follows the
        // same rule.
        if (mStripeToken == null) {
            return "";
        }
        return mStripeToken;
    }

    public String getGcmSenderId() {
        // As with the analytics key, the fixed default is used only when no configuration exists
        // at all.
        if (mConfigurations == null) {
            return "000000000000";
        }
        return mConfigurations.getGcmSenderId();
    }

    public void setNmiToken(String token) {
        mNmiToken = token;
    }

    public String getNMIToken() {
        if (mNmiToken == null) {
            return "";
        }
        return mNmiToken;
    }

    public boolean isUsingNoOverlayAuctionCell() {
        return mConfigurations != null && mConfigurations.isUsingNoOverlayAuctionCell();
    }

    public boolean isUsingAnonymousUserDescriptionInBiddingRoom() {
        return mConfigurations != null && mConfigurations.isUsingAnonymousUserDescriptionInBiddingRoom();
    }

    public boolean showsSortByEstimates() {
        return mConfigurations != null && mConfigurations.showSortByEstimates();
    }

    public boolean showsSortByMostRecentlyListed() {
        return mConfigurations != null && mConfigurations.showSortByMostRecentlyListed();
    }

    public boolean showsSortByBids() {
        return mConfigurations != null && mConfigurations.showSortByBids();
    }

    public boolean showsSortByVintage() {
        return mConfigurations != null && mConfigurations.showSortByVintage();
    }

    public boolean showsReserveMetStatus() {
        return mConfigurations != null && mConfigurations.showsReserveMetStatus();
    }

    public boolean showMakeAnOfferButton() {
        return mConfigurations != null && mConfigurations.showMakeAnOfferButton();
    }

    public boolean shouldDisplayStartingPrice() {
        return mConfigurations != null && mConfigurations.shouldDisplayStartingPrice();
    }

    public BrandedString getTitleForArtist() {
        // Null when no configuration is loaded, so callers must handle a missing title; the
        // categories and account-menu titles below behave the same.
        if (mConfigurations != null) {
            return mConfigurations.getTitleForArtist();
        }
        return null;
    }

    public BrandedString getTitleForCategories() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForCategories();
        }
        return null;
    }

    @Nullable
    public String getTitleForAccountMenu() {
        if (mConfigurations != null) {
            return mConfigurations.getTitleForAccountMenu();
        }
        return null;
    }

    public String getClientBaseUrlString() {
        // Null without configuration, so code building links from it must handle a missing base
        // URL.
        if(mConfigurations != null) {
            return mConfigurations.getClientBaseUrlString();
        }
        return null;
    }

    public boolean isUsingWhiteSplashIcon() {
        return mConfigurations != null && mConfigurations.isUsingWhiteSplashIcon();
    }

    /**
     * return id for address label
     *
     * @return Shipping address, Primary Address, Billing Address or -1 to default
     */
    public int getHomeAddressLabel() {
        // Compares the configured label exactly and case-sensitively: "shipping address" or a
        // value with a trailing space falls through to -1.
        if (mConfigurations != null && mConfigurations.getHomeAddressLabel() != null) {
            String label = mConfigurations.getHomeAddressLabel();
            if ("Shipping Address".equals(label)) {
                return R.string.home_address_label_shipping;
            } else if ("Primary Address".equals(label)) {
                return R.string.home_address_label_primary;
            } else if ("Billing Address".equals(label)) {
                return R.string.home_address_label_billing;
            }
        }
        // Callers must compare with -1 before using the result as a string resource.
        return -1;
    }

    /**
     * Return the email for customer service.  If not present returns null
     *
     * @return return the email
     */
    public String getClientEmail() {
        if (mConfigurations != null) {
            return mConfigurations.getClientEmail();
        }
        return null;
    }

    public String getClientPhoneNumber() {
        if (mConfigurations != null) {
            return mConfigurations.getClientPhoneNumber();
        }
        return null;
    }

    public boolean showContactUsButtonsOnLotReview() {
        return mConfigurations != null && mConfigurations.showContactUsButtonsOnLotReview();
    }

    public boolean isUsingComments() {
        return mConfigurations != null && mConfigurations.isUsingComments();
    }

    public boolean isCategoriesCustomSortOrderEnabled() {
        return mConfigurations != null && mConfigurations.isCategoriesCustomSortOrderEnabled();
    }

    @Nullable
    public String getShareLotUrl() {
        return mConfigurations != null ? mConfigurations.getShareLotUrl() : null;
    }

    public String getTitleForLogin() {
        return mConfigurations != null ? mConfigurations.getTitleForLogin() : null;
    }

    public boolean hasTitleForLogin() {
        // TextUtils.isEmpty treats null and "" alike, so this is false both when getTitleForLogin
        // returns null and when it returns an empty string. The other has* checks below work the
        // same way.
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getTitleForLogin());
    }

    public String getBidPageAdditionalInfoText() {
        return mConfigurations != null ? mConfigurations.getBidPageAdditionalInfoText() : null;
    }

    public boolean hasBidPageAdditionalInfoText() {
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getBidPageAdditionalInfoText());
    }

    public String getBiddingRoomFooterText() {
        return mConfigurations != null ? mConfigurations.getBiddingRoomFooterText() : null;
    }

    public boolean hasBiddingRoomFooterText() {
        return mConfigurations != null && !TextUtils.isEmpty(mConfigurations.getBiddingRoomFooterText());
    }

    public boolean isFeatureWebSocketListenAuctionLotsMap() {
        // Like the other feature switches, this is off when no configuration is loaded.
        return mConfigurations != null && mConfigurations.isFeatureWebSocketListenAuctionLotsMap();
    }

    public boolean isCoreLotListLiveModeView() {
        return mConfigurations != null && mConfigurations.isCoreLotListLiveModeView();
    }

}
