/*
 * Carries one loaded auction summary to subscribers, as a public final field read directly.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/** An auction was loaded. */
public class AuctionResponseEvent {

    public final AuctionSummaryEntry auction;

    public AuctionResponseEvent(AuctionSummaryEntry auction) {
        this.auction = auction;
    }
}
