package com.fentazo.auctions.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fentazo.auctions.LotQueryFragment;

/**
 * Search result tabs, one LotQueryFragment in search-lots mode per lots URL. getItem returns the
 * attached fragment of a tab once it exists.
 */
public class GlobalSearchTabsAdapter extends FragmentPagerAdapter {

    private final String mSearchTerm;
    private final String[] mTitles;
    private final String[] mUrls;
    private final Fragment[] mFragments;

    public GlobalSearchTabsAdapter(FragmentManager fm, String searchTerm, String[] titles, String[] urls) {
        super(fm);
        mSearchTerm = searchTerm;
        mTitles = titles;
        mUrls = urls;
        mFragments = new Fragment[urls.length];
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            mFragments[position] = LotQueryFragment.createInstance(mUrls[position],
                    LotQueryFragment.MODE_AUCTION_SEARCH_LOTS, mSearchTerm);
        }
        return mFragments[position];
    }

    // Keeps the fragments the fragment manager restored as well.
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return mUrls.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
