package com.fentazo.auctions.svc.node;

import java.util.List;

/** One row of an auction's bid table: from this current amount up, bids rise by the first value. */
public class BidTableEntry {

    private final String key;
    private final List<String> values;

    public BidTableEntry(String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    public String getKey() {
        return key;
    }

    public List<String> getValues() {
        return values;
    }

    /** The increment of this row, or null when the row has no value. */
    public String getIncrement() {
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
