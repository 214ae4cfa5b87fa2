/*
 * Plain holder that Gson fills from the branding JSON, with field names written in the JSON's
 * snake case. Keys missing from the payload leave the objects and strings null and leave version
 * at 0.
 */
package com.fentazo.auctions.automation;

/**
 * Gson model of GET /branding.
 */
public class BrandingResponse {

    /**
     * BrandingController.isBrandingOld compares this value to decide whether a stored entry is
     * older.
     */
    private int version;
    private Configurations configurations;
    private Colors colors;
    private String logo_url;
    private String splash_logo_url;

    public int getVersion() {
        return version;
    }

    public Configurations getConfigurations() {
        return configurations;
    }

    public Colors getColors() {
        return colors;
    }

    public String getLogoUrl() {
        return logo_url;
    }

    public String getSplashLogoUrl() {
        return splash_logo_url;
    }

    /**
     * Tenant colours as "#RRGGBB".
     */
    public static class Colors {
        /**
         * Each value is a colour string that ColorManager parses. A null or unparsable value
         * leaves that colour at its default.
         */
        private String theme_color;
        private String btn_text_color;
        private String join_auction_color;
        private String watch_star_color;

        public String getThemeColor() {
            return theme_color;
        }

        public String getBtnTextColor() {
            return btn_text_color;
        }

        public String getJoinAuctionColor() {
            return join_auction_color;
        }

        public String getWatchStarColor() {
            return watch_star_color;
        }
    }
}
