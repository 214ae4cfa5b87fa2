/*
 * Shows a paged list or grid of auction lots fetched from a URL and keeps the rows current with
 * real-time timed-auction socket events. loadPage starts a request through the lot controller only
 * when none is pending, and records the pending URL in requestUrl. The answer arrives on the main
 * thread as a LotQueryResponseEvent, which appends the lots to the pagination helper and stores
 * the next page URL. When the list settles after scrolling, the visible window is worked out and
 * its lots are registered with a bound TimedAuctionService. Bid, outbid, lot-end and end-time
 * events then patch the matching rows in place. Live mode keeps only active lots and switches to a
 * bidding-room empty view when none remain.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.adapter.GlobalSearchTabsAdapter;
import com.fentazo.auctions.adapter.lots.LotListAdapterFactory;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapter;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapterHeadersImpl;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTAuctionParticularLotExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTRegisterAuctionLotsMap;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.ui.AuctionLotsActivity;
import com.fentazo.auctions.ui.CatalogResultsActivity;
import com.fentazo.auctions.ui.WatchedLotsActivity;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.ui.widget.fastscroller.VerticalFastScroller;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationHelper;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.AuctionMessagesUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import static com.fentazo.auctions.util.LogUtil.LOGD;
import static com.fentazo.auctions.util.LogUtil.LOGE;

/**
 * Fragment that owns the lot query state: pending request, next page URL, loaded lots and socket
 * registration. It forwards row actions to the host activity through the nested callback
 * interfaces, and only when the host implements them.
 */
public class LotQueryFragment extends BaseFragment
        implements View.OnClickListener, AbsListView.OnScrollListener,
        LotListRecyclerAdapter.PlaceBidItemListener,
        LotListRecyclerAdapter.WatchLotItemListener,
        LotListRecyclerAdapter.QuickBidItemListener {

    /**
     * Also used as the prefix of every argument key below, so keys stay unique to this fragment.
     */
    public static final String TAG  = "LotQueryFragment";
    public static final String ARG_MODE = TAG + ".mode";
    /**
     * Read in onCreate. When the category is non-empty, the response header shows the result count
     * for that category.
     */
    public static final String ARG_CATEGORY = TAG + ".category";
    public static final String ARG_ALL_LOST = TAG + ".allLost";
    public static final String ARG_BASE_URL = TAG + ".baseUrl";
    public static final String ARG_SEARCH_TERM = TAG + ".searchTerm";
    /**
     * Milliseconds of the alpha fade applied to the grid in the response handler.
     */
    private static final int FADE_DURATION = 400;

    /**
     * Mode values fed to initGridView, which maps each one to an adapter layout.
     * MODE_AUCTION_LOT_LIVE_MODE is the only mode that isLiveModeEnabled treats as live.
     */
    public static final int MODE_AUCTION_LOTS = 0;
    public static final int MODE_AUCTION_RESULTS = 1;
    public static final int MODE_AUCTION_SEARCH_LOTS = 2;
    public static final int MODE_AUCTION_SEARCH_PAST_LOTS = 3;
    public static final int MODE_AUCTION_LOT_IMAGE_GRID = 4;
    public static final int MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID = 5;
    public static final int MODE_AUCTION_LOT_LIVE_MODE = 6;
    public static final int MODE_AUCTION_PAST_LOTS = 11;

    public static final int MODE_AUCTION_RESULTS_PAST = 8;

    /**
     * Set by showEmptyViewForLiveMode when a live query yields no active lots. initGridView gives
     * it precedence over every other adapter choice.
     */
    public static final int MODE_BIDDING_ROOM = 10;

    /**
     * Both header modes map to the adapter layout with simple auction headers.
     */
    public static final int MODE_AUCTION_LOTS_WITH_HEADER = 100;
    public static final int MODE_AUCTION_RESULTS_WITH_HEADER = 200;

    /**
     * Milliseconds that scrollRecyclerViewIfNeeded waits before nudging the pager's current list.
     */
    private int DELAY_INTERVAL = 500;
    /**
     * -1 means unset. onCreate fills it from saved state first and then from the arguments;
     * onActivityCreated may overwrite it again.
     */
    private int mode = -1;

    /**
     * Chooses both the header text format and the empty-view message in the response handler.
     */
    private boolean isFiltered = false;
    private boolean isSavedSearch = false;
    /**
     * True when there is no saved search entry or the entry has no notification period. When true,
     * the notification hint view is hidden.
     */
    private boolean isNotificationNever;
    private boolean isAllLost = false;
    /**
     * Set when jumpToLot is called while the fragment is not resumed; onResume then runs the jump
     * request and clears it.
     */
    private boolean isNeededToScrollToActiveOnResume = false;
    /**
     * Lots received so far, in arrival order. In live mode it holds only active lots. updateItem
     * keeps it aligned with the adapter by position.
     */
    private List<AuctionLotSummaryEntry> lotItems;
    /**
     * Lots with a non-empty id inside the last computed visible window, or every such row in live
     * mode. Rebuilt on each getVisibleLotIds call.
     */
    private ArrayList<AuctionLotSummaryEntry> visibleLotIdList;
    private List<AuctionSummaryEntry> auctionSummaryEntryList;
    private RTAuctionEnd mRtAuctionEnd;
    /**
     * One entry per visible timed auction, holding the visible lot ids to register on the socket.
     * Rebuilt by getVisibleLotIds and resent on resume and in onDestroy.
     */
    private List<RTRegisterAuctionLotsMap> rtRegisterAuctionLotsMaps;
    private ViewGroup headerContainer;
    private RecyclerView gridView;
    private ProgressBar progressBar;
    private TextView header;
    private Button savedSearchActionButton;
    private View savedSearchStatusView;
    private View savedSearchHintView;
    private EmptyResultsInfo emptyResultsInfo;

    /**
     * URL of the one-lot probe built by jumpToLot. Its response is handled apart from normal
     * pages.
     */
    private String jumpToLotRequestUrl;
    // Data offset of a jumped-to lot not loaded yet, scrolled to once its page is in; -1 for none.
    private int jumpToLotOffset = -1;
    /**
     * URL of the pending page request. While it is non-null, loadPage does nothing. It is cleared
     * when the matching response or error arrives, and by refresh and the outbid reload.
     */
    private String requestUrl;
    /**
     * Next page URL from the last response. It starts equal to baseUrl, so the first load fetches
     * the base page.
     */
    private String nextUrl;
    private String baseUrl;
    private String category;
    private String searchTerms;
    private AuctionSummaryEntry auction;
    private boolean useSession;
    private boolean isResumed;
    /**
     * Set when a row in the visible window has no id yet. The next response recomputes or nudges
     * the registration and clears it.
     */
    private boolean wantsToGetVisibleLotIdFromApi;

    /**
     * Null after a successful page. It holds the load error, or a ClientEmptyResultsException when
     * a query returned nothing, and drives hasMoreData.
     */
    private Exception lastError;

    private LotListRecyclerAdapter lotListRecyclerAdapter;

    private Callbacks callbacks;
    private PlaceBidCallbacks placebidCallbacks;
    private WatchLotItemCallback watchLotItemCallback;
    private QuickBidItemCallback quickBidItemCallBack;
    private EmptyViewCallback emptyViewCallback;
    private SavedSearchesCallback savedSearchesCallback;
    private SavedSearchEntry savedSearchEntry;
    private SmartPaginationHelper smartPaginationHelper;
    private TimedAuctionService timedAuctionService;
    /**
     * Window bounds as adapter data indexes, computed in getVisibleLotIds. The last bound is
     * exclusive.
     */
    private int firstVisibleItemPosition;
    private int lastVisibleItemPosition;
    private int totalVisibleItemCount;
    /**
     * Total result count reported by the latest response of any kind. loadNextPage uses it to
     * clamp the offset.
     */
    private int totalNumberOfItems;
    /**
     * Page size last passed to loadNextPage; the outbid reload reuses it. It is zero until
     * pagination first asks for a page.
     */
    private int itemsPerPage;
    /**
     * Set from the bindService result and again on connect. Unbinding is skipped when it is false.
     */
    private boolean isBound;

    public interface WatchLotItemCallback {
        void onWatchLotItemClick(int position, AuctionLotSummaryEntry lot);
    }

    public interface PlaceBidCallbacks {
        void onPlaceBidItemClick(int originalPosition, AuctionLotSummaryEntry lotSummary);
    }

    /**
     * The value string is passed through from the adapter to the host unchanged.
     */
    public interface QuickBidItemCallback {
        void onQuickBidItemClick(int newPosition, String value, AuctionLotSummaryEntry auctionLotSummaryEntry);
    }

    /**
     * Called from the item click listener set in initGridView, with the row position and its lot.
     */
    public interface Callbacks {
        void onLotItemClick(int originalPosition, AuctionLotSummaryEntry lot);
    }

    public interface EmptyViewCallback {
        void onBrowseLotsClicked();
    }

    public interface SavedSearchesCallback {
        void onShowSavedSearchesClicked();
        void onSearchTermSaved();
    }

    /**
     * Each shorter overload delegates to the four-argument version, with a null search term and
     * allLost false where omitted.
     */
    public static LotQueryFragment createInstance(String baseUrl, int mode) {
        return createInstance(baseUrl, mode, null, false);
    }
    public static LotQueryFragment createInstance(String baseUrl, int mode, String searchTerm) {
        return createInstance(baseUrl, mode, searchTerm, false);
    }

    public static LotQueryFragment createInstance(String baseUrl, int mode, boolean allLost) {
         return createInstance(baseUrl, mode, null, allLost);
    }

    /**
     * Only the base URL, mode, search term and allLost flag go into the arguments bundle.
     */
    public static LotQueryFragment createInstance(String baseUrl, int mode, String searchTerm, boolean allLost) {
        LotQueryFragment f = new LotQueryFragment();
        Bundle b = new Bundle();
        b.putString(ARG_BASE_URL, baseUrl);
        b.putInt(ARG_MODE, mode);
        b.putString(ARG_SEARCH_TERM, searchTerm);
        b.putBoolean(ARG_ALL_LOST, allLost);
        f.setArguments(b);
        return f;
    }

    /**
     * A mode saved in onSaveInstanceState takes precedence over the argument mode. That way a mode
     * changed later with setMode survives recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(ARG_MODE, -1);
        }

        if (args != null) {
            if (mode == -1) {
                mode = args.getInt(ARG_MODE, MODE_AUCTION_LOTS);
            }
            // nextUrl starts at baseUrl, so the first hasMoreData check in onResume loads the base
            // page.
            baseUrl = nextUrl = args.getString(ARG_BASE_URL);
            category = args.getString(ARG_CATEGORY);
            isAllLost = args.getBoolean(ARG_ALL_LOST, false);
            searchTerms = args.getString(ARG_SEARCH_TERM, null);
        }

        // Whether the user is registered is read once here. Every later loadPage passes this value
        // on as the session flag.
        useSession = AuthController.getInstance().isRegistered();
        // The lists are allocated here rather than in onCreateView, so their contents outlive a
        // view rebuild.
        lotItems = new ArrayList<>();
        visibleLotIdList = new ArrayList<>();
        auctionSummaryEntryList = new ArrayList<>();
        rtRegisterAuctionLotsMaps = new ArrayList<>();
    }

    /**
     * Binds the layout views. The save-search button is shown only for tenants with saved searches
     * and only in MODE_AUCTION_SEARCH_LOTS. An entry set with setSavedSearchEntry counts toward
     * isNotificationNever only if it was set before this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lot_list, container, false);
        gridView = v.findViewById(R.id.list);

        progressBar = v.findViewById(R.id.progressBar);
        header = v.findViewById(R.id.lots_header);
        headerContainer = v.findViewById(R.id.headerContainer);
        savedSearchStatusView = v.findViewById(R.id.lblSavedSearchSavedStatus);
        savedSearchActionButton = v.findViewById(R.id.btnSavedSearchesAction);
        savedSearchHintView = v.findViewById(R.id.headerNotificationHint);
        savedSearchActionButton.setOnClickListener(this);

        if (TenantBuildRules.getInstance().isSavedSearchesEnabled()
                && mode == MODE_AUCTION_SEARCH_LOTS) {
            savedSearchActionButton.setVisibility(View.VISIBLE);
            isNotificationNever = savedSearchEntry == null || savedSearchEntry.getPeriod() == null;
        }
        return v;
    }

    /**
     * Called after every lot response. bindService with BIND_AUTO_CREATE starts the service if
     * needed, and the connection below receives the binder.
     */
    private void doBindService() {
        isBound = requireActivity().bindService(new Intent(getContext(), TimedAuctionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        if (isBound) {
            // Detach our existing connection.
            requireActivity().unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * Before unbinding, the last registration maps are sent once more if any exist.
     * visibleLotIdList is cleared, but the maps sent are those built by the last getVisibleLotIds.
     * With no user profile the user id stays an empty string.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The last registration is sent when there is one; the service is unbound in any case.
        if (timedAuctionService != null) {
            if (rtRegisterAuctionLotsMaps != null && !rtRegisterAuctionLotsMaps.isEmpty()) {
                visibleLotIdList.clear();
                String userId = "";
                if (getUserController().getUserProfile() != null){
                    userId = getUserController().getUserProfile().getId();
                }
                timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps, userId);
            }
        }
        doUnbindService();

    }

    /**
     * Each callback field is set only when the activity implements that interface. The rest stay
     * null, and the forwarding methods then do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Callbacks) {
            callbacks = (Callbacks) activity;
        }
        if (activity instanceof LotQueryFragment.PlaceBidCallbacks) {
            placebidCallbacks = (LotQueryFragment.PlaceBidCallbacks) activity;
        }
        if (activity instanceof LotQueryFragment.WatchLotItemCallback) {
            watchLotItemCallback = (LotQueryFragment.WatchLotItemCallback)activity;
        }
        if (activity instanceof LotQueryFragment.EmptyViewCallback) {
            emptyViewCallback = (LotQueryFragment.EmptyViewCallback)activity;
        }
        if (activity instanceof LotQueryFragment.SavedSearchesCallback) {
            savedSearchesCallback = (LotQueryFragment.SavedSearchesCallback)activity;
        }
        if (activity instanceof LotQueryFragment.QuickBidItemCallback) {
            quickBidItemCallBack = (LotQueryFragment.QuickBidItemCallback)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    /**
     * Inside AuctionLotsActivity the activity's mode overrides both the arguments and the saved
     * state. initGridView must run after that, because it picks the adapter from the mode. An
     * error kept from before a view rebuild is shown again on the new adapter.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof AuctionLotsActivity) {
            mode = ((AuctionLotsActivity) getActivity()).getMode();
        }
        initGridView();

        if (lastError != null) {
            lotListRecyclerAdapter.showError(headerContainer, mode, emptyResultsInfo, baseUrl, this, lastError);
        }
    }

    /**
     * Registers on two buses: the default EventBus carries query, watch, save-search and profile
     * events, and the application's timed socket bus carries bid and end events. onStop
     * unregisters both, so handlers run only while started.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        BaseApplication baseApplication = BaseApplication.get(getActivity());
        baseApplication.getTimedAuctionSocketEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        BaseApplication baseApplication = BaseApplication.get(getActivity());
        baseApplication.getTimedAuctionSocketEventBus().unregister(this);
    }

    /**
     * Live mode always reloads from the base URL and closes any open bid confirmation. Otherwise
     * it loads the next page if there is one, runs a deferred jump, and replays cached socket
     * events. It then refreshes the adapter and triggers a registration update.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isLiveModeEnabled()) {
            refresh();
            lotListRecyclerAdapter.dismissBidConfirmationDialog();
        } else {
            // On the first resume lastError is null, so this loads nextUrl, which is still
            // baseUrl.
            if(hasMoreData()) {
                loadPage(nextUrl);
            }
            isResumed = true;
            if (isNeededToScrollToActiveOnResume) {
                callJumpToLotRequest();
            }
            handleTimedResponseCache();
            smartPaginationHelper.getAdapter().notifyDataSetChanged();
            smartPaginationHelper.setAdapter(lotListRecyclerAdapter);
            scrollRecyclerViewIfNeeded();
        }
    }

    /**
     * In CatalogResultsActivity or WatchedLotsActivity, this posts a one-pixel smoothScrollBy on
     * the list of the pager's current page after DELAY_INTERVAL. The scroll listener from
     * initGridView then sees that list go idle and calls getVisibleLotIds. In other hosts the
     * current registration maps are resent directly.
     */
    private void scrollRecyclerViewIfNeeded() {
        if(getActivity() instanceof CatalogResultsActivity || getActivity() instanceof WatchedLotsActivity) {

            new Handler().postDelayed(() -> {
            RecyclerView recyclerView;

            if(getActivity() instanceof CatalogResultsActivity){

                CatalogResultsActivity catalogResultsActivity = (CatalogResultsActivity) getActivity();
                GlobalSearchTabsAdapter globalSearchTabsAdapter = catalogResultsActivity.getGlobalSearchTabsAdapter();
                ViewPager viewPager = catalogResultsActivity.getViewPager();

                // Every link from adapter to page view is checked before requireNonNull, so a page
                // whose view is not created yet is skipped.
                if (globalSearchTabsAdapter != null && viewPager != null && globalSearchTabsAdapter.getItem(viewPager.getCurrentItem()) != null
                        && globalSearchTabsAdapter.getItem(viewPager.getCurrentItem()).getView() != null) {

                    recyclerView = Objects.requireNonNull(globalSearchTabsAdapter.getItem(viewPager.getCurrentItem()).getView())
                            .findViewById(R.id.list);

                            recyclerView.smoothScrollBy(0,1);

                }

            } else if(getActivity() instanceof WatchedLotsActivity) {

                WatchedLotsActivity watchedLotsActivity = (WatchedLotsActivity) getActivity();

                WatchedLotsActivity.WatchedLotsPagerAdapter watchedLotsPagerAdapter = watchedLotsActivity.getAdapter();

                if(watchedLotsPagerAdapter != null && watchedLotsPagerAdapter.getCurrentFragment() != null && watchedLotsPagerAdapter.getCurrentFragment().getView() != null) {
                    recyclerView = Objects.requireNonNull(watchedLotsPagerAdapter.getCurrentFragment().getView())
                            .findViewById(R.id.list);

                    recyclerView.smoothScrollBy(0,1);
                }
            }
        },DELAY_INTERVAL);

        } else {
            // Resending does not recompute the window; it sends the maps from the last
            // getVisibleLotIds call.
            if (timedAuctionService != null) {
                if (rtRegisterAuctionLotsMaps != null && !rtRegisterAuctionLotsMaps.isEmpty()) {
                    String userId = "";
                    if (getUserController().getUserProfile() != null){
                        userId = getUserController().getUserProfile().getId();
                    }
                    timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps, userId);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Callbacks
     */

    @Override
    public void onPlaceBidItemClick(int position, AuctionLotSummaryEntry lotSummary) {
        // Forwarded only when the host implements PlaceBidCallbacks; otherwise the click is
        // dropped.
        if (placebidCallbacks != null) {
            placebidCallbacks.onPlaceBidItemClick(position, lotSummary);
        }
    }

    @Override
    public void onWatchLotItemClick(int position, AuctionLotSummaryEntry lot) {
        if (watchLotItemCallback != null) {
            watchLotItemCallback.onWatchLotItemClick(position, lot);
        }
    }

    /**
     * For the save-search button: if the search is already saved, the saved-searches list opens.
     * Otherwise it saves the current entry, or a new one for the current terms. The outcome
     * arrives as a save-search event. For the empty view: the host callback runs if present.
     * Otherwise the activity finishes for the watched-lots empty message, and any other empty view
     * refreshes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSavedSearchesAction:
                if (savedSearchesCallback != null) {
                    if (isSavedSearch) {
                        savedSearchesCallback.onShowSavedSearchesClicked();
                    } else {
                        if (savedSearchEntry == null) {
                            savedSearchEntry = new SavedSearchEntry(null,
                                    searchTerms);
                            savedSearchEntry.setPeriod("P7D"); // notify about the current search weekly.
                        }
                        BaseApplication.getAppInstance().getSearchController()
                                .saveSearch(savedSearchEntry);
                    }
                }
                break;
            case R.id.emptyViewLayout:
                if (emptyViewCallback != null) {
                    emptyViewCallback.onBrowseLotsClicked();
                } else if (emptyResultsInfo != null &&
                        emptyResultsInfo.getMessageTextResId() == R.string.empty_zero_watched_lots) {
                    getActivity().finish();
                } else {
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    /**
     * Preloads when the last visible index plus 3 passes the total. Example: first 10 and visible
     * 8 give lastItem 18, and 18 + 3 = 21 > 20 items, so the next page loads.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItem = firstVisibleItem + visibleItemCount;
        if (visibleItemCount > 0) {
            if (lastItem + 3 > totalItemCount) { // preload when within 3 items of the end
                if (hasMoreData()) {
                    loadPage(nextUrl);
                }
            }
        }
    }

    /**
     * The mode is saved so onCreate can restore it ahead of the argument value.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_MODE, mode);
    }

    public boolean isFiltered() {
        return isFiltered;
    }

    /**
     *  EventBus Commands
     */

    public final void onEventMainThread(LotQueryResponseEvent response) {
        String reqUrl = response.getRequestUrl();

        LOGD(TAG, "onResponse reqUrl=%s", reqUrl);

        QueryInfo info = response.getQueryInfo();
        // Updated from every response, including the one-lot jump probe, before the URL is
        // checked.
        totalNumberOfItems = info.getTotalResultCount();
        int offset = info.getPageStartOffset();

        // Only the response to the pending request clears the error and drives the empty view and
        // header.
        if (reqUrl.equals(requestUrl)) {
            lastError = null;
            appendItemsAndSetNextUrl(response);
            // Checked after the append, so the fade runs only when the adapter is still empty
            // afterwards.
            if(smartPaginationHelper.getAdapter().getItemCount() == 0) {
                // fade in new data
                gridView.setAlpha(0f);
                gridView.animate().setDuration(FADE_DURATION).alpha(1f).start();
            }
            if(getActivity() instanceof AuctionLotsActivity) {
                AuctionLotsActivity activity = (AuctionLotsActivity) getActivity();
                if(activity != null) {
                    activity.updateMenuItems();
                }
            }

            QueryInfo queryInfo = response.getQueryInfo();
            // lotItems is checked after the append. The empty message depends on the URL:
            // watched-lot filter, bid-status filter, or a text search with terms. In other cases
            // the info set earlier through setEmptyResultsInfo or a previous response is reused.
            if (this.lotItems.isEmpty()) {
                // no results: show the empty view
                lastError = new ClientEmptyResultsException();

                if (isFiltered) {
                    // When both parameters are present, the bid-status message wins because it is
                    // assigned second.
                    if (reqUrl.contains("is_watched_lot=always")) {
                        int messageImageResId;
                        if (DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()){
                            messageImageResId = R.drawable.ico_nodata_star_grey;
                        } else {
                            messageImageResId = R.drawable.ico_nodata_star;
                        }
                        emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_watched_lots,
                                R.string.empty_zero_watched_lots_more, messageImageResId);
                    }
                    if (reqUrl.contains("bid_status=all")) {
                        int messageImageResId;
                        if (DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                            messageImageResId = R.drawable.ico_nodata_bids_grey;
                        } else {
                            messageImageResId = R.drawable.ico_nodata_bids;
                        }
                        emptyResultsInfo = new EmptyResultsInfo(R.string.empty_no_placed_bids,
                                R.string.empty_no_placed_bids_more, messageImageResId);
                    }
                } else if (reqUrl.contains("q=") && !TextUtils.isEmpty(searchTerms)) {
                    int messageImageResId;
                    if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()) {
                        messageImageResId = R.drawable.ico_nodata_search_grey;
                    } else {
                        messageImageResId = R.drawable.ico_nodata_search;
                    }
                    emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_search_results,
                            R.string.empty_zero_search_results_more, messageImageResId);
                    header.setText(String.format(
                            getResources().getString(R.string.header_lots_search),
                            queryInfo.getTotalResultCount(), searchTerms));
                }

                lotListRecyclerAdapter.showError(headerContainer, mode, emptyResultsInfo, baseUrl, this, lastError);
            } else {
                // The first lot's auction becomes the fragment's auction. handleTimedResponseCache
                // and the auction-end handler use it to match events.
                auction = lotItems.get(0).getAuction();
                if (getActivity() instanceof AuctionLotsActivity) {
                    AuctionLotsActivity lotsActivity = (AuctionLotsActivity) getActivity();
                    ConstraintLayout constraintLayout = lotsActivity.getConstraintSocketConnectionError();
                    // In live mode the connection banner is shown exactly when the timed socket is
                    // unavailable.
                    if (constraintLayout != null && isLiveModeEnabled()) {
                        boolean isTimedSocketAvailable = BaseApplication.getAppInstance().isTimedSocketAvailable();
                        constraintLayout.setVisibility(!isTimedSocketAvailable ? View.VISIBLE : View.GONE);
                    }
                }
            }

            // Guards the resource lookups below, which need the fragment attached.
            if (isAdded()) {
                // For search modes or a set category, the header text is chosen by priority:
                // filtered, then category, then search terms. Other modes show a filter count only
                // when filtered, and hide the header otherwise.
                if (mode == MODE_AUCTION_SEARCH_LOTS || mode == MODE_AUCTION_SEARCH_PAST_LOTS ||
                        MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID == mode || (category != null && !category.isEmpty())) {
                    if (isFiltered) {
                        header.setText(String.format(
                                getResources().getString(R.string.header_lots_search_filter),
                                queryInfo.getTotalResultCount(), searchTerms));
                    } else if (category != null && !category.isEmpty()) {
                        header.setText(String.format(
                                getResources().getString(R.string.header_lots_search_category),
                                queryInfo.getTotalResultCount(), category));
                    } else {
                        header.setText(String.format(
                                getResources().getString(R.string.header_lots_search),
                                queryInfo.getTotalResultCount(), searchTerms));
                    }
                    headerContainer.setVisibility(View.VISIBLE);
                } else if (isFiltered) {
                    headerContainer.setVisibility(View.VISIBLE);
                    header.setText(String.format(
                            getResources().getString(R.string.header_lots_filter),
                            queryInfo.getTotalResultCount()));
                } else {
                    headerContainer.setVisibility(View.GONE);
                }

                // The saved-search controls change only when an entry exists: button label, saved
                // status, and the hint unless notifications are off.
                if (savedSearchEntry != null) {
                    savedSearchActionButton.setText(getString(isSavedSearch ?
                            R.string.view_searches : R.string.save_search));
                    savedSearchStatusView.setVisibility(isSavedSearch ? View.VISIBLE : View.GONE);
                    savedSearchHintView.setVisibility(isNotificationNever ? View.GONE : View.VISIBLE);
                }
            }
        } else if (reqUrl.equals(jumpToLotRequestUrl)) {

            int toShowResults = response.getQueryInfo().getTotalResultCount();

            if (toShowResults > 0) {
                hideKeyboard();
                // If the lot lies beyond the loaded rows, a larger page is requested to cover the
                // gap. Example: offset 45 with 20 loaded gives n=26 in place of n=20. This only
                // changes nextUrl when it contains the literal n=20.
                if (offset > lotItems.size()) {
                    String newVal = String.format(Locale.US, "n=%d", (offset - lotItems.size() + 1));
                    loadPage(nextUrl.replace("n=20", newVal));
                }

                // If the offset is not loaded yet, smoothScrollToActiveLot stores it, and
                // appendItemsAndSetNextUrl scrolls there again when more rows arrive.
                smoothScrollToActiveLot(offset);
            }
        } else if (baseUrl != null && baseUrl.equals(reqUrl)) {
            appendItemsAndSetNextUrl(response);
        }

        doBindService();

        // With a header adapter the list is nudged so its scroll listener recomputes the window.
        // Otherwise the window is recomputed directly.
        if (wantsToGetVisibleLotIdFromApi) {
            wantsToGetVisibleLotIdFromApi = false;
            if(smartPaginationHelper.getAdapter() instanceof LotListRecyclerAdapterHeadersImpl){
                scrollRecyclerViewIfNeeded();
            } else {
                getVisibleLotIds();
            }
        } else if(getActivity() instanceof CatalogResultsActivity) {
            scrollRecyclerViewIfNeeded();
        }
    }


    /**
     * In live mode only active lots go into lotItems. The helper then gets the whole accumulated
     * list with a total equal to its size. If nothing is active, the fragment switches to the
     * bidding-room empty view. Other modes append every lot and take the total from the server.
     * The response lots are cast to a List.
     */
    private void appendItemsAndSetNextUrl(LotQueryResponseEvent response) {
        QueryInfo info = response.getQueryInfo();
        Collection<AuctionLotSummaryEntry> lots = response.getLots();

        if(isLiveModeEnabled()) {
            if(lots != null && lots.size() > 0) {
                for(int i=0; i < lots.size(); i++) {
                    if (((List<AuctionLotSummaryEntry>) lots).get(i).isActive()) {
                        lotItems.add(((List<AuctionLotSummaryEntry>) lots).get(i));
                    }
                }

                if (!lotItems.isEmpty()) {
                    smartPaginationHelper.setTotalItems(lotItems.size());
                    smartPaginationHelper.addItems(lotItems, info.getPageStartOffset());
                } else {
                    showEmptyViewForLiveMode();
                }
            } else {
                showEmptyViewForLiveMode();
            }
        } else {
            lotItems.addAll(lots);
            smartPaginationHelper.setTotalItems(info.getTotalResultCount());
            smartPaginationHelper.addItems((List<AuctionLotSummaryEntry>)lots, info.getPageStartOffset());
        }

        // Retries a jump whose target offset was beyond the loaded rows; smoothScrollToActiveLot
        // clears the offset once it is in range.
        if (jumpToLotOffset >= 0) {
            smoothScrollToActiveLot(jumpToLotOffset);
        }

        progressBar.setVisibility(View.GONE);
        gridView.setVisibility(View.VISIBLE);
        // Clearing requestUrl lets the next loadPage call go ahead.
        nextUrl = info.getNextPageURL();
        requestUrl = null;
    }

    /**
     * Inside AuctionLotsActivity, with a known row position, the watched lot is replaced in place.
     * In any other case the list reloads from the base URL.
     */
    public void onEventMainThread(final WatchItemSuccessEvent response) {
        if (getActivity() instanceof AuctionLotsActivity && response.getOriginalPosition() != -1) {
            // Update the watched lot in place.
            lotListRecyclerAdapter.setItem(response.getOriginalPosition(), response.getAuctionLotSummaryEntry());
        } else {
            refresh();
        }
    }

    /**
     * For the pending request, the error is kept and the spinner is hidden. With no rows, the
     * error row is shown and the grid hidden. With rows already loaded, the adapter is given a
     * ClientEmptyResultsException in place of the real error.
     */
    public void onEventMainThread(LotQueryErrorEvent errorEvent) {
        String reqUrl = errorEvent.getUrl();

        LOGD(TAG, "onError reqUrl=%s", reqUrl);

        if (reqUrl == requestUrl) {
            lastError = (Exception) errorEvent.getError();
            LOGE(TAG, lastError, "Error loading page");

            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if(smartPaginationHelper.getAdapter().getItemCount() == 0) {
                lotListRecyclerAdapter.showError(headerContainer, mode, emptyResultsInfo, baseUrl, this, lastError);
                gridView.setVisibility(View.GONE);
            } else {
                lotListRecyclerAdapter.showError(headerContainer, mode, emptyResultsInfo, baseUrl, this, new ClientEmptyResultsException());
            }

            requestUrl = null;
        }
    }

    /**
     * Patches the row first. The user profile is refreshed unless the tenant enables lot item
     * review, and the refreshed profile redraws every row.
     */
    public void onEventMainThread(TimedAuctionEvent.Bid timedAuctionEvent) {
        timedBidEventHandler(timedAuctionEvent.getRtTimedBid());

        if(!TenantBuildRules.getInstance().isLotItemReviewEnabled()) {
            getUserController().refreshUserProfile();
        }
    }

    /**
     * Outside live mode, the page at the first visible position is reloaded before the row is
     * patched from the event.
     */
    public void onEventMainThread(TimedAuctionEvent.Outbid timedAuctionEvent) {
        if(!isLiveModeEnabled()) {
            callLoadPageWithVisibleItemPosition();
        }

        timedBidEventHandler(timedAuctionEvent.getRtOutbid());
    }

    /**
     * requestUrl is cleared first so a pending request cannot block this reload. The offset is the
     * first visible data index and the size is the last pagination page size.
     */
    private void callLoadPageWithVisibleItemPosition() {
        requestUrl = null;

        final String nextPageUrlToLoad = new AuctionsApiUrlParamBuilder(baseUrl)
                .setOffset(firstVisibleItemPosition)
                .setPageSize(itemsPerPage)
                .build();
        loadPage(nextPageUrlToLoad);
    }

    /**
     * Finds the ended lot among the adapter rows by id and copies its sold price, winning bid and
     * status. updatedItemPosition counts the rows before the match.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionLotEnd timedAuctionEvent) {
        LOGD(TAG, "Event: " + timedAuctionEvent);
        RTAuctionLotEnd rtAuctionLotEnd = timedAuctionEvent.getRtAuctionLotEnd();

        AuctionLotSummaryEntry updatedItem = null;
        List<AuctionLotSummaryEntry> items = ((LotListRecyclerAdapter) smartPaginationHelper.getAdapter()).getItems();
        int updatedItemPosition = 0;

        for (AuctionLotSummaryEntry item : items) {
            if (!Utils.equals(item.getId(), rtAuctionLotEnd.getRowId())) {
                updatedItemPosition++;
                continue;
            }

            updatedItem = item;
            updatedItem.setSoldPrice(rtAuctionLotEnd.getSoldPrice());
            updatedItem.setWinning_bid_id(rtAuctionLotEnd.getWinningBidId());
            updatedItem.setTimedAuctionBid(rtAuctionLotEnd.getWinningBid());
            updatedItem.setStatus(rtAuctionLotEnd.getStatus());
            break;
        }

        if (updatedItem != null) {

            if(isLiveModeEnabled()) {
                // If the ended lot is the first in lotItems, only it is removed. Otherwise indexes
                // 0 to position-1 are cleared; for example, an ended lot at position 2 removes
                // entries 0 and 1.
                if(!lotItems.isEmpty() && lotItems.contains(updatedItem)) {

                    if (lotItems.get(0).getId().equals(updatedItem.getId())) {
                        lotItems.remove(updatedItem);
                    } else {
                        lotItems.subList(0, updatedItemPosition).clear();
                    }

                    lotListRecyclerAdapter.setCurrentPlacedBidAmount("");
                }

                // Three or fewer remaining lots trigger a full reload from the base URL.
                if(lotItems.size() <= 3){
                    refresh();
                }
                lotListRecyclerAdapter.dismissBidConfirmationDialog();

                // For live mode remove the item from the adapter
                if (smartPaginationHelper.getAdapter().getItems().size() > 0)
                    removeItem(updatedItemPosition, updatedItem);
            } else {
                // Outside live mode the ended lot stays in the list with its final status.
                updateItem(updatedItemPosition, updatedItem);
            }
        }
    }

    /**
     * Returns the adapter's rows, which in live mode can differ from lotItems.
     */
    public List<AuctionLotSummaryEntry> getLots() {
        return ((LotListRecyclerAdapter) smartPaginationHelper.getAdapter()).getItems();
    }

    /**
     * Only events for this fragment's auction count. The cached auction-end list is cleared so a
     * later replay does not reload again.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionEnd timedAuctionEvent) {
        LOGD(TAG, "Event: " + timedAuctionEvent);

        if (AuctionMessagesUtils.isMessageForAuction(timedAuctionEvent, auction)) {
            refresh();
            TimedResponseCache.getInstance().getRTAuctionEndList().clear();
        }
    }

    /**
     * Each adapter row is checked against every lot in the event. updatedItemPosition counts rows,
     * so updateItem receives the adapter index of each match.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionLotGroupExtendedEndTime timedAuctionEvent) {
        LOGD(TAG, "Event: " + timedAuctionEvent);
        int updatedItemPosition = 0;
        for (AuctionLotSummaryEntry item : getLots()) {
            for (AuctionLotSummaryEntry timedLot : timedAuctionEvent.getRtAuctionLotGroupExtendedEndTime().getLots()) {
                if (!Utils.equals(timedLot.getId(), item.getId())) {
                    continue;
                }

                item.setStatus(timedLot.getStatus());
                item.setExtendedEndTime(timedLot.getExtendedEndTimeString());

                item.setSoldPrice(timedLot.getSoldPriceValue());
                item.setWinning_bid_id(timedLot.getWinningBidId());
                item.setTimedAuctionBid(timedLot.getTimedAuctionBid());
                item.setStatus(timedLot.getStatus());
                updateItem(updatedItemPosition, item);
            }
            updatedItemPosition++;
        }
    }

    /**
     * The extended end time is always overwritten. Status, sold price and bid are copied only when
     * the event supplies a non-blank value, so blank fields keep the row's old data.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionParticularLotExtendedEndTime timedAuctionEvent) {
        if (timedAuctionEvent.getRtAuctionParticularLotExtendedEndTime() != null) {
            int updatedItemPosition = 0;
            for (AuctionLotSummaryEntry item : getLots()) {
                for (RTAuctionParticularLotExtendedEndTime.AuctionLot timedLot :
                        timedAuctionEvent.getRtAuctionParticularLotExtendedEndTime().getAuctionLots()) {
                    if (!Utils.equals(timedLot.getRowId(), item.getId())) {
                        continue;
                    }

                    item.setExtendedEndTime(timedLot.getExtendedEndTime());
                    String status = timedLot.getStatus();
                    String soldPrice = timedLot.getSoldPrice();
                    if(!TextUtils.isEmpty(status)) {
                        item.setStatus(status);
                    }
                    if(!TextUtils.isEmpty(soldPrice)) {
                        item.setSoldPrice(soldPrice);
                    }
                    if (timedLot.getTimedAuctionBid() != null
                        && !TextUtils.isEmpty(timedLot.getTimedAuctionBid().getAmount(false))) {
                        item.setTimedAuctionBid(timedLot.getTimedAuctionBid());
                        item.setWinning_bid_id(timedLot.getTimedAuctionBid().getId());
                    }
                    updateItem(updatedItemPosition, item);
                }
                updatedItemPosition++;
            }
        }
    }

    /**
     * After a save, the button's next click opens the saved-searches list instead of saving again.
     */
    public void onEventMainThread(SaveSearchSuccessEvent response) {
        isSavedSearch = true;
        savedSearchActionButton.setText("View Searches");
        savedSearchStatusView.setVisibility(View.VISIBLE);
        if (savedSearchesCallback != null) {
            savedSearchesCallback.onSearchTermSaved();
        }
    }

    public void onEventMainThread(SaveSearchErrorEvent response) {
        savedSearchActionButton.setEnabled(true);
    }

    /**
     * Common Method for all timed Socket event
     */

    public final void timedBidEventHandler(RTTimedBid rtTimedBid) {
        AuctionLotSummaryEntry updatedItem = null;
        List<AuctionLotSummaryEntry> items = ((LotListRecyclerAdapter) smartPaginationHelper.getAdapter()).getItems();
        int updatedItemPosition = 0;
        for (AuctionLotSummaryEntry item : items) {
            if (!Utils.equals(item.getId(), AuctionMessagesUtils.getAuctionLotId(rtTimedBid))) {
                updatedItemPosition++;
                continue;
            }
            updatedItem = item;
            updatedItem.setTimedAuctionBid(rtTimedBid.getBid());
            updatedItem.setExtendedEndTime(rtTimedBid.getAuctionLot().getExtendedEndTimeString());
            updatedItem.setSoldPrice(updatedItem.getSoldPriceValue());
            updatedItem.setWinning_bid_id(updatedItem.getWinningBidId());
            updatedItem.setStatus(updatedItem.getStatus());
            updatedItem.setLiveBidTimedCount(rtTimedBid.getAuctionLot().getLiveBidTimedCount());
            break;
        }

        if (updatedItem != null) {
            updateItem(updatedItemPosition, updatedItem);
        }
    }

    /**
     * Refreshes the auction info fragment held by the adapter, if there is one, and redraws every
     * row so bid state follows the new profile.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(UserProfileRefreshedEvent ignoredEvent) {
        ClassicAuctionInfoFragment fragment = lotListRecyclerAdapter.getAuctionInfoFragment();
        if (fragment != null) {
            fragment.refresh();
        }

        smartPaginationHelper.getAdapter().notifyDataSetChanged();
    }

    /**
     * Maps the mode to an adapter layout. For example, mode 0 falls through to
     * MODE_WITH_AUCTION_HEADER, while past and search modes keep MODE_SEARCH_RESULTS. allLost, and
     * then bidding room, override the mapped value. A new adapter and pagination helper are built
     * on every call.
     */
    protected void initGridView() {
        int columnCount = 2;
        // adapter layout type handed to LotListAdapterFactory
        int adapterMode = LotListRecyclerAdapter.MODE_SEARCH_RESULTS;
        if (mode == MODE_AUCTION_LOT_IMAGE_GRID) {
            adapterMode = LotListRecyclerAdapter.MODE_IMAGES_WITH_AUCTION_HEADER;
        } else if (mode == MODE_AUCTION_LOTS_WITH_HEADER || mode == MODE_AUCTION_RESULTS_WITH_HEADER) {
            adapterMode = LotListRecyclerAdapter.MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS;
        } else if (mode != MODE_AUCTION_PAST_LOTS && mode != MODE_AUCTION_SEARCH_LOTS &&
                    mode != MODE_AUCTION_SEARCH_PAST_LOTS) {
            if (mode == MODE_AUCTION_SEARCH_LOTS_IMAGE_GRID) {
                adapterMode = LotListRecyclerAdapter.MODE_SEARCH_RESULTS_GRID;
            } else if (mode == MODE_AUCTION_LOT_LIVE_MODE) {
                adapterMode = LotListRecyclerAdapter.MODE_LOTS_WITH_LIVE_MODE;
            } else {
                adapterMode = LotListRecyclerAdapter.MODE_WITH_AUCTION_HEADER;
            }
        }

        if (isAllLost) {
            adapterMode = LotListRecyclerAdapter.MODE_ALL_LOST;
        }

        if (mode == MODE_BIDDING_ROOM) {
            adapterMode = LotListRecyclerAdapter.MODE_BIDDING_ROOM;
        }

        // image grid layouts use four columns
        if (adapterMode == LotListRecyclerAdapter.MODE_IMAGES_WITH_AUCTION_HEADER
                || adapterMode == LotListRecyclerAdapter.MODE_SEARCH_RESULTS_GRID) {
            columnCount = 4;
        } else if (!TenantBuildRules.getInstance().hasPremiumLayout()) {
            columnCount = getResources().getInteger(R.integer.lot_list_number_of_columns);
        }

        // The auction may still be null here, since it is set from the first response or through
        // setAuction and jumpToLot.
        lotListRecyclerAdapter = LotListAdapterFactory.createAdapterInstance(getActivity(), getChildFragmentManager(), auction, adapterMode);
        lotListRecyclerAdapter.setWatchLotItemListener(this);
        lotListRecyclerAdapter.setPlaceBidItemListener(this);
        lotListRecyclerAdapter.setQuickBidItemListener(this);
        lotListRecyclerAdapter.setLoaderManager(getLoaderManager());

        smartPaginationHelper = new SmartPaginationHelper(getActivity(), gridView, columnCount, lotListRecyclerAdapter);
        // Pagination asks loadNextPage for pages by index and size.
        smartPaginationHelper.setSmartPaginationListener(this::loadNextPage);
        smartPaginationHelper.setOnItemClickListener((position, entry) -> callbacks.onLotItemClick(position, entry));

        VerticalFastScroller fastScroller = getView().findViewById(R.id.fastscroll);
        fastScroller.setRecyclerView(gridView);

        // Both callbacks recompute the visible lots only when the list is idle, so registration is
        // not resent for every scroll frame.
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getVisibleLotIds();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    getVisibleLotIds();
                }
            }
        });
    }

    /**
     * Rebuilds the visible-lot registration from scratch. It finds the data rows in view, groups
     * their lots by timed auction, and sends the maps when the service is bound.
     */
    private void getVisibleLotIds() {
        visibleLotIdList.clear();
        auctionSummaryEntryList.clear();
        rtRegisterAuctionLotsMaps.clear();
        // A copy is used, so the placeholders inserted below never reach the adapter's list.
        List<AuctionLotSummaryEntry> rowItems = new ArrayList<>(((LotListRecyclerAdapter) smartPaginationHelper.getAdapter()).getItems());
        boolean isHeaders = smartPaginationHelper.getAdapter() instanceof LotListRecyclerAdapterHeadersImpl;

        // Placeholders are inserted at each header position so indexes line up with layout
        // positions.
        if (isHeaders && rowItems.size() > 0) {
            for (Integer headerPosition : ((LotListRecyclerAdapterHeadersImpl) smartPaginationHelper.getAdapter()).getHeaderPositions()) {
                rowItems.add(headerPosition, new AuctionLotSummaryEntry());
            }
        }

        List<AuctionSummaryEntry> auctionSummaryEntryListTemp = new ArrayList<>();

        lastVisibleItemPosition = smartPaginationHelper.getSmartLayoutManager().findLastVisibleItemPosition();
        totalVisibleItemCount = smartPaginationHelper.getSmartLayoutManager().getChildCount();
        // The first visible position is the last one less the child count plus one. Without
        // headers the window moves back by the rows before the lots (the default layout's auction
        // details and lot count; none in the premium layout). The range is end-exclusive.
        int leadingRows = isHeaders ? 0 : lotListRecyclerAdapter.getOffset();
        firstVisibleItemPosition = Math.max(0, lastVisibleItemPosition - totalVisibleItemCount + 1 - leadingRows);
        lastVisibleItemPosition = lastVisibleItemPosition + 1 - leadingRows;

        // Example without headers: last visible 12, child count 6, offset 2 gives first 5 and end
        // 11, so indexes 5 to 10 are scanned.
        if (rowItems.size() > 0) {
            // Live mode scans every row instead of the visible window.
            if (isLiveModeEnabled()) {
                for (int i = 0; i < rowItems.size(); i++) {
                    if (rowItems.get(i) != null) {
                        String id = rowItems.get(i).getId();
                        
                        auctionSummaryEntryListTemp.add(rowItems.get(i).getAuction());
                        if (!TextUtils.isEmpty(id)) {
                            visibleLotIdList.add(rowItems.get(i));
                        } else {
                            // A row without an id marks the registration for a retry after the
                            // next response. Without headers the scan stops there; with headers,
                            // placeholders are skipped.
                            wantsToGetVisibleLotIdFromApi = true;
                            if (!isHeaders) {
                                break;
                            }
                        }
                    }
                }
            } else {
                for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                    if (rowItems.get(i) != null) {
                        String id = rowItems.get(i).getId();
                        
                        auctionSummaryEntryListTemp.add(rowItems.get(i).getAuction());
                        if (!TextUtils.isEmpty(id)) {
                            visibleLotIdList.add(rowItems.get(i));
                        } else {
                            wantsToGetVisibleLotIdFromApi = true;
                            if (!isHeaders) {
                                break;
                            }
                        }
                    }
                }
            }
        }// If condition ends

        // Keeps one entry per auction in auctionSummaryEntryList, which was cleared at the start.
        addUniqueAuctions(auctionSummaryEntryListTemp);

        if (auctionSummaryEntryList == null || auctionSummaryEntryList.isEmpty())
            return;

        for (int i = 0; i < auctionSummaryEntryList.size(); i++) {
            AuctionSummaryEntry auctionSummaryEntry = auctionSummaryEntryList.get(i);
            // Only timed and timed-then-live auctions get a map. Lots count only while the
            // auction's effective end time has not passed. A map is still added when no lot
            // qualifies, and setLotIds is then never called on it.
            if (auctionSummaryEntry != null && (auctionSummaryEntry.isTimedAuction() || auctionSummaryEntry.isTimedThenLiveAuction())) {
                RTRegisterAuctionLotsMap rtRegisterAuctionLotsMap = new RTRegisterAuctionLotsMap();
                List<String> lotIds = new ArrayList<>();
                rtRegisterAuctionLotsMap.setAuctionId(auctionSummaryEntry.getId());
                for (int j = 0; j < visibleLotIdList.size(); j++) {
                    if (auctionSummaryEntry.getId().equalsIgnoreCase(visibleLotIdList.get(j).getAuction().getId())) {
                        if (!auctionSummaryEntry.isEffectiveEndTimePassed()) {
                            lotIds.add(visibleLotIdList.get(j).getId());
                            rtRegisterAuctionLotsMap.setLotIds(lotIds);
                        }
                    }
                }
                rtRegisterAuctionLotsMaps.add(rtRegisterAuctionLotsMap);
            }
        }

        // Sends only when the service is connected and bound and at least one visible lot has an
        // id.
        if (timedAuctionService != null && visibleLotIdList.size() > 0 && isBound) {
            if (rtRegisterAuctionLotsMaps != null && !rtRegisterAuctionLotsMaps.isEmpty()) {
                String userId = "";
                if (getUserController().getUserProfile() != null){
                    userId = getUserController().getUserProfile().getId();
                }
                timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps, userId);
            }
        }
    }

    /**
     * Two entries match by equal id or by equals. A null entry is never added. Entries with an
     * empty id never match an existing one, so each such non-null entry is added.
     */
    private void addUniqueAuctions(List<AuctionSummaryEntry> auctionSummary) {
        boolean isContain;
        for (AuctionSummaryEntry auctionSummaryEntry : auctionSummary) {
            isContain = false;
            for (AuctionSummaryEntry item : auctionSummaryEntryList) {
                if (auctionSummaryEntry != null && !TextUtils.isEmpty(auctionSummaryEntry.getId())
                        && item != null && !TextUtils.isEmpty(item.getId())) {
                    if (item.getId().equals(auctionSummaryEntry.getId()) || item.equals(auctionSummaryEntry)) {
                        isContain = true;
                        break;
                    }
                }
            }
            if (!isContain && auctionSummaryEntry != null) {
                auctionSummaryEntryList.add(auctionSummaryEntry);
            }
        }
    }

    /**
     * The offset is page times step, clamped so the last page still fills. Example: total 95, page
     * size 20, page 5, step 20 gives 100 > 95, so the offset becomes 75. Both SDK branches compute
     * the same value.
     */
    private void loadNextPage(int currentPage, int pageSize, int offsetStep) {
        itemsPerPage = pageSize;
        int offset = currentPage * offsetStep;
        if (offset > totalNumberOfItems) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                offset = Integer.max(0, totalNumberOfItems - pageSize);
            } else {
                offset = (totalNumberOfItems - pageSize < 0 ? 0 : (totalNumberOfItems - pageSize));
            }
        }
        String nextPageUrlToLoad = new AuctionsApiUrlParamBuilder(baseUrl)
                .setOffset(offset)
                .setPageSize(pageSize)
                .build();
        loadPage(nextPageUrlToLoad);
    }

    /**
     * && binds tighter than ||, so this is true whenever there is no error. After an error, it is
     * true only when nextUrl is non-null and differs from baseUrl.
     */
    protected boolean hasMoreData() {
        return lastError == null || nextUrl != null && !nextUrl.equals(baseUrl);
    }

    /**
     * Starts at most one request at a time. The progress bar is shown only when the adapter is
     * empty.
     */
    protected void loadPage(String url) {
        if (requestUrl != null) {
            // we have a workflow active
            return;
        }

        if(smartPaginationHelper.getAdapter().getCount() == 0){
            progressBar.setVisibility(View.VISIBLE);
        }
        gridView.setVisibility(View.VISIBLE);
        requestUrl = url;

        // A null URL records an empty-results error and leaves requestUrl null.
        if (requestUrl == null) {
            lastError = new ClientEmptyResultsException();
            return;
        }

        Fieldset[] fields;
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(requestUrl);

        if(isLiveModeEnabled()) {
            fields = TenantBuildRules.getInstance().getLiveModeLotQueryFieldsets();
        } else {
            fields = TenantBuildRules.getInstance().getLotQueryFieldsets();
        }
        // Live and normal modes use different tenant fieldsets. They are added only when the URL
        // does not already name a fieldset.
        if (fields != null && !requestUrl.contains("fieldset")) {
            builder.setFieldset(Arrays.asList(fields));
        }

        // The rebuilt URL is both stored and sent, so responses are matched against this form.
        requestUrl = builder.build();

        LOGD(TAG, "loadPage reqUrl=%s", requestUrl);

        LotController ctrl = getLotController();
        if (ctrl != null) {
            ctrl.getLots(requestUrl, useSession);
        }
    }

    /**
     * Clears any pending request so loadPage is not blocked, empties the adapter and lotItems, and
     * loads the base URL. It does nothing before initGridView has run.
     */
    public void refresh() {
        LOGD(TAG, "Entered refresh()");
        if (requestUrl != null) {
            requestUrl = null;
        }

        if (smartPaginationHelper == null) {
            return;
        }
        SmartPaginationRecyclerAdapter smartPaginationRecyclerAdapter = smartPaginationHelper.getAdapter();
        if (smartPaginationRecyclerAdapter != null) {
            smartPaginationRecyclerAdapter.removeAll();
        }
        lotItems.clear();
        loadPage(baseUrl);
    }

    /**
     * Resets paging to the new URL, drops the saved search entry, and reloads.
     */
    public void setBaseUrl(String url, String searchTerms, boolean filtered) {
        nextUrl = baseUrl = url;
        savedSearchEntry = null; // reset saved search entry.
        this.searchTerms = searchTerms;
        this.isFiltered = filtered;
        refresh();
    }

    /**
     * Does not reload; the new terms show in the header on the next response.
     */
    public void setSearchTerms(String searchTerms, boolean filtered) {
        this.searchTerms = searchTerms;
        this.isFiltered = filtered;
    }

    public void setSavedSearchEntry(SavedSearchEntry entry, boolean isSavedSearch) {
        this.isSavedSearch = isSavedSearch;
        savedSearchEntry = entry;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Rebuilds the adapter for the new mode. With enableRefresh false the grid stays empty until
     * something calls loadPage.
     */
    public void setMode(int mode, boolean enableRefresh) {
        this.mode = mode;
        lotItems.clear();
        initGridView();
        if(enableRefresh){
            refresh();
        }
    }

    public void setEmptyResultsInfo(EmptyResultsInfo emptyResultsInfo) {
        this.emptyResultsInfo = emptyResultsInfo;
    }

    /**
     * Does nothing while lotItems is empty. Otherwise the adapter row is replaced, and lotItems
     * only when pos is within its size.
     */
    public void updateItem(int pos, AuctionLotSummaryEntry updatedEntry) {
        if (lotItems.size() > 0) {
            if (pos < lotItems.size()) {
                lotItems.set(pos, updatedEntry);
            }
            smartPaginationHelper.getAdapter().setItem(pos, updatedEntry);
        }
    }

    /**
     * Removes the row from the adapter only; lotItems is left unchanged.
     */
    public void removeItem(int pos, AuctionLotSummaryEntry updatedEntry) {
        smartPaginationHelper.getAdapter().removeItem(pos);
        smartPaginationHelper.getAdapter().notifyDataSetChanged();
    }

    public void clearAllItems() {
        requestUrl = null; // so that we force a reload (see loadPage())
        smartPaginationHelper.getAdapter().removeAll();
        // The empty row shows the info set by setEmptyResultsInfo.
        lotListRecyclerAdapter.showError(headerContainer, mode, emptyResultsInfo, baseUrl, this, new ClientEmptyResultsException());
        smartPaginationHelper.getAdapter().notifyDataSetChanged();
    }

    /**
     * Negative positions are clamped to 0. scrollToPosition jumps there without animation.
     */
    public void smoothScrollToPosition(int position) {
        position = Math.max(0, position);
        smartPaginationHelper.getSmartLayoutManager().scrollToPosition(position);
    }

    /**
     * A lot number below the adapter count clears the pending jump; otherwise it is kept for
     * appendItemsAndSetNextUrl. The adapter offset covers leading rows, so lot 7 with offset 2
     * scrolls to position 9.
     */
    public void smoothScrollToActiveLot(int lotNum) {
            jumpToLotOffset = lotNum < lotListRecyclerAdapter.getCount() ? -1 : lotNum;
            smoothScrollToPosition(lotNum + lotListRecyclerAdapter.getOffset()); //For new Lot selected.
    }

    /**
     * Scans the layout positions currently on screen and requests fresh details for each row whose
     * id matches.
     */
    public void reloadItemIfVisible(String lotId) {
        int startingPos = smartPaginationHelper.getSmartLayoutManager().findFirstVisibleItemPosition();
        int endingPos = smartPaginationHelper.getSmartLayoutManager().findLastVisibleItemPosition();
        for (int i = startingPos; i <= endingPos; i++) {
            AuctionLotSummaryEntry entry = (AuctionLotSummaryEntry) smartPaginationHelper.getAdapter().getItemAtPosition(i);
            if (entry != null && Utils.equals(entry.getId(), lotId)) {
                // this lot is visible. refresh.
                getLotController().loadLotDetails(entry.getDetailUrl());
            }
        }
    }

    /**
     * The lot number is parsed before any state changes, so a non-numeric value leaves everything
     * untouched. A one-lot probe URL is built and run now if resumed, or deferred to onResume. The
     * base list is also reloaded with a page size equal to the lot number; for example, "45" gives
     * page size 45.
     */
    public void jumpToLot(String lotNumber, AuctionSummaryEntry auction) {
        try {
            int lotNumberInt = Integer.valueOf(lotNumber);
            this.auction = auction;
            jumpToLotRequestUrl = new AuctionsApiUrlParamBuilder(auction.getLotUrl())
                    .goToLot(lotNumber)
                    .setPageSize(1)
                    .build();
            if (isResumed) {
                callJumpToLotRequest();
            } else {
                isNeededToScrollToActiveOnResume = true;
            }

            if (baseUrl != null) {
                String newUrl = new AuctionsApiUrlParamBuilder(baseUrl)
                        .goToLot(lotNumber)
                        .setPageSize(lotNumberInt)
                        .build();

                // This load is skipped if another request is still pending; the scroll below runs
                // either way.
                loadPage(newUrl);
                gridView.scrollToPosition(lotNumberInt);
            }
        } catch (NumberFormatException exception) {
            // not a numeric lot number; ignore
        }
    }

    public void setAuction(AuctionSummaryEntry auction) {
        this.auction = auction;
    }

    /**
     * Goes straight to the controller, bypassing loadPage, so a pending requestUrl does not block
     * it. The response is matched against jumpToLotRequestUrl.
     */
    private void callJumpToLotRequest() {
        BaseApplication.getAppInstance().getLotController().getLots(jumpToLotRequestUrl, true);
        isNeededToScrollToActiveOnResume = false;
    }

    /**
     * Replays socket events cached while the fragment was away, in order: outbid, bid, group
     * extension, lot end, auction end. This happens only for a timed auction with loaded lots.
     */
    private synchronized void handleTimedResponseCache() {
        if (auction != null && !lotItems.isEmpty() && auction.isTimedAuction()) {
            List<RTOutbid> rtOutbids = TimedResponseCache.getInstance().getRTOutbidList();
            for (RTOutbid rtOutbid : rtOutbids) {
                onEventMainThread(new TimedAuctionEvent.Outbid(rtOutbid));
            }
            List<RTTimedBid> rtTimedBids = TimedResponseCache.getInstance().getRTTimedBidList();
            for (RTTimedBid rtTimedBid : rtTimedBids) {
                onEventMainThread(new TimedAuctionEvent.Bid(rtTimedBid));
            }

            List<RTAuctionLotGroupExtendedEndTime> rtAuctionLotGroupExtendedEndTimeList =
                    TimedResponseCache.getInstance().getRTAuctionLotGroupExtendedEndTimeList();
            for (RTAuctionLotGroupExtendedEndTime rtExtendedEndTime : rtAuctionLotGroupExtendedEndTimeList) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(rtExtendedEndTime));
            }

            List<RTAuctionLotEnd> rtAuctionLotEndList = TimedResponseCache.getInstance().getRTAuctionLotEndList();
            for (RTAuctionLotEnd rtLotEnd : rtAuctionLotEndList) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotEnd(rtLotEnd));
            }

            // Copied because the auction-end handler clears the cached list while this loop runs.
            List<RTAuctionEnd> rtAuctionEndList = new ArrayList<>(TimedResponseCache.getInstance().getRTAuctionEndList()); //Avoid concurrency exceptions.
            for (RTAuctionEnd rtAuctionEnd : rtAuctionEndList) {
                // mRtAuctionEnd allows at most one auction-end replay per fragment instance.
                if (rtAuctionEnd != null && mRtAuctionEnd == null &&
                        rtAuctionEnd.getRowId().equals(auction.getId())) {
                    onEventMainThread(new TimedAuctionEvent.AuctionEnd(rtAuctionEnd));
                    mRtAuctionEnd = rtAuctionEnd;
                }
            }
        }
    }

    /**
     * Returns the order_by parameter of the base URL with spaces turned into plus signs; for
     * example, "a b" becomes "a+b".
     */
    public String getOrderByValue() {
        Uri uri = Uri.parse(baseUrl);
        String orderByValue = uri.getQueryParameter("order_by");
        return orderByValue.replaceAll(" ", "+");
    }

    /**
     * True only when the list is ordered by lot number and the URL has neither a q nor a
     * categories parameter.
     */
    public boolean shouldShowJumpToLotPopup() {
        Uri uri = Uri.parse(baseUrl);

        Set<String> queryNames = uri.getQueryParameterNames();
        String orderByValue = AuctionsApiUrlParamBuilder.getValue(OrderByField.LOT_NUMBER);

        return orderByValue.equals(uri.getQueryParameter("order_by")) && !queryNames.contains("q") &&
                !queryNames.contains("categories");
    }

    private boolean isLiveModeEnabled() {
        return getMode() == MODE_AUCTION_LOT_LIVE_MODE;
    }

    @Override
    public void onQuickBidItemClick(int position, String value, AuctionLotSummaryEntry auctionLotSummaryEntry) {
        if (quickBidItemCallBack != null){
            quickBidItemCallBack.onQuickBidItemClick(position, value, auctionLotSummaryEntry);
        }
    }

    /**
     * Sets the live-mode empty message, then switches to bidding-room mode without a refresh.
     * setMode clears lotItems and builds a new adapter.
     */
    private void showEmptyViewForLiveMode() {
        int messageImageResId;
        if (TenantBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled()){
            messageImageResId = R.drawable.ico_nodata_gears_grey;
        } else {
            messageImageResId = R.drawable.ico_nodata_gears;
        }
        emptyResultsInfo = new EmptyResultsInfo(R.string.empty_zero_live_mode_lots,
                R.string.empty_zero_live_mode_lots_more, messageImageResId);
        setEmptyResultsInfo(emptyResultsInfo);
        setMode(MODE_BIDDING_ROOM, false);
    }

    public void notifySocketConnectionError(){
        lotListRecyclerAdapter.notifySocketConnectionError();
    }

    /**
     * On connect, the service is kept and the visible lots are registered right away. On
     * disconnect only the service reference is dropped; isBound stays true, so doUnbindService
     * still unbinds.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TimedAuctionService.LocalBinder binder = (TimedAuctionService.LocalBinder) service;
            timedAuctionService = binder.getService();
            isBound = true;
            getVisibleLotIds();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            timedAuctionService = null;
        }
    };
}
