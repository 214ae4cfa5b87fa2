/*
 * Pairs the lot summary returned after a watch change with the list position the caller supplied.
 * Both values are fixed at construction and read back unchanged.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/** A lot was watched or unwatched; originalPosition is its list position, -1 when unknown. */
public class WatchItemSuccessEvent {

    private final int originalPosition;
    private final AuctionLotSummaryEntry auctionLotSummaryEntry;

    public WatchItemSuccessEvent(int originalPosition, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        this.originalPosition = originalPosition;
        this.auctionLotSummaryEntry = auctionLotSummaryEntry;
    }

    public int getOriginalPosition() {
        return originalPosition;
    }

    public AuctionLotSummaryEntry getAuctionLotSummaryEntry() {
        return auctionLotSummaryEntry;
    }
}
