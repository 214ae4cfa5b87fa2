/*
 * Wraps one lot's detail summary, set once at construction and returned unchanged to whichever
 * subscriber handles it.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/** A lot's details were loaded. */
public class LotDetailsResponseEvent {

    private final AuctionLotSummaryEntry lotDetailEntry;

    public LotDetailsResponseEvent(AuctionLotSummaryEntry lotDetailEntry) {
        this.lotDetailEntry = lotDetailEntry;
    }

    public AuctionLotSummaryEntry getLotDetailEntry() {
        return lotDetailEntry;
    }
}
