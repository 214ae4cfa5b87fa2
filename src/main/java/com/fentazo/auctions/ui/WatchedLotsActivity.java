/*
 * Shows the signed-in user's watched lots in a one-page pager that reuses the shared pager layout.
 * The page is a LotQueryFragment over the lots URL with the watched filter set. It uses the mode
 * that groups lots under an auction header row for each auction. Lot clicks open the lot's
 * auction, and watch clicks go to CatalogBaseActivity.watchLot.
 */
package com.fentazo.auctions.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;

/**
 * The signed-in user's watched lots across auctions.
 */
public class WatchedLotsActivity extends AppCompatActivity
        implements LotQueryFragment.Callbacks, LotQueryFragment.WatchLotItemCallback {

    /**
     * Built in onCreate, so getAdapter returns null before then.
     */
    private WatchedLotsPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        setTitle(R.string.timeline_view_watched_lots);
        mAdapter = new WatchedLotsPagerAdapter(getSupportFragmentManager());
        ((ViewPager) findViewById(R.id.pager)).setAdapter(mAdapter);
    }

    public WatchedLotsPagerAdapter getAdapter() {
        return mAdapter;
    }

    /** Opens the lot's auction. */
    @Override
    public void onLotItemClick(int position, AuctionLotSummaryEntry lot) {
        CatalogBaseActivity.openAuction(this, lot.getAuction());
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry lot) {
        CatalogBaseActivity.watchLot(this, position, lot);
    }

    /**
     * Fixed to one page. It records the page the pager last made primary so callers can reach the
     * live fragment.
     */
    public static class WatchedLotsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Null until the pager first calls setPrimaryItem.
         */
        private Fragment mCurrentFragment;

        public WatchedLotsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment for the position is not
            // already in the fragment manager, so a restored page keeps its old instance.
            String url = new AuctionsApiUrlParamBuilder(AuctionsApiURLs.getLotsUrl())
                    .setWatched(BooleanQueryValue.ALWAYS_TRUE).build();
            // Lots of several auctions: each run of one auction's lots under its header row.
            LotQueryFragment fragment = LotQueryFragment.createInstance(url, LotQueryFragment.MODE_AUCTION_LOTS_WITH_HEADER);
            // A filtered list shows the "no watched lots" message when empty.
            fragment.setSearchTerms(null, true);
            return fragment;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this whenever the shown page settles, so this always holds the
            // fragment on screen.
            mCurrentFragment = (Fragment) object;
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }
    }
}
