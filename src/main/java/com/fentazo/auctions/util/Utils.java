/*
 * Small static helpers: null-tolerant string equality, an estimate range text in the lot's
 * currency, and a check for a connected active network.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

public final class Utils {

    private Utils() {
    }

    /** Null-safe: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** "USD 1,000 - USD 2,000", a single amount when only one is known, or null when none is. */
    public static String getEstimateValueText(AuctionLotSummaryEntry lot) {
        String low = lot.getEstimateLow();
        String high = lot.getEstimateHigh();
        // Example: low "1000" with an empty high takes this branch, picks low and yields one
        // formatted amount; when both are empty the result is null.
        if (TextUtils.isEmpty(low) || TextUtils.isEmpty(high)) {
            String one = TextUtils.isEmpty(low) ? high : low;
            return TextUtils.isEmpty(one) ? null : CurrencyUtils.getSimpleCurrencyString(one, lot);
        }
        return CurrencyUtils.getSimpleCurrencyString(low, lot) + " - " + CurrencyUtils.getSimpleCurrencyString(high, lot);
    }

    public static boolean hasInternetAccess(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as no access.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
