package com.fentazo.auctions.svc.node;

/** An auction has ended; row_id is the auction id. */
public class RTAuctionEnd extends RTMessage {

    protected String row_id;

    public String getRowId() {
        return row_id;
    }
}
