/*
 * Builds one search tab per lot source and hands the titles and URLs to a GlobalSearchTabsAdapter
 * on the pager. The auction tab is added only when an auction was passed, and the all-auctions tab
 * is always added. Each tab's URL is that source's lots URL with the term added as the "q" query
 * parameter. Clicks coming back from the LotQueryFragment callbacks are sent on to
 * CatalogBaseActivity helpers or to WebViewActivity.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.adapter.GlobalSearchTabsAdapter;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

/**
 * Lots matching a search term: in the given auction (CatalogBaseActivity.ARG_AUCTION, optional)
 * and in all auctions, one tab each.
 */
public class CatalogResultsActivity extends AppCompatActivity
        implements LotQueryFragment.Callbacks, LotQueryFragment.SavedSearchesCallback,
        LotQueryFragment.WatchLotItemCallback {

    public static final String ARG_SEARCH_TERM = "com.fentazo.auctions.ui.CatalogResultsActivity.searchTerm";

    private GlobalSearchTabsAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        String term = getIntent().getStringExtra(ARG_SEARCH_TERM);
        AuctionSummaryEntry auction = getIntent().getParcelableExtra(CatalogBaseActivity.ARG_AUCTION);
        setTitle(term);

        String allUrl = searchUrl(AuctionsApiURLs.getLotsUrl(), term);
        String[] titles, urls;
        // Tab order matters: with an auction, index 0 is that auction's lots and index 1 is all
        // lots. Without one, the all-lots tab is the only tab.
        if (auction != null) {
            titles = new String[]{getString(R.string.search_tab_auction), getString(R.string.search_tab_all)};
            urls = new String[]{searchUrl(auction.getLotUrl(), term), allUrl};
        } else {
            titles = new String[]{getString(R.string.search_tab_all)};
            urls = new String[]{allUrl};
        }
        mAdapter = new GlobalSearchTabsAdapter(getSupportFragmentManager(), term, titles, urls);
        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Adds q to the URL with Uri's encoding and keeps any existing parameters. For example, a lots
     * URL ending in "?page=1" with the term "red vase" ends in "?page=1&q=red%20vase".
     */
    private static String searchUrl(String lotsUrl, String term) {
        return Uri.parse(lotsUrl).buildUpon().appendQueryParameter("q", term).build().toString();
    }

    /**
     * Returns null until onCreate has built the adapter.
     */
    public GlobalSearchTabsAdapter getGlobalSearchTabsAdapter() {
        return mAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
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

    @Override
    public void onShowSavedSearchesClicked() {
        // ARG_TOP_LEVEL false makes WebViewActivity show an up arrow, and that arrow just finishes
        // it, so the user returns to these results.
        startActivity(new Intent(this, WebViewActivity.class)
                .putExtra(WebViewActivity.ARG_PAGE, "saved-searches")
                .putExtra(WebViewActivity.ARG_TOP_LEVEL, false));
    }

    @Override
    public void onSearchTermSaved() {
        Toast.makeText(this, R.string.saved_search_saved, Toast.LENGTH_SHORT).show();
    }
}
