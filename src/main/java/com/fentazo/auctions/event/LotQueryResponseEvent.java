/*
 * Carries one page of lots, together with the query info and the URL the page was fetched from. A
 * subscriber can compare that URL with its own request before using the page.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.QueryInfo;

import java.util.Collection;
import java.util.List;

/** One page of a lot query was loaded. */
public class LotQueryResponseEvent {

    private final String requestUrl;
    private final QueryInfo queryInfo;
    private final List<AuctionLotSummaryEntry> lots;

    public LotQueryResponseEvent(String requestUrl, QueryInfo queryInfo, List<AuctionLotSummaryEntry> lots) {
        this.requestUrl = requestUrl;
        this.queryInfo = queryInfo;
        this.lots = lots;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public QueryInfo getQueryInfo() {
        return queryInfo;
    }

    /**
     * Returns the stored List through the wider Collection type, so callers get no index access
     * without a cast.
     */
    public Collection<AuctionLotSummaryEntry> getLots() {
        return lots;
    }
}
