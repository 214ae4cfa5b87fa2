package com.fentazo.auctions.svc.api.live;

/**
 * Keys of the live auction screens; the live room itself is joined through LiveSales.
 */
public class LiveAuctionService {

    /** Intent extra holding the AuctionSummaryEntry of the live auction. */
    public static final String AUCTION_KEY = LiveAuctionService.class.getName() + ".AUCTION";
}
