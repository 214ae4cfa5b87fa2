/*
 * Hosts the filters fragment, which gets this activity's extras as its arguments. The Apply button
 * returns whatever parameters the fragment holds at click time. Choosing categories takes two
 * steps: the fragment's callback stores its parameters and asks the search controller for
 * categories, and the answer comes back as an EventBus event. The activity receives it only while
 * started, because it registers in onStart and unregisters in onStop. The event opens a
 * multi-choice dialog whose OK button writes the selection into the stored parameters and
 * refreshes the fragment.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.SearchFiltersFragment;
import com.fentazo.auctions.SearchFiltersFragmentDefaultImpl;
import com.fentazo.auctions.event.CategoriesResponseEvent;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.SearchFilterParameters;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Hosts the filters for the SearchFilterParameters under SearchFiltersFragment.ARG_PARAMS; Apply
 * returns the chosen ones under the same key.
 */
public class SearchFiltersActivity extends AppCompatActivity implements SearchFiltersFragment.Callbacks {

    /**
     * Set by onChooseCategoryClick and read when the categories response arrives. The dialog's OK
     * button writes the new categories into it.
     */
    private SearchFilterParameters mParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filters);
        // After recreation, the fragment manager restores the fragment itself. Adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            SearchFiltersFragmentDefaultImpl fragment = new SearchFiltersFragmentDefaultImpl();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.filtersContainer, fragment).commit();
        }
        // The fragment is looked up at click time, so after a restore the restored fragment's
        // parameters are returned.
        findViewById(R.id.btnApplyFilters).setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(SearchFiltersFragment.ARG_PARAMS, getFragment().getParameters()));
            finish();
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Looks the fragment up by its container id instead of keeping a field, so it also finds a
     * fragment the manager recreated.
     */
    private SearchFiltersFragment getFragment() {
        return (SearchFiltersFragment) getSupportFragmentManager().findFragmentById(R.id.filtersContainer);
    }

    /** The backend's categories are fetched first; onEventMainThread offers them. */
    @Override
    public void onChooseCategoryClick(SearchFilterParameters params) {
        mParams = params;
        BaseApplication.getAppInstance().getSearchController().getCategories();
    }

    /** A multi-choice list with the current choice checked; OK stores the choice, none clears it. */
    public void onEventMainThread(CategoriesResponseEvent event) {
        List<CategorySummaryEntry> all = event.getCategories();
        // Categories are matched by id, not by object. A chosen category counts as checked when
        // any backend entry has the same id. For example, chosen ids "3" and "7" tick only the
        // backend rows with those ids.
        List<String> chosenIds = new ArrayList<>();
        if (mParams.getCategories() != null) {
            for (CategorySummaryEntry category : mParams.getCategories()) {
                chosenIds.add(category.getId());
            }
        }
        String[] names = new String[all.size()];
        boolean[] checked = new boolean[all.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = all.get(i).getName();
            checked[i] = chosenIds.contains(all.get(i).getId());
        }
        // Cancel just dismisses the dialog and leaves mParams unchanged.
        new AlertDialog.Builder(this)
                .setTitle(((TextView) findViewById(R.id.textCategoriesTitle)).getText())
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Rebuilt from the flags in list order. If nothing is ticked the list is
                    // empty, not null, which clears the filter.
                    List<CategorySummaryEntry> choice = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            choice.add(all.get(i));
                        }
                    }
                    mParams.setCategories(choice);
                    // The fragment redraws so it shows the new category choice.
                    getFragment().refresh();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
