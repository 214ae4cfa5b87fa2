package com.fentazo.auctions.event;

/** Loading an auction failed; auctionId is null when it was loaded by URL. */
public class AuctionRequestErrorEvent {

    private final Throwable error;
    private final String auctionId;

    public AuctionRequestErrorEvent(Throwable error, String auctionId) {
        this.error = error;
        this.auctionId = auctionId;
    }

    public Throwable getError() {
        return error;
    }

    public String getAuctionId() {
        return auctionId;
    }
}
