/*
 * Holds the per-tenant feature switches, texts and keys read from the branding JSON. Gson fills
 * the private fields directly, and each getter returns its field exactly as parsed, with no
 * defaults, checks or derived values. A boolean whose key the payload omits stays false, and a
 * string or nested title stays null, so callers must handle null from every non-boolean getter.
 * Unless the parser sets a naming policy, each field name is its JSON key, so renaming a field
 * quietly stops it loading.
 */
package com.fentazo.auctions.automation;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the branding "configurations": one key per getter, its name in snake_case
 * without a leading is/get.
 */
public class Configurations {

    /**
     * Gson matches the product value against these SerializedName strings; a value that matches
     * none of the four leaves product null rather than failing the whole parse.
     */
    public enum ProductType {
        @SerializedName("fine_art") FINE_ART,
        @SerializedName("wine") WINE,
        @SerializedName("real_estate") REAL_ESTATE,
        @SerializedName("real_estate_hybrid") REAL_ESTATE_HYBRID
    }

    /**
     * Null when the key is missing or its value matches no ProductType, so getProduct callers need
     * a null branch.
     */
    private ProductType product;
    /**
     * Each boolean has no initializer, so a missing key leaves it false and the feature it guards
     * is off.
     */
    private boolean premium_enabled;
    private boolean menu_item_icon_visible;
    private boolean allowing_to_delete_normal_absentee_bid;
    private boolean allowing_to_lower_absentee_bid;
    private boolean favorite_artists_enabled;
    private boolean categories_enabled;
    private boolean bypass_user_registration;
    private boolean using_account_creation_message;
    private boolean menu_label_uppercase;
    private boolean hiding_am_branding;
    private boolean using_credit_cards;
    private boolean use_unified_login;
    private boolean using_no_overlay_auction_cell;
    private boolean using_anonymous_user_description_in_bidding_room;
    private boolean show_sort_by_estimates;
    private boolean show_sort_by_most_recently_listed;
    private boolean show_sort_by_bids;
    private boolean show_sort_by_vintage;
    private boolean shows_reserve_met_status;
    private boolean show_make_an_offer_button;
    private boolean should_display_starting_price;
    private boolean using_white_splash_icon;
    private boolean show_contact_us_buttons_on_lot_review;
    private boolean using_comments;
    private boolean categories_custom_sort_order_enabled;
    private boolean feature_web_socket_listen_auction_lots_map;
    private boolean core_lot_list_live_mode_view;
    /**
     * Each string below is null when its key is absent, and its getter passes that null through.
     */
    private String hockey_app_key;
    private String google_analytics_key;
    private String gcm_sender_id;
    private String title_for_account_menu;
    private String client_base_url_string;
    private String home_address_label;
    private String client_email;
    private String client_phone_number;
    private String share_lot_url;
    private String title_for_login;
    private String bid_page_additional_info_text;
    private String bidding_room_footer_text;
    /**
     * These two titles are nested objects parsed into BrandedString; each is null when its key is
     * absent.
     */
    private BrandedString title_for_artist;
    private BrandedString title_for_categories;

    /**
     * The getter prefixes vary (is, use, show, should), but every getter here returns its field
     * unchanged and computes nothing.
     */
    public ProductType getProduct() { return product; }
    public boolean isPremiumEnabled() { return premium_enabled; }
    public boolean isMenuItemIconVisible() { return menu_item_icon_visible; }
    public boolean isAllowingToDeleteNormalAbsenteeBid() { return allowing_to_delete_normal_absentee_bid; }
    public boolean isAllowingToLowerAbsenteeBid() { return allowing_to_lower_absentee_bid; }
    public boolean isFavoriteArtistsEnabled() { return favorite_artists_enabled; }
    public boolean isCategoriesEnabled() { return categories_enabled; }
    public boolean isBypassUserRegistration() { return bypass_user_registration; }
    public boolean isUsingAccountCreationMessage() { return using_account_creation_message; }
    public boolean isMenuLabelUppercase() { return menu_label_uppercase; }
    public boolean isHidingAMBranding() { return hiding_am_branding; }
    public boolean isUsingCreditCards() { return using_credit_cards; }
    public boolean useUnifiedLogin() { return use_unified_login; }
    public boolean isUsingNoOverlayAuctionCell() { return using_no_overlay_auction_cell; }
    public boolean isUsingAnonymousUserDescriptionInBiddingRoom() { return using_anonymous_user_description_in_bidding_room; }
    public boolean showSortByEstimates() { return show_sort_by_estimates; }
    public boolean showSortByMostRecentlyListed() { return show_sort_by_most_recently_listed; }
    public boolean showSortByBids() { return show_sort_by_bids; }
    public boolean showSortByVintage() { return show_sort_by_vintage; }
    public boolean showsReserveMetStatus() { return shows_reserve_met_status; }
    public boolean showMakeAnOfferButton() { return show_make_an_offer_button; }
    public boolean shouldDisplayStartingPrice() { return should_display_starting_price; }
    public boolean isUsingWhiteSplashIcon() { return using_white_splash_icon; }
    public boolean showContactUsButtonsOnLotReview() { return show_contact_us_buttons_on_lot_review; }
    public boolean isUsingComments() { return using_comments; }
    public boolean isCategoriesCustomSortOrderEnabled() { return categories_custom_sort_order_enabled; }
    public boolean isFeatureWebSocketListenAuctionLotsMap() { return feature_web_socket_listen_auction_lots_map; }
    public boolean isCoreLotListLiveModeView() { return core_lot_list_live_mode_view; }
    /**
     * Key and id strings come back as parsed; null or empty values are not checked here.
     */
    public String getHockeyAppKey() { return hockey_app_key; }
    public String getGoogleAnalyticsKey() { return google_analytics_key; }
    public String getGcmSenderId() { return gcm_sender_id; }
    public String getTitleForAccountMenu() { return title_for_account_menu; }
    public String getClientBaseUrlString() { return client_base_url_string; }
    public String getHomeAddressLabel() { return home_address_label; }
    public String getClientEmail() { return client_email; }
    public String getClientPhoneNumber() { return client_phone_number; }
    public String getShareLotUrl() { return share_lot_url; }
    public String getTitleForLogin() { return title_for_login; }
    public String getBidPageAdditionalInfoText() { return bid_page_additional_info_text; }
    public String getBiddingRoomFooterText() { return bidding_room_footer_text; }
    public BrandedString getTitleForArtist() { return title_for_artist; }
    /**
     * The parsed object itself is returned, so a change made to it is seen by any other holder of
     * this Configurations.
     */
    public BrandedString getTitleForCategories() { return title_for_categories; }
}
