/*
 * Carries the outcome of an ended lot: the sale price, the winning bid as both its id and the full
 * bid entry, and a status string.
 */
package com.fentazo.auctions.svc.node;

/** A lot has ended; row_id is the lot id. */
public class RTAuctionLotEnd extends RTMessage {

    protected String row_id;
    protected String sold_price;
    protected String winning_bid_id;
    protected TimedAuctionBidEntry winning_bid;
    protected String status;

    public String getRowId() {
        return row_id;
    }

    public String getSoldPrice() {
        return sold_price;
    }

    public String getWinningBidId() {
        return winning_bid_id;
    }

    public TimedAuctionBidEntry getWinningBid() {
        return winning_bid;
    }

    public String getStatus() {
        return status;
    }
}
