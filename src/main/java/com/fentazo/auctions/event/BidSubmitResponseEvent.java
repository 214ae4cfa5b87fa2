/*
 * Pairs the placed bid with its timed auction record; both are fixed in the constructor, and the
 * getters return them exactly as they were given.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

/** A bid was placed; the timed auction bid is null outside timed auctions. */
public class BidSubmitResponseEvent {

    private final BidEntry bidEntry;
    private final TimedAuctionBidEntry timedAuctionBidEntry;

    public BidSubmitResponseEvent(BidEntry bidEntry, TimedAuctionBidEntry timedAuctionBidEntry) {
        this.bidEntry = bidEntry;
        this.timedAuctionBidEntry = timedAuctionBidEntry;
    }

    public BidEntry getBidEntry() {
        return bidEntry;
    }

    public TimedAuctionBidEntry getTimedAuctionBidEntry() {
        return timedAuctionBidEntry;
    }
}
