/*
 * Formats decimal amount strings for display. It puts the currency code of the value, or of the
 * lot, in front of the number when a code is present.
 */
package com.fentazo.auctions.util;

import android.text.TextUtils;

import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.CurrencyValue;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Amounts for display: "USD 1,200", "USD 1,200.50"; "" for no amount. */
public final class CurrencyUtils {

    private CurrencyUtils() {
    }

    public static String getSimpleCurrencyString(CurrencyValue value) {
        return format(value.getValue(), value.getCurrencyCode());
    }

    /** The amount in the currency of the lot's auction. */
    public static String getSimpleCurrencyString(String amount, AuctionLotSummaryEntry lot) {
        return format(amount, lot.getCurrencyCode());
    }

    private static String format(String amount, String currencyCode) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        // Throws NumberFormatException for text that is not a decimal number.
        BigDecimal value = new BigDecimal(amount);
        // Cents are shown only for a non-zero fraction: "1200.00" strips to scale -2 and prints
        // 1,200, while "1200.5" keeps scale 1 and prints 1,200.50.
        String pattern = value.stripTrailingZeros().scale() > 0 ? "#,##0.00" : "#,##0";
        // US symbols fix the comma grouping and the dot decimal point, whatever the device locale.
        String number = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        return TextUtils.isEmpty(currencyCode) ? number : currencyCode + " " + number;
    }
}
