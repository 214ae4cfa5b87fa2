/*
 * Resolves a bound layout to its binding class, a root view tag to its layout id, and a BR id to
 * its property name. getLayoutId turns a tag such as "layout/activity_lots_0" into
 * R.layout.activity_lots, and getDataBinder passes that id and the view to the matching binding's
 * bind method. Unknown ids and tags give null or 0 instead of failing, so callers must check the
 * result.
 */
package android.databinding;

import android.view.View;

import com.fentazo.auctions.BR;
import com.fentazo.auctions.R;
import com.fentazo.auctions.databinding.ActivityBrandingBinding;
import com.fentazo.auctions.databinding.ActivityLotsBinding;
import com.fentazo.auctions.databinding.FragmentFiltersBinding;
import com.fentazo.auctions.databinding.FragmentUserAuctionBidsBinding;
import com.fentazo.auctions.databinding.RowLotItemLiveViewBinding;
import com.fentazo.auctions.databinding.ViewFilterViewmodeBinding;

/**
 * Maps the app's bound layouts to their binding classes, as the data binding compiler would.
 */
public class DataBinderMapper {
    final static int TARGET_MIN_SDK = 21;

    public DataBinderMapper() {
    }

    /**
     * Each case hands the view and component to that binding's static bind. A layout id not listed
     * here, including any unbound layout, falls through to null.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
            case R.layout.activity_branding:
                return ActivityBrandingBinding.bind(view, bindingComponent);
            case R.layout.activity_lots:
                return ActivityLotsBinding.bind(view, bindingComponent);
            case R.layout.fragment_filters:
                return FragmentFiltersBinding.bind(view, bindingComponent);
            case R.layout.fragment_user_auction_bids:
                return FragmentUserAuctionBidsBinding.bind(view, bindingComponent);
            case R.layout.row_lot_item_live_view:
                return RowLotItemLiveViewBinding.bind(view, bindingComponent);
            case R.layout.view_filter_viewmode:
                return ViewFilterViewmodeBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Only for layouts with a merge root; the app has none.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // Always returns null, so a caller that passes the views of a merge-rooted layout gets no
        // binding.
        return null;
    }

    /**
     * Tags carry the "layout/" prefix and the "_0" suffix. Only an exact match to one of the six
     * listed tags yields a layout id.
     */
    int getLayoutId(String tag) {
        // A view with no tag gets 0, the same result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        switch (tag) {
            case "layout/activity_branding_0":
                return R.layout.activity_branding;
            case "layout/activity_lots_0":
                return R.layout.activity_lots;
            case "layout/fragment_filters_0":
                return R.layout.fragment_filters;
            case "layout/fragment_user_auction_bids_0":
                return R.layout.fragment_user_auction_bids;
            case "layout/row_lot_item_live_view_0":
                return R.layout.row_lot_item_live_view;
            case "layout/view_filter_viewmode_0":
                return R.layout.view_filter_viewmode;
        }
        return 0;
    }

    String convertBrIdToString(int id) {
        // The bounds check keeps negative or too-large ids from throwing. In-range ids that no
        // property uses still come back null from the array.
        if (id < 0 || id >= InnerBrLookup.sKeys.length) {
            return null;
        }
        return InnerBrLookup.sKeys[id];
    }

    /**
     * As a nested class, it is initialised on first access, so the array is filled the first time
     * convertBrIdToString reads it.
     */
    private static class InnerBrLookup {
        // Indexed by BR id; ids the app does not use stay null.
        static String[] sKeys = new String[16];

        static {
            // Each slot's index is the BR constant, so sixteen slots reach the highest id,
            // progressVisible at 15.
            sKeys[BR._all] = "_all";
            sKeys[BR.brandingViewModel] = "brandingViewModel";
            sKeys[BR.buttonVisible] = "buttonVisible";
            sKeys[BR.colorManager] = "colorManager";
            sKeys[BR.iconManager] = "iconManager";
            sKeys[BR.info] = "info";
            sKeys[BR.progressVisible] = "progressVisible";
        }
    }
}
