package com.fentazo.auctions.svc.node;

/** Answer of GET auctions/{id}: {"response": Auction}. */
public class AuctionDetailResponse {
    public AuctionSummaryEntry response;
}
