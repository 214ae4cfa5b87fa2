/*
 * A phone variant of the lots presenter that adds nothing to the base layout. Its private
 * constructor makes instantiate the only way to create one, and instantiate returns it typed as
 * the base presenter.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

/**
 * The single-pane lots screen: details and lots are pages of one ViewPager.
 */
public class AuctionLotsActivityPhonePresenter extends AuctionLotsActivityBasePresenter {

    private AuctionLotsActivityPhonePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        super(activity, auction);
    }

    public static AuctionLotsActivityBasePresenter instantiate(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        return new AuctionLotsActivityPhonePresenter(activity, auction);
    }
}
