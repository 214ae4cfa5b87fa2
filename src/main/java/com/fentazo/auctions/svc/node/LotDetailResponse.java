package com.fentazo.auctions.svc.node;

/** Answer of GET lots/{id}: {"response": LotDetail}. */
public class LotDetailResponse {
    public AuctionLotDetailEntry response;
}
