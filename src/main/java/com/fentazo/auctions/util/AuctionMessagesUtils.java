package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.RTTimedBid;

/** Matches realtime messages to lots and auctions. */
public final class AuctionMessagesUtils {

    private AuctionMessagesUtils() {
    }

    public static String getAuctionLotId(RTTimedBid bid) {
        return bid.getAuctionLot().getId();
    }

    /** False when no auction is given. */
    public static boolean isMessageForAuction(TimedAuctionEvent.AuctionEnd event, AuctionSummaryEntry auction) {
        return auction != null && Utils.equals(auction.getId(), event.getRtAuctionEnd().getRowId());
    }
}
