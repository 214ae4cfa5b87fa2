package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidTableEntry;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the next three quick-bid amounts for a lot: each is the previous amount plus the increment
 * of the auction's bid table row whose key is the largest not above it. The first previous amount
 * is the base bid; without one, the lot's starting price is the first amount (or 0 is the base).
 * The list is empty without a lot or a usable bid table.
 */
public class PlaceBidListLoader extends AsyncTaskLoader<List<String>> {
    private static final int BID_COUNT = 3;
    private final AuctionLotSummaryEntry mLot;
    private final String mBaseBid;

    public PlaceBidListLoader(Context ctx) {
        this(ctx, null, null, null, null, false);
    }

    /**
     * maxBid is the user's absentee bid; the caller already folds it into baseBid.
     */
    public PlaceBidListLoader(Context ctx, UserController userController, AuctionLotSummaryEntry lot,
                              String maxBid, String baseBid, boolean flag) {
        super(ctx);
        mLot = lot;
        mBaseBid = baseBid;
    }

    @Override
    public List<String> loadInBackground() {
        List<String> amounts = new ArrayList<>();
        BidTableEntry[] table = mLot == null || mLot.getAuction() == null ? null : mLot.getAuction().getBidTable();
        if (table == null) {
            return amounts;
        }
        BigDecimal amount = BigDecimal.ZERO;
        if (!TextUtils.isEmpty(mBaseBid)) {
            amount = new BigDecimal(mBaseBid);
        } else if (mLot.getStartingPrice() != null) {
            amount = new BigDecimal(mLot.getStartingPrice().getValue());
            amounts.add(amount.stripTrailingZeros().toPlainString());
        }
        while (amounts.size() < BID_COUNT) {
            BigDecimal increment = getIncrement(table, amount);
            if (increment == null || increment.signum() <= 0) {
                return new ArrayList<>();
            }
            amount = amount.add(increment);
            amounts.add(amount.stripTrailingZeros().toPlainString());
        }
        return amounts;
    }

    private static BigDecimal getIncrement(BidTableEntry[] table, BigDecimal amount) {
        BigDecimal bestKey = null;
        String increment = null;
        for (BidTableEntry row : table) {
            BigDecimal key = new BigDecimal(row.getKey());
            if (key.compareTo(amount) <= 0 && (bestKey == null || key.compareTo(bestKey) > 0)
                    && row.getIncrement() != null) {
                bestKey = key;
                increment = row.getIncrement();
            }
        }
        return increment == null ? null : new BigDecimal(increment);
    }
}
