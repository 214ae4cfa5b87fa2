package com.fentazo.auctions;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseFragment;

import java.math.BigDecimal;
import java.util.List;

/**
 * A list of the user's bids for one auction.
 */
public abstract class BidListFragment extends BaseFragment {

    public interface Callbacks {
        void onBidListItemClick(int position, AuctionLotSummaryEntry item);

        void onUpcomingAuctionsClick();

        void onGroupClick(GroupEntry group, AuctionLotSummaryEntry firstItem);

        void onWatchLotItemClick(int position, AuctionLotSummaryEntry item);

        void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item);
    }

    public interface ItemClickCallback {
        void onBidListItemClick(int position, AuctionLotSummaryEntry item);
    }

    public abstract void setSelectedItem(int position);

    public abstract void updateSelectedItem(int position, AuctionLotSummaryEntry model);

    /** Sum of the sold prices of the given lots, in the currency of the first lot. */
    protected CurrencyValue getBidsSum(List<AuctionLotSummaryEntry> items) {
        BigDecimal sum = BigDecimal.ZERO;
        String currencyCode = null;
        for (AuctionLotSummaryEntry item : items) {
            if (currencyCode == null) {
                currencyCode = item.getCurrencyCode();
            }
            if (!TextUtils.isEmpty(item.getSoldPriceValue())) {
                sum = sum.add(new BigDecimal(item.getSoldPriceValue()));
            }
        }
        return new CurrencyValue(sum.toPlainString(), currencyCode);
    }
}
