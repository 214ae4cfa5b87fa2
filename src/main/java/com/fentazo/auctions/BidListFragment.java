/*
 * Base class for screens that list the user's bids in one auction. Hosts receive list, group,
 * watch and bid clicks through Callbacks, and subclasses track the selected row. getBidsSum totals
 * what the signed-in user won among the given lots.
 */
package com.fentazo.auctions;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.svc.node.UserProfileEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.Utils;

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

    /**
     * Sum of the sold prices of the given lots that the signed-in user won (the winning bid is
     * theirs), in the currency of the first lot.
     */
    protected CurrencyValue getBidsSum(List<AuctionLotSummaryEntry> items) {
        // Read once per call. With no signed-in profile, no lot counts and the sum stays zero.
        UserProfileEntry user = BaseApplication.getAppInstance().getUserController().getUserProfile();
        BigDecimal sum = BigDecimal.ZERO;
        String currencyCode = null;
        for (AuctionLotSummaryEntry item : items) {
            // The currency code is taken from the first lot even if the user did not win it. The
            // amounts are then added without comparing each lot's currency.
            if (currencyCode == null) {
                currencyCode = item.getCurrencyCode();
            }
            TimedAuctionBidEntry winning = item.getTimedAuctionBid();
            if (!TextUtils.isEmpty(item.getSoldPriceValue()) && winning != null && user != null
                    && Utils.equals(winning.getCustomerId(), user.getId())) {
                // Example: won lots sold at "120.50" and "80" give "200.50". A sold price that
                // BigDecimal cannot parse throws NumberFormatException out of this method.
                sum = sum.add(new BigDecimal(item.getSoldPriceValue()));
            }
        }
        // An empty list yields "0" with a null currency code.
        return new CurrencyValue(sum.toPlainString(), currencyCode);
    }
}
