/*
 * Two-page pager for one auction. Page 0 builds a ClassicAuctionInfoFragment. Page 1 builds a
 * LotQueryFragment whose URL sorts the auction's lots by ascending lot number. instantiateItem
 * records whichever fragment the pager ends up using, so the getters give the host the live
 * instances.
 */
package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * The lots screen's pages: 0 the auction's details, 1 its lots in lot number order.
 */
public class AuctionLotsPagerAdapter extends FragmentPagerAdapter {

    private final AuctionSummaryEntry mAuction;
    private ClassicAuctionInfoFragment mDetailsFragment;
    private LotQueryFragment mLotQueryFragment;

    public AuctionLotsPagerAdapter(FragmentManager fm, AuctionSummaryEntry auction) {
        super(fm);
        mAuction = auction;
    }

    /**
     * Called only when the fragment manager has no fragment for the page yet. Restored fragments
     * skip this method.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return ClassicAuctionInfoFragment.createInstance(mAuction);
        }
        String url = new AuctionsApiUrlParamBuilder(mAuction.getLotUrl())
                .orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC).build();
        LotQueryFragment fragment = LotQueryFragment.createInstance(url, LotQueryFragment.MODE_AUCTION_LOTS);
        // The auction is set on the instance, not in its arguments.
        fragment.setAuction(mAuction);
        return fragment;
    }

    // Keeps the attached instances, including those the fragment manager restored.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Any fragment that is not a LotQueryFragment is taken to be the details page, the only
        // other kind getItem creates.
        if (fragment instanceof LotQueryFragment) {
            mLotQueryFragment = (LotQueryFragment) fragment;
        } else {
            mDetailsFragment = (ClassicAuctionInfoFragment) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * Null until the pager has instantiated page 1.
     */
    public LotQueryFragment getLotQueryFragment() {
        return mLotQueryFragment;
    }

    public ClassicAuctionInfoFragment getDetailsFragment() {
        return mDetailsFragment;
    }
}
