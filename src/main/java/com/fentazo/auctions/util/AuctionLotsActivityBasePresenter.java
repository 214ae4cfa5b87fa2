/*
 * Presents the lots screen around a two-page ViewPager, with the auction details on page 0 and the
 * lots list on page 1. It keeps the share bar, live badge, time-left label and jump-to-lot menu
 * item in step with that pager. The constructor looks up the views and installs the pager adapter
 * only when an auction is given; methods that reach fragments through that adapter do nothing
 * without it. Each page change re-evaluates the share bar and tracks a screen view. The menu must
 * be handed over through createCatalogOptionsMenu before updateMenuItems can change it.
 */
package com.fentazo.auctions.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.AuctionLotsPagerAdapter;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;

/**
 * Lays out the lots screen: the auction details page and the lots page on a ViewPager, the live
 * badge, the share bar and the time-left view.
 */
public class AuctionLotsActivityBasePresenter {

    /**
     * Page indexes used with setCurrentItem and getCurrentItem: details first, lots second.
     */
    private static final int PAGE_AUCTION_DETAILS = 0;
    private static final int PAGE_AUCTION_LOTS = 1;

    protected final AuctionLotsActivity mActivity;
    protected final AuctionSummaryEntry mAuction;
    private final ViewPager mViewPager;
    private final TextView mTimeLeftView;
    /**
     * Null when the presenter was built without an auction, so getAdapter can return null to its
     * callers.
     */
    private AuctionLotsPagerAdapter mAdapter;
    /**
     * Set by createCatalogOptionsMenu; until then updateMenuItems finds no menu item and changes
     * nothing.
     */
    private Menu mMenu;

    protected AuctionLotsActivityBasePresenter(AuctionLotsActivity activity, AuctionSummaryEntry auction) {
        mActivity = activity;
        mAuction = auction;
        mViewPager = activity.findViewById(R.id.viewPager);
        mTimeLeftView = activity.findViewById(R.id.lblAuctionTimeLeft);
        // Badge clicks are handled by the activity itself, which must therefore implement the
        // click listener.
        activity.findViewById(R.id.live_now_clickable_badge).setOnClickListener(activity);
        if (auction != null) {
            mAdapter = new AuctionLotsPagerAdapter(activity.getSupportFragmentManager(), auction);
            mViewPager.setAdapter(mAdapter);
        }
        // Registered even without an adapter, so the share bar and screen tracking follow every
        // page change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideShareActionBarIfNeeded();
                mActivity.trackView();
            }
        });
    }

    /** The share bar belongs to the details page of an auction. */
    public void hideShareActionBarIfNeeded() {
        // The bar is visible only with an auction and while page 0 is current; swiping to the lots
        // page hides it.
        mActivity.findViewById(R.id.layoutShareActions).setVisibility(
                mAuction != null && isDetailsFragmentVisible() ? View.VISIBLE : View.GONE);
    }

    public void showTimeLeftView() {
        mTimeLeftView.setVisibility(View.VISIBLE);
    }

    public void hideTimeLeftView() {
        mTimeLeftView.setVisibility(View.GONE);
    }

    public void updateTimeLeftView(long millisUntilFinished) {
        // For example, 93784000 ms becomes "1d 02:03:04", which is placed into the
        // auction_time_left string.
        mTimeLeftView.setText(mActivity.getString(R.string.auction_time_left,
                DateUtils.convertDateToTimeLeftString(millisUntilFinished)));
    }

    public boolean isDetailsFragmentVisible() {
        return mViewPager.getCurrentItem() == PAGE_AUCTION_DETAILS;
    }

    /** Shows the live badge while the auction's live sale is running. */
    public void initHeaderFragmentManager() {
        boolean liveNow = mAuction != null && ClassicAuctionInfoFragment.isLiveNow(mAuction);
        mActivity.findViewById(R.id.layoutLiveNowBadge).setVisibility(liveNow ? View.VISIBLE : View.GONE);
    }

    /** Shows the details page again with the current registration state. */
    public void reattachDetailsFragment() {
        ClassicAuctionInfoFragment fragment = mAdapter != null ? mAdapter.getDetailsFragment() : null;
        if (fragment != null) {
            fragment.refresh();
        }
    }

    /** Jump to lot is offered for lists in lot number order, outside live mode. */
    public void updateMenuItems(SearchFilterParameters params) {
        LotQueryFragment fragment = mAdapter != null ? mAdapter.getLotQueryFragment() : null;
        MenuItem jumpToLot = mMenu != null ? mMenu.findItem(R.id.menu_jump_to_lot) : null;
        if (fragment != null && jumpToLot != null) {
            // Both the fragment's own check and the mode must allow it; null params, as passed
            // from createCatalogOptionsMenu, skip the live-mode check.
            jumpToLot.setVisible(fragment.shouldShowJumpToLotPopup() && (params == null || !params.isViewModeLive()));
        }
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public boolean isDetailsPaneVisible() {
        return isDetailsFragmentVisible();
    }

    public void showDetailsPane() {
        mViewPager.setCurrentItem(PAGE_AUCTION_DETAILS, true);
    }

    public void hideDetailsPane() {
        mViewPager.setCurrentItem(PAGE_AUCTION_LOTS, true);
    }

    public boolean createCatalogOptionsMenu(Menu menu) {
        mMenu = menu;
        // No filter parameters are known yet, so only the fragment decides the item's first
        // visibility.
        updateMenuItems(null);
        return true;
    }

    /** Reloads the auction; the details page shows the AuctionResponseEvent. */
    public void refreshClassicAuctionDetailsFragment() {
        if (mAuction != null) {
            // Only starts the request through the shared AuctionController; nothing here waits for
            // the result.
            BaseApplication.getAppInstance().getAuctionController().getAuction(mAuction.getId());
        }
    }

    public AuctionLotsPagerAdapter getAdapter() {
        return mAdapter;
    }

    // Search and jump to lot act on the lots page.
    public void onSearchViewQueryTextChange(boolean collapsed, String query) {
        // Typing into an expanded search view switches to the lots page, where the matching lots
        // are listed.
        if (!collapsed) {
            hideDetailsPane();
        }
    }

    public void onSearchClick() {
        hideDetailsPane();
    }

    public void onSearchViewClose() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The pager's window token identifies the window, so the keyboard hides whichever view has
        // focus.
        imm.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
    }

    /** True when the presenter shows the lot itself; this layout has no lot pane. */
    public boolean onItemSelected(AuctionLotSummaryEntry item) {
        return false;
    }

    public void updateItem(int position, AuctionLotSummaryEntry item) {
        LotQueryFragment fragment = mAdapter != null ? mAdapter.getLotQueryFragment() : null;
        if (fragment != null) {
            // The position is passed on unchanged; the lots fragment decides how to apply it.
            fragment.updateItem(position, item);
        }
    }
}
