package com.fentazo.auctions.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fentazo.auctions.R;
import com.fentazo.auctions.SearchFiltersFragment;
import com.fentazo.auctions.SearchFiltersFragmentDefaultImpl;
import com.fentazo.auctions.util.SearchFilterParameters;

/**
 * Hosts the filters for the SearchFilterParameters under SearchFiltersFragment.ARG_PARAMS; Apply
 * returns the chosen ones under the same key.
 */
public class SearchFiltersActivity extends AppCompatActivity implements SearchFiltersFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filters);
        if (savedInstanceState == null) {
            SearchFiltersFragmentDefaultImpl fragment = new SearchFiltersFragmentDefaultImpl();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.filtersContainer, fragment).commit();
        }
        findViewById(R.id.btnApplyFilters).setOnClickListener(v -> {
            SearchFiltersFragment fragment =
                    (SearchFiltersFragment) getSupportFragmentManager().findFragmentById(R.id.filtersContainer);
            setResult(RESULT_OK, new Intent().putExtra(SearchFiltersFragment.ARG_PARAMS, fragment.getParameters()));
            finish();
        });
    }

    /** The backend offers no list of categories to choose from. */
    @Override
    public void onChooseCategoryClick(SearchFilterParameters params) {
        Toast.makeText(this, R.string.searchfilters_categories_empty, Toast.LENGTH_SHORT).show();
    }
}
