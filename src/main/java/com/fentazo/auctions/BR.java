package com.fentazo.auctions;

/**
 * Data binding ids of the bound variables and @Bindable properties, numbered alphabetically as the
 * data binding compiler numbers them.
 */
public class BR {
    public static final int _all = 0;
    public static final int brandingViewModel = 1;
    public static final int buttonVisible = 6;
    public static final int colorManager = 7;
    public static final int iconManager = 8;
    public static final int info = 13;
    public static final int progressVisible = 15;
}
