package com.fentazo.auctions.svc.node;

/** Paging information of a lot query answer. */
public class QueryInfo {

    public int total_num_results;
    public int page_start_offset;
    public String next_page_url;

    public int getTotalResultCount() {
        return total_num_results;
    }

    public int getPageStartOffset() {
        return page_start_offset;
    }

    /** Null on the last page. */
    public String getNextPageURL() {
        return next_page_url;
    }
}
