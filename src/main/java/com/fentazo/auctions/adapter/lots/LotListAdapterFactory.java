/*
 * Chooses the lot list adapter class by mode, then sets its context, fragment manager, auction and
 * mode in one place.
 */
package com.fentazo.auctions.adapter.lots;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Builds the lot list adapter for a LotListRecyclerAdapter.MODE_* value: the header-grouped
 * adapter for MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS, the default one otherwise.
 */
public class LotListAdapterFactory {

    public static LotListRecyclerAdapter createAdapterInstance(Activity ctx, FragmentManager fm,
                                                               AuctionSummaryEntry auction, int adapterMode) {
        // Any mode other than MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS, including unknown values,
        // gets the default implementation.
        LotListRecyclerAdapter adapter =
                adapterMode == LotListRecyclerAdapter.MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS
                        ? new LotListRecyclerAdapterHeadersImpl()
                        : new LotListRecyclerAdapterDefaultImpl();
        // All four setters run before the adapter is returned, so callers receive it fully
        // configured.
        adapter.setContext(ctx);
        adapter.setFragmentManager(fm);
        adapter.setAuctionSummaryEntry(auction);
        adapter.setMode(adapterMode);
        return adapter;
    }
}
