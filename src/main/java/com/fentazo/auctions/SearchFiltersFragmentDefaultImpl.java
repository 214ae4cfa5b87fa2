/*
 * Shows a search-filter screen and edits the SearchFilterParameters object held in mFilterParams,
 * which onCreate reads from the fragment arguments before any view exists. onCreateView inflates
 * the layout and builds the view-mode buttons, the view-type list, a sort list whose entries
 * depend on tenant rules and the auction type, the vintage range bar and the category row.
 * updateUI then copies the stored parameters into those widgets. Clicks and range-bar moves write
 * straight into mFilterParams, while the view-type and sort choices are written back only when
 * getParameters runs. The owning activity must implement the Callbacks interface and may also
 * receive pause and resume notices.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentazo.auctions.adapter.SelectionAdapter;
import com.fentazo.auctions.automation.BrandedString;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.automation.ConfigurationManager;
import com.fentazo.auctions.databinding.FragmentFiltersBinding;
import com.fentazo.auctions.svc.node.CategorySummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.FragmentLifecycleListener;
import com.fentazo.auctions.util.ResourceUtils;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.TenantBuildRules;
import com.edmodo.rangebar.RangeBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Both selection lists map display strings to integer codes and back, so each string must be built
 * the same way, with the same branding transform, in setup, in the getter and in the updater, or
 * selections stop round-tripping.
 */
public class SearchFiltersFragmentDefaultImpl extends SearchFiltersFragment implements View.OnClickListener {

    /**
     * Minutes of auction time left at or below which the live-mode button is shown; the comparison
     * is inclusive.
     */
    private static final int TIME_PERIOD_FOR_LIVE_MODE = 30;
    /**
     * Six-tick vintage slider whose indices 0 to 5 map to the year labels used by
     * getValuesFromRangeBar and setVintageBarYearIfExists.
     */
    private RangeBar rangeBar;
    private CheckedTextView checkBoxNoVintage;
    private SelectionAdapter sortBySelectionAdapter;
    /**
     * Labels shown in the vintage range text; at the two ends they hold the end labels, while the
     * stored parameter year is null.
     */
    private String minYear;
    private String maxYear;
    private RecyclerView viewTypeRecyclerView;
    private SelectionAdapter viewTypeSelectionAdapter;
    private RecyclerView sortByRecyclerView;
    /**
     * The three view-mode widgets stay null under the premium layout, because setupViewMode only
     * looks them up otherwise.
     */
    private ImageButton viewModeList;
    private ImageButton viewModeGrid;
    private Button viewModeLiveView;
    private View dividerViewLiveMode;
    private LinearLayout layoutSortByCategories;
    private LinearLayout layoutVintage;

    /**
     * Optional; set only when the attached activity implements the listener, and cleared on
     * detach.
     */
    private FragmentLifecycleListener fragmentLifecycleListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Leaves mFilterParams as inherited when there are no arguments; the view setup later
        // dereferences it, so callers are expected to pass ARG_PARAMS.
        Bundle extras = getArguments();
        if (extras != null) {
            mFilterParams = extras.getParcelable(ARG_PARAMS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentFiltersBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_filters, container, false);

        // Binds the branding colour manager so the layout's colour bindings resolve before the
        // views are configured.
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());

        View view = binding.getRoot();
        // setupUI must come before setUpLiveMode, because the live-mode button and its divider are
        // looked up inside setupViewMode.
        setupUI(view);
        setUpLiveMode();

        return view;
    }

    /**
     * View mode and view type are built first; the sort adapter is created near the end, after the
     * list of sort labels is final, and updateUI runs last so every adapter and widget exists when
     * the stored parameters are applied.
     */
    private void setupUI(View view) {
        setupViewMode(view);
        setupViewType(view);

        rangeBar = view.findViewById(R.id.rangebar_vintage);
        final LinearLayout rangebarLayout = view.findViewById(R.id.layout_rangebar_vintage);
        final TextView textViewVintageRange = view.findViewById(R.id.textview_vintage_range);

        checkBoxNoVintage = view.findViewById(R.id.checkboxWinesWithNoWintage);
        if (checkBoxNoVintage != null) {
            checkBoxNoVintage.setOnClickListener(this);
        }

        sortByRecyclerView = view.findViewById(R.id.sortByRecyclerView);

        ArrayList<String> arrayListSorting = new ArrayList<>();
        // Sort entries are added in a fixed order; lot number is always first and the rest appear
        // only when their rule or condition holds.
        arrayListSorting.add(BrandingController.transformToHybridText(getString(R.string.searchfilters_sortby_lotnum)));
        if (DefaultBuildRules.getInstance().isArtistsEnabled()) {
            BrandedString brandedString = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
            String textForArtist = BrandingController.transformArtistText(getString(R.string.searchfilters_sortby_artist), brandedString);
            arrayListSorting.add(textForArtist);
        }

        if (TenantBuildRules.getInstance().isSortByEstimateEnabled()) {

            arrayListSorting.add(getString(R.string.searchfilters_sortby_lowestimate));
            arrayListSorting.add(getString(R.string.searchfilters_sortby_highestimate));
        }

        if (TenantBuildRules.getInstance().isSortByVintageEnabled()) {
            arrayListSorting.add(getString(R.string.searchfilters_sortby_vintage_oldestToYoungest));
            arrayListSorting.add(getString(R.string.searchfilters_sortby_vintage_youngestToOldest));
            rangebarLayout.setVisibility(View.VISIBLE);
            checkBoxNoVintage.setVisibility(View.VISIBLE);

            // The stored years are read from the parameters themselves, as getParameters() reads
            // both adapters and the sort adapter is only created further down. A side without a
            // stored year starts at its end of the range.
            if (mFilterParams.getMinVintageYear() != null) {
                minYear = mFilterParams.getMinVintageYear();
            } else {
                minYear = getString(R.string.pre_1970);
            }
            if (mFilterParams.getMaxVintageYear() != null) {
                maxYear = mFilterParams.getMaxVintageYear();
            } else {
                maxYear = getString(R.string.present);
            }

            // Applies the enabled or locked look from the checkbox's current state; updateUI later
            // syncs the checkbox from the parameters and calls setVintageBar again.
            setVintageBar();

            // Converts the labels back to tick indices; for example, a stored minimum of "1990"
            // and no maximum give thumbs at 3 and 5.
            int minYearIndex = setVintageBarYearIfExists(minYear);
            int maxYearIndex = setVintageBarYearIfExists(maxYear);

            rangeBar.setThumbIndices(minYearIndex, maxYearIndex);
            textViewVintageRange.setText(getString(R.string.searchfilters_vintage_range, minYear, maxYear));

            // On each move the labels and stored years are updated first, so the range text below
            // reflects the new thumbs.
            rangeBar.setOnRangeBarChangeListener((bar, leftThumbIndex, rightThumbIndex) -> {

                getValuesFromRangeBar(leftThumbIndex, rightThumbIndex);

                textViewVintageRange.setText(getString(R.string.searchfilters_vintage_range, minYear, maxYear));

            });
        } else {
            // With vintage sorting off, the range bar is hidden but still exists, and
            // updateVintageUI still configures it.
            rangebarLayout.setVisibility(View.GONE);
        }
        // The time-left sort only makes sense for timed auctions, so it is offered only then.
        if (mFilterParams.isTimedAuction()) {
            arrayListSorting.add(getString(R.string.searchfilters_sortby_timeleft));
        }
        if(TenantBuildRules.getInstance().isSortByMostRecentlyListedEnabled()){
            arrayListSorting.add(getString(R.string.searchfilters_sortby_most_recently_listed));
        }
        if(TenantBuildRules.getInstance().isSortByBidsEnabled()){
            arrayListSorting.add(getString(R.string.searchfilters_sortby_bids_lowToHigh));
            arrayListSorting.add(getString(R.string.searchfilters_sortby_bids_highToLow));
        }
        setupSortByRecyclerView(arrayListSorting);
        displayCategoryFilterAccordingRules(view);
        updateUI(view);
    }

    /**
     * Under the premium layout the whole view-mode row is hidden and no button references or click
     * listeners are set up.
     */
    private void setupViewMode(View view) {
        if (TenantBuildRules.getInstance().hasPremiumLayout()) {
            View filterViewMode = view.findViewById(R.id.filter_view_mode);
            if (filterViewMode != null) {
                filterViewMode.setVisibility(View.GONE);
            }
        } else {
            viewModeList = view.findViewById(R.id.btnViewModeList);
            if (viewModeList != null) {
                viewModeList.setOnClickListener(this);
            }
            viewModeGrid = view.findViewById(R.id.btnViewModeGrid);
            if (viewModeGrid != null) {
                viewModeGrid.setOnClickListener(this);
            }
            viewModeLiveView = view.findViewById(R.id.btnViewModeLiveView);
            dividerViewLiveMode = view.findViewById(R.id.dividerViewLiveMode);
            // These two containers are shown or hidden by selectViewMode when live mode is chosen.
            layoutSortByCategories = view.findViewById(R.id.layoutSortByCategories);
            layoutVintage = view.findViewById(R.id.layoutVintage);

            if (viewModeLiveView != null) {
                viewModeLiveView.setOnClickListener(this);
            }
        }
    }

    private void setupViewType(View view) {
        viewTypeRecyclerView = view.findViewById(R.id.viewRecyclerView);

        setupViewRecyclerView();
    }

    private void setupViewRecyclerView() {
        // List position matches view-type codes 0, 1 and 2 used by setViewTypeValue and
        // updateViewTypeUI.
        ArrayList<String> arrayListView = new ArrayList<>();
        arrayListView.add(BrandingController.transformToHybridText(getString(R.string.all_lots)));
        arrayListView.add(getString(R.string.activity_user_bids_title));
        arrayListView.add(BrandingController.transformToHybridText(getString(R.string.timeline_view_watched_lots)));

        viewTypeSelectionAdapter = new SelectionAdapter(arrayListView, getContext());
        viewTypeRecyclerView.setAdapter(viewTypeSelectionAdapter);
        viewTypeRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.activity_title_filters);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast when attached to an activity that cannot receive filter callbacks; the
        // lifecycle listener, by contrast, is optional.
        if (!(activity instanceof SearchFiltersFragment.Callbacks)) {
            throw new IllegalStateException("Owner activity must implement SearchFiltersFragment.Callbacks");
        }

        mCallback = (SearchFiltersFragment.Callbacks) activity;
        if (activity instanceof FragmentLifecycleListener) {
            fragmentLifecycleListener = (FragmentLifecycleListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropping the references keeps the fragment from calling into an activity it is no longer
        // attached to; click handlers check mCallback for null.
        mCallback = null;
        fragmentLifecycleListener = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragmentLifecycleListener != null) {
            fragmentLifecycleListener.onPauseFragment(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragmentLifecycleListener != null) {
            fragmentLifecycleListener.onResumeFragment(this);
        }
    }

    /**************************************************************************************************
     * BUTTON EVENT HANDLERS
     **************************************************************************************************/

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnViewModeList:
            case R.id.btnViewModeGrid:
            case R.id.btnViewModeLiveView:
                selectViewMode(view);
                break;

            case R.id.checkboxWinesWithNoWintage:
                // The flag is set from the state before the toggle, so both end up equal; for
                // example, an unchecked box stores true and then becomes checked.
                mFilterParams.setWinesWithNoVintage(!checkBoxNoVintage.isChecked());
                checkBoxNoVintage.setChecked(!checkBoxNoVintage.isChecked());
                // Re-applies the lock: a checked box pins the thumbs to the full range and
                // disables the bar.
                setVintageBar();
                break;
            case R.id.categoriesLayout:
                if (mCallback != null) {
                    // Hands the current parameters to the activity, which owns the category
                    // picker.
                    mCallback.onChooseCategoryClick(mFilterParams);
                }
                break;
        }
    }

    /**************************************************************************************************
     * INIT/UPDATE UI METHODS
     **************************************************************************************************/

    @Override
    protected void updateUI(View view) {
        // Returns early on a null view, since every updater below assumes the inflated widgets
        // exist.
        if (view == null) {
            return;
        }

        updateViewModeUI(view);
        updateViewTypeUI();
        updateSortByUI();
        updateVintageUI();
        updateCategoriesUI(view);
    }

    /**************************************************************************************************
     * LISTENER/CALLBACK REQUEST METHODS
     **************************************************************************************************/

    /**
     * Collects the parameters selected by the user
     *
     * @return SearchFilterParameters
     */
    @Override
    public SearchFilterParameters getParameters() {
        // Only these two values are pulled from the adapters here; everything else in
        // mFilterParams is already current from click and range handlers. Both adapters must
        // exist, so this is valid only after onCreateView.
        setViewTypeValue();
        setSortByValue();

        // Returns the same object the fragment keeps editing, not a snapshot.
        return mFilterParams;
    }

    private void setViewTypeValue() {
        // Maps the selected label to a code by comparing it with freshly built labels; if nothing
        // matches, the previous view type stays.
        String selectedValue = viewTypeSelectionAdapter.getSelectedItem();

        if (selectedValue.equals(BrandingController.transformToHybridText(getResources().getString(R.string.all_lots)))) {
            mFilterParams.setViewType(0);
        } else if (selectedValue.equals(getResources().getString(R.string.activity_user_bids_title))) {
            mFilterParams.setViewType(1);
        } else if (selectedValue.equals(BrandingController.transformToHybridText(getResources().getString(R.string.timeline_view_watched_lots)))) {
            mFilterParams.setViewType(2);
        }
    }

    private void setSortByValue() {
        String selectedValue = sortBySelectionAdapter.getSelectedItem();
        ConfigurationManager manager = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager();
        // A missing configuration manager yields a null branded title, which is then passed to
        // transformArtistText.
        BrandedString brandedArtistString = manager != null ? manager.getTitleForArtist() : null;

        // Codes: 0 lot number, 1 artist, 2 low estimate, 3 high estimate, 4 time left, 5 vintage
        // oldest first, 6 vintage youngest first, 7 most recently listed, 8 bids low to high, 9
        // bids high to low. An unmatched label leaves the stored sort unchanged.
        if (selectedValue.equals(BrandingController.transformToHybridText(getString(R.string.searchfilters_sortby_lotnum)))) {
            mFilterParams.setSortBy(0);
        } else if (selectedValue.equals(BrandingController.transformArtistText(getString(R.string.searchfilters_sortby_artist), brandedArtistString))) {
            mFilterParams.setSortBy(1);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_lowestimate))) {
            mFilterParams.setSortBy(2);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_highestimate))) {
            mFilterParams.setSortBy(3);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_timeleft))) {
            mFilterParams.setSortBy(4);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_bids_highToLow))) {
            mFilterParams.setSortBy(9);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_bids_lowToHigh))) {
            mFilterParams.setSortBy(8);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_most_recently_listed))) {
            mFilterParams.setSortBy(7);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_vintage_youngestToOldest))) {
            mFilterParams.setSortBy(6);
        } else if (selectedValue.equals(getString(R.string.searchfilters_sortby_vintage_oldestToYoungest))) {
            mFilterParams.setSortBy(5);
        }
    }

    /**
     * Acts only when the view is one of the stored buttons; it highlights that one with the theme
     * colour, dims the other two, stores mode 0, 1 or 2 and toggles the sort and category
     * container.
     */
    protected void selectViewMode(View view) {
        int alternativeTextColour = getResources().getColor(R.color.text_alt_color);
        int themeColor = getResources().getColor(R.color.theme_color);
        if (view == viewModeList) {
            viewModeList.setSelected(true);
            viewModeList.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            viewModeGrid.setSelected(false);
            viewModeGrid.getDrawable().setColorFilter(alternativeTextColour, PorterDuff.Mode.MULTIPLY);
            viewModeLiveView.setSelected(false);
            viewModeLiveView.setBackgroundColor(alternativeTextColour);

            mFilterParams.setViewMode(0);

            setLayoutFilterVisibility(true);
        } else if (view == viewModeGrid) {
            viewModeGrid.setSelected(true);
            viewModeGrid.getDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
            viewModeList.setSelected(false);
            viewModeList.getDrawable().setColorFilter(alternativeTextColour, PorterDuff.Mode.MULTIPLY);
            viewModeLiveView.setSelected(false);
            viewModeLiveView.setBackgroundColor(alternativeTextColour);

            mFilterParams.setViewMode(1);

            setLayoutFilterVisibility(true);
        } else if (view == viewModeLiveView) {
            viewModeLiveView.setSelected(true);
            viewModeLiveView.setBackgroundColor(themeColor);
            viewModeGrid.setSelected(false);
            viewModeGrid.getDrawable().setColorFilter(alternativeTextColour, PorterDuff.Mode.MULTIPLY);
            viewModeList.setSelected(false);
            viewModeList.getDrawable().setColorFilter(alternativeTextColour, PorterDuff.Mode.MULTIPLY);

            mFilterParams.setViewMode(2);

            setLayoutFilterVisibility(false);
            if (layoutVintage != null) {
                layoutVintage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "SearchFilters";
    }

    /**
     * Applies the category rule to both the title and the row; the click listener is attached even
     * when the row is hidden.
     */
    protected void displayCategoryFilterAccordingRules(View view) {
        boolean displayCategoryFilter = DefaultBuildRules.getInstance().isCategoryFilterEnabled();
        int visibility = displayCategoryFilter ? View.VISIBLE : View.GONE;

        view.findViewById(R.id.textCategoriesTitle).setVisibility(visibility);

        View categoriesLayout = view.findViewById(R.id.categoriesLayout);
        categoriesLayout.setVisibility(visibility);
        categoriesLayout.setOnClickListener(this);

        if (displayCategoryFilter) {
            String categoryTitle = "";
            BrandedString brandedCategories = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForCategories();
            // Prefers the branded plural title, translated when a translation exists and raw
            // otherwise; without one it uses the default string. Either way the title is
            // upper-cased.
            if (brandedCategories != null && !TextUtils.isEmpty(brandedCategories.getPlural())) {
                categoryTitle = ResourceUtils.getTranslatedString(getContext(), brandedCategories.getPlural());
                categoryTitle = categoryTitle != null ? categoryTitle.toUpperCase() : brandedCategories.getPlural().toUpperCase();
            } else {
                categoryTitle = getString(R.string.searchfilters_categories).toUpperCase();
            }
            ((TextView) view.findViewById(R.id.textCategoriesTitle)).setText(categoryTitle);
        }
    }

    private void updateCategoriesUI(View view) {
        TextView textCategories = view.findViewById(R.id.lblCategories);
        TextView textSelectCategories = view.findViewById(R.id.lblSelect);
        List<CategorySummaryEntry> categories = mFilterParams.getCategories();

        // A null or empty list shows the grey placeholder and the "select" prompt.
        if (categories == null || categories.size() == 0) {
            textCategories.setText(R.string.searchfilters_categories_empty);
            textCategories.setTextColor(getResources().getColor(R.color.grey_b2));
            textSelectCategories.setVisibility(View.VISIBLE);
        } else {
            textSelectCategories.setVisibility(View.GONE);
            StringBuilder categoriesString = new StringBuilder();
            for (CategorySummaryEntry category : categories) {
                categoriesString.append(category.getName()).append(",");
            }
            // Removes the trailing comma; the list is non-empty here, so at least one exists. For
            // example, Red and White build "Red,White," and end as "Red,White".
            categoriesString.deleteCharAt(categoriesString.length() - 1);
            textCategories.setText(categoriesString.toString());
            textCategories.setTextColor(getResources().getColor(R.color.black));
        }
    }

    private void updateVintageUI() {
        // Syncs the checkbox from the stored flag before setVintageBar reads it to decide whether
        // to lock the bar.
        checkBoxNoVintage.setChecked(mFilterParams.isWinesWithNoVintage());

        setVintageBar();
    }

    private void updateViewTypeUI() {
        // Inverse of setViewTypeValue; any other code leaves the adapter's current selection.
        switch (mFilterParams.getViewType()) {
            case 0:
                viewTypeSelectionAdapter.setSelectedItem(BrandingController.transformToHybridText(getResources().getString(R.string.all_lots)));
                break;
            case 1:
                viewTypeSelectionAdapter.setSelectedItem(getResources().getString(R.string.activity_user_bids_title));
                break;
            case 2:
                viewTypeSelectionAdapter.setSelectedItem(BrandingController.transformToHybridText(getResources().getString(R.string.timeline_view_watched_lots)));
                break;
            default: //do nothing
                break;
        }
        viewTypeSelectionAdapter.notifyDataSetChanged();
    }

    private void updateViewModeUI(View view) {
        // List is checked first, then grid, and any other state falls through to live mode.
        if (mFilterParams.isViewModeList()) {
            selectViewMode(view.findViewById(R.id.btnViewModeList));
        } else if (mFilterParams.isViewModeGrid()) {
            selectViewMode(view.findViewById(R.id.btnViewModeGrid));
        } else {
            selectViewMode(view.findViewById(R.id.btnViewModeLiveView));
        }
    }

    /**
     * Index 0 and index 5 clear the stored year on that side, so they mean no bound while still
     * showing their end labels; indices 1 to 4 store the label itself. For example, thumbs 1 and 4
     * store the _1970 and _2000 strings. Any index outside 0 to 5 leaves that side unchanged.
     */
    private void getValuesFromRangeBar(int leftThumbIndex, int rightThumbIndex) {
        switch (leftThumbIndex) {
            case 0:
                minYear = getString(R.string.pre_1970);
                mFilterParams.setMinVintageYear(null);
                break;
            case 1:
                minYear = getString(R.string._1970);
                mFilterParams.setMinVintageYear(minYear);
                break;
            case 2:
                minYear = getString(R.string._1980);
                mFilterParams.setMinVintageYear(minYear);
                break;
            case 3:
                minYear = getString(R.string._1990);
                mFilterParams.setMinVintageYear(minYear);
                break;
            case 4:
                minYear = getString(R.string._2000);
                mFilterParams.setMinVintageYear(minYear);
                break;
            case 5:
                mFilterParams.setMinVintageYear(null);
                minYear = getString(R.string.present);
                break;
        }

        switch (rightThumbIndex) {
            case 0:
                maxYear = getString(R.string.pre_1970);
                mFilterParams.setMaxVintageYear(null);
                break;
            case 1:
                maxYear = getString(R.string._1970);
                mFilterParams.setMaxVintageYear(maxYear);
                break;
            case 2:
                maxYear = getString(R.string._1980);
                mFilterParams.setMaxVintageYear(maxYear);
                break;
            case 3:
                maxYear = getString(R.string._1990);
                mFilterParams.setMaxVintageYear(maxYear);
                break;
            case 4:
                maxYear = getString(R.string._2000);
                mFilterParams.setMaxVintageYear(maxYear);
                break;
            case 5:
                maxYear = getString(R.string.present);
                mFilterParams.setMaxVintageYear(null);
                break;
        }
    }

    /**
     * Inverse of setSortByValue; a code with no branch leaves the adapter's selection as it was,
     * and the adapter is refreshed in every case.
     */
    protected void updateSortByUI() {
        int sortBy = mFilterParams.getSortBy();

        if (sortBy == 0) {
            sortBySelectionAdapter.setSelectedItem(BrandingController.transformToHybridText(getString(R.string.searchfilters_sortby_lotnum)));
        } else if (sortBy == 1) {
            String artistText = getString(R.string.searchfilters_sortby_artist);
            BrandedString brandedArtistString = BaseApplication.getAppInstance().getBrandingController().getConfigurationManager().getTitleForArtist();
            // Falls back to the plain artist label when no branded title is configured.
            artistText = brandedArtistString != null ? BrandingController.transformArtistText(artistText, brandedArtistString) : artistText;
            sortBySelectionAdapter.setSelectedItem(artistText);
        } else if (sortBy == 2) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_lowestimate));
        } else if (sortBy == 3) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_highestimate));
        } else if (sortBy == 4) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_timeleft));
        }  else if (sortBy == 7) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_most_recently_listed));
        } else if (sortBy == 9) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_bids_highToLow));
        } else if (sortBy == 8) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_bids_lowToHigh));
        } else if (sortBy == 5){
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_vintage_oldestToYoungest));
        }else if (sortBy == 6) {
            sortBySelectionAdapter.setSelectedItem(getString(R.string.searchfilters_sortby_vintage_youngestToOldest));
        }
        sortBySelectionAdapter.notifyDataSetChanged();
    }

    /**
     * Inverse of the tick mapping, done by comparing exact literal text; any other value maps to
     * index 0. Callers pass non-null labels, because missing years default to the end labels.
     */
    private int setVintageBarYearIfExists(String year) {
        switch (year) {
            case "Pre 1970":
                return 0;
            case "1970":
                return 1;
            case "1980":
                return 2;
            case "1990":
                return 3;
            case "2000":
                return 4;
            case "Present":
                return 5;
            default:
                return 0;
        }
    }

    protected void setVintageBar() {
        // Six ticks give indices 0 to 5, matching both year mappings.
        rangeBar.setTickCount(6);

        if (checkBoxNoVintage.isChecked()) {
            // Locking pins the thumbs to the full range and greys the bar; unlocking re-enables it
            // but does not restore the earlier thumb positions.
            rangeBar.setThumbIndices(0, 5);
            rangeBar.setEnabled(false);
            rangeBar.setConnectingLineColor(getResources().getColor(R.color.grey_99));
            rangeBar.setThumbColorNormal(getResources().getColor(R.color.grey_99));
        } else {
            rangeBar.setEnabled(true);
            rangeBar.setConnectingLineColor(getResources().getColor(R.color.black));
            rangeBar.setThumbColorNormal(getResources().getColor(R.color.black));
        }
    }

    private void setupSortByRecyclerView(ArrayList<String> arrayListSorting) {
        // Adapter order follows the list built in setupUI, which differs per tenant and auction
        // type.
        sortBySelectionAdapter = new SelectionAdapter(arrayListSorting, getContext());
        sortByRecyclerView.setAdapter(sortBySelectionAdapter);
        sortByRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Live mode is offered only for a started, extend-by-auction timed sale where both tenant
     * features are on. If any condition fails, the button and divider keep their layout
     * visibility. This must run after setupUI so that the views from setupViewMode are found; the
     * premium layout, which hides the view-mode row, has none.
     */
    private void setUpLiveMode() {
        if (mFilterParams != null && viewModeLiveView != null &&
                mFilterParams.isTimedAuction() &&
                mFilterParams.isExtendByAuction() &&
                mFilterParams.isAuctionStarted() &&
                TenantBuildRules.getInstance().isFeatureWebSocketListenAuctionLotsMap() &&
                TenantBuildRules.getInstance().isCoreLotListLiveModeView()) {

            long millis = mFilterParams.getAuctionTimeLeftInMillis();
            // toMinutes truncates, so 30 minutes 59 seconds counts as 30 and shows the button,
            // while 31 minutes hides it; a negative time left also shows it.
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

            if (minutes <= TIME_PERIOD_FOR_LIVE_MODE) {
                dividerViewLiveMode.setVisibility(View.VISIBLE);
                viewModeLiveView.setVisibility(View.VISIBLE);
            } else {
                dividerViewLiveMode.setVisibility(View.GONE);
                viewModeLiveView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing under the premium layout, where the container was never looked up.
     */
    private void setLayoutFilterVisibility(boolean isactive) {
        if (layoutSortByCategories != null) {
            layoutSortByCategories.setVisibility(isactive ? View.VISIBLE : View.GONE);
        }
    }
}
