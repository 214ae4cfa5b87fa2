/*
 * Builds one ACTION_SEND intent with the title as subject and the title and link, on two lines, as
 * text. Both come from the lot when one is given. The app the share type maps to is tried first,
 * then a system chooser.
 */
package com.fentazo.auctions.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Shares an auction, or one of its lots, as its title and link.
 */
public class ShareUtils {

    private static final int SHARE_EMAIL = 1;

    // The app each share type goes to (0 generic, 1 email, 2 Twitter, 3 Google+, 4 Facebook);
    // without it installed the chooser is shown.
    private static final String[] PACKAGES = {null, null, "com.twitter.android",
            "com.google.android.apps.plus", "com.facebook.katana"};

    private ShareUtils() {
    }

    public static void launchShare(Resources res, Activity activity, int shareType, AuctionSummaryEntry auction,
                                   AuctionLotSummaryEntry lot) {
        // A null lot means the auction is shared, so auction must then be non-null.
        String title = lot != null ? lot.getTitle() : auction.getTitle();
        String link = lot != null ? lot.getDetailUrl() : auction.getDetailUrl();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareType == SHARE_EMAIL ? "message/rfc822" : "text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);

        // Types outside 0 to 4, and the generic and email types, have no package and go straight
        // to the chooser.
        String pkg = shareType >= 0 && shareType < PACKAGES.length ? PACKAGES[shareType] : null;
        if (pkg != null) {
            intent.setPackage(pkg);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return;
            }
            // Clears the package so the chooser offers every app that handles the intent, not only
            // the one that is missing.
            intent.setPackage(null);
        }
        activity.startActivity(Intent.createChooser(intent,
                res.getString(shareType == SHARE_EMAIL ? R.string.send_email_title : R.string.share_title)));
    }
}
