package com.fentazo.auctions.ui;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of screens that bid on a lot and return it, updated, as the result.
 */
public abstract class PlaceBidBaseActivity extends AppCompatActivity {

    /** The lot returned for request codes 122 and 1222. */
    public static final String ARG_LOT_SUMMARY = "com.fentazo.auctions.ui.PlaceBidBaseActivity.lot";
}
