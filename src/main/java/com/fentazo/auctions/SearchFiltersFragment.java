package com.fentazo.auctions;

import android.view.View;

import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.SearchFilterParameters;

/**
 * The lot list filters screen. Its creator must pass a SearchFilterParameters under ARG_PARAMS.
 */
public abstract class SearchFiltersFragment extends BaseFragment {

    public static final String ARG_PARAMS = "com.fentazo.auctions.SearchFiltersFragment.params";

    protected SearchFilterParameters mFilterParams;
    protected SearchFiltersFragment.Callbacks mCallback;

    public interface Callbacks {
        void onChooseCategoryClick(SearchFilterParameters params);
    }

    protected abstract void updateUI(View view);

    /** Shows mFilterParams again after its host changed them, keeping the choices made so far. */
    public void refresh() {
        getParameters();
        updateUI(getView());
    }

    public abstract SearchFilterParameters getParameters();
}
