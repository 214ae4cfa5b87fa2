package com.fentazo.auctions.svc.node;

/** A new leading bid on a lot, with the lot's updated end time and live bid count. */
public class RTTimedBid extends RTMessage {

    protected TimedAuctionBidEntry bid;
    protected AuctionLotSummaryEntry auction_lot;

    public TimedAuctionBidEntry getBid() {
        return bid;
    }

    public AuctionLotSummaryEntry getAuctionLot() {
        return auction_lot;
    }
}
