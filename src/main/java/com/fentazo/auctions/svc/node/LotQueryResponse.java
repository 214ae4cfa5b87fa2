package com.fentazo.auctions.svc.node;

import java.util.List;

/** Answer of a lot query: paging information and one page of lots. */
public class LotQueryResponse {
    public QueryInfo query_info;
    public List<AuctionLotSummaryEntry> lots;
}
