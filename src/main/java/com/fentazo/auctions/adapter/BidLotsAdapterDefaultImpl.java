package com.fentazo.auctions.adapter;

import com.fentazo.auctions.svc.node.GroupEntry;

/**
 * Holds the click listener of either-or bid groups in the user's bid list.
 */
public class BidLotsAdapterDefaultImpl {

    public interface OnGroupDetailsClickListener {
        void onGroupClick(GroupEntry group);
    }
}
