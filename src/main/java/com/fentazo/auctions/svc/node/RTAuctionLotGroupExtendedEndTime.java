package com.fentazo.auctions.svc.node;

import java.util.List;

/** The end time of a group of lots was extended. */
public class RTAuctionLotGroupExtendedEndTime extends RTMessage {

    protected List<AuctionLotSummaryEntry> lots;

    public List<AuctionLotSummaryEntry> getLots() {
        return lots;
    }
}
