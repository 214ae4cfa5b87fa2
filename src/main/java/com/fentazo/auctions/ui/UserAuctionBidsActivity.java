package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fentazo.auctions.BidListFragment;
import com.fentazo.auctions.BidListFragmentDefaultImpl;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.util.BaseApplication;

/**
 * Hosts the signed-in user's bids for one auction. The extras are the fragment's arguments:
 * "auction" and/or "key_auction_id", "mode" (0 all, 1 won, 2 lost, 3 active) and "isUpcoming".
 */
public class UserAuctionBidsActivity extends AppCompatActivity
        implements BidListFragment.Callbacks, PlaceBidFragment.Callbacks {

    // The lot whose bid form is open.
    private AuctionLotSummaryEntry mBidLot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuctionSummaryEntry auction = getIntent().getParcelableExtra("auction");
        // The rows follow the realtime socket of a timed auction, as in the lots list.
        CatalogBaseActivity.startTimedAuctionServiceIfNeeded(this, auction);
        if (savedInstanceState == null) {
            BidListFragmentDefaultImpl fragment = new BidListFragmentDefaultImpl();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Opens the lot's auction. */
    @Override
    public void onBidListItemClick(int position, AuctionLotSummaryEntry item) {
        CatalogBaseActivity.openAuction(this, item.getAuction());
    }

    /** The app has no auctions list of its own: back to the screen that opened this one. */
    @Override
    public void onUpcomingAuctionsClick() {
        finish();
    }

    @Override
    public void onGroupClick(GroupEntry group, AuctionLotSummaryEntry firstItem) {
        onBidListItemClick(0, firstItem);
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry item) {
        CatalogBaseActivity.watchLot(this, position, item);
    }

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry item) {
        mBidLot = item;
        PlaceBidFragment.createInstance(item).show(getSupportFragmentManager(), PlaceBidFragment.class.getSimpleName());
    }

    /** Bids as the lots screen does; a timed auction's socket brings the new bid to the row. */
    @Override
    public void onPlaceBidClick(String amount) {
        BaseApplication.getAppInstance().getBidController().submitBid(mBidLot, amount);
    }

    @Override
    public void onLoginToPlaceBid() {
        startActivity(new Intent(this, AuthActivity.class).putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true));
    }
}
