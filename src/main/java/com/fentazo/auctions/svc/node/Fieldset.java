/*
 * Gives the field groups their request names as strings: toString returns the value given to a
 * constant or, if none was given, the constant's name in lower case. For example, SUMMARY gives
 * "summary" and THREESIXTY_IMAGES gives "360-images".
 */
package com.fentazo.auctions.svc.node;

public enum Fieldset {
    SUMMARY , 
    DESCRIPTION, 
    WINE,
    TIMED_AUCTION("timed-auction"),
    DETAIL,
    DOCUMENT_REPOSITORY("document-repository"),
    REAL_ESTATE_DETAIL("real-estate-detail"),
    RESERVE_STATUS("reserve-status"),
    REAL_ESTATE_SUMMARY("real-estate-summary"),
    YOUTUBE,
    THREESIXTY_IMAGES("360-images"),
    LIVE_BID_TIMED_COUNT("live-bid-timed-count"),
    CONDITION_REPORT("condition-report"),
    HIGHLIGHT_HEADER("highlight-header");
    
    private String mValue;
    
    Fieldset() {
    }
    
    Fieldset(String v) {
        mValue = v;
    }
    
    @Override
    public String toString() {
        if (mValue != null) {
            return mValue;
        }
        return super.toString().toLowerCase();
    }
}
