package com.fentazo.auctions.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;

/**
 * Writes a lot's bid line: sold price, unsold, current bid, closed, or the starting bid when the
 * tenant shows starting prices. The line is hidden when there is nothing to say.
 */
public class LotStatusViewHelper {
    private final AuctionSummaryEntry mAuction;

    private LotStatusViewHelper(AuctionSummaryEntry auction) {
        mAuction = auction;
    }

    public static LotStatusViewHelper instantiate(AuctionSummaryEntry auction) {
        return new LotStatusViewHelper(auction);
    }

    /**
     * Only bidView is written; the other two views are not used by these rows. A null auction
     * falls back to the one the helper was made for.
     */
    public void stateBasedStatusText(Context ctx, AuctionSummaryEntry auction, AuctionLotSummaryEntry lot,
                                     TextView unused, TextView bidView, TextView unusedToo) {
        AuctionSummaryEntry sale = auction != null ? auction : mAuction;
        boolean percentageBidding = sale != null && sale.isPercentageBidding();
        TimedAuctionBidEntry currentBid = lot.getTimedAuctionBid();
        String currentAmount = currentBid != null ? currentBid.getAmount(percentageBidding) : null;
        String text = "";

        if ("sold".equalsIgnoreCase(lot.getStatus())) {
            text = TextUtils.isEmpty(lot.getSoldPriceValue()) ? ctx.getString(R.string.overlay_sold)
                    : ctx.getString(R.string.lot_status_sold_for,
                    CurrencyUtils.getSimpleCurrencyString(lot.getSoldPriceValue(), lot));
        } else if ("unsold".equalsIgnoreCase(lot.getStatus())) {
            text = ctx.getString(R.string.overlay_unsold);
        } else if (!TextUtils.isEmpty(currentAmount)) {
            text = ctx.getString(R.string.lot_status_current_bid,
                    CurrencyUtils.getSimpleCurrencyString(currentAmount, lot));
        } else if (sale != null && sale.isAuctionClosed()) {
            text = ctx.getString(R.string.overlay_closed);
        } else if (lot.getStartingPrice() != null && TenantBuildRules.getInstance().shouldDisplayStartingPrice()) {
            text = ctx.getString(R.string.lot_list_starting_bid,
                    CurrencyUtils.getSimpleCurrencyString(lot.getStartingPrice()));
        }

        bidView.setText(text);
        bidView.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
