package com.fentazo.auctions.svc.node;

/** An amount (decimal text) with its ISO currency code. */
public class CurrencyValue {

    private final String value;
    private final String currencyCode;

    public CurrencyValue(String value, String currencyCode) {
        this.value = value;
        this.currencyCode = currencyCode;
    }

    public String getValue() {
        return value;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
