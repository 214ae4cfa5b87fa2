package com.fentazo.auctions.ui.widget;

import android.widget.ImageView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.svc.node.UserProfileEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.Utils;

/**
 * Puts the lot's state over its thumbnail: sold, unsold, closed (auction over) or winning (the
 * user's bid leads). Ended lots get a dimmed thumbnail.
 */
public class OverlayViewHelper {
    private static final String STATUS_SOLD = "sold";
    private static final String STATUS_UNSOLD = "unsold";
    /** The all-lost list mode, where the user's bids never lead. */
    private static final int MODE_ALL_LOST = 1;
    private static final OverlayViewHelper sInstance = new OverlayViewHelper();

    public static OverlayViewHelper getInstance() {
        return sInstance;
    }

    public void stateBasedOverlay(AuctionLotSummaryEntry lot, OverlayView overlay, ImageView thumbnail, int mode) {
        AuctionSummaryEntry auction = lot.getAuction();
        boolean ended = true;
        if (STATUS_SOLD.equalsIgnoreCase(lot.getStatus())) {
            overlay.setState(R.string.overlay_sold, R.color.overlay_sold);
        } else if (STATUS_UNSOLD.equalsIgnoreCase(lot.getStatus())) {
            overlay.setState(R.string.overlay_unsold, R.color.overlay_closed);
        } else if (auction != null && auction.isAuctionClosed()) {
            overlay.setState(R.string.overlay_closed, R.color.overlay_closed);
        } else {
            ended = false;
            if (mode != MODE_ALL_LOST && isWinning(lot)) {
                overlay.setState(R.string.overlay_winning, R.color.overlay_winning);
            } else {
                overlay.clearState();
            }
        }
        thumbnail.setAlpha(ended ? 0.5f : 1f);
    }

    /** True when the active lot's leading timed bid is the signed-in user's. */
    private boolean isWinning(AuctionLotSummaryEntry lot) {
        TimedAuctionBidEntry leading = lot.getTimedAuctionBid();
        UserProfileEntry user = BaseApplication.getAppInstance().getUserController().getUserProfile();
        return lot.isActive() && leading != null && user != null
                && Utils.equals(leading.getCustomerId(), user.getId());
    }
}
