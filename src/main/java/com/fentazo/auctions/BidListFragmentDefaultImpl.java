/*
 * Shows the signed-in user's lots for one auction in a paginated RecyclerView, filtered by a mode
 * (1 won, 2 lost, 3 active, else all), and keeps those rows current from timed-auction socket
 * events. Setup runs in lifecycle order: onCreate reads the auction, registration and mode from
 * saved state or arguments; onActivityCreated finds the views, builds the base lots URL and wires
 * the pagination helper. Pages are requested through LotController and arrive as
 * LotQueryResponseEvent on the default EventBus. For timed auctions that response binds
 * TimedAuctionService. After each bind and each idle scroll, the visible lot ids are grouped per
 * auction and registered with the socket, whose events patch adapter rows in place. A
 * spending-limit editor round-trips through BidController and a profile refresh.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentazo.auctions.adapter.BidLotsAdapterDefaultImpl;
import com.fentazo.auctions.adapter.lots.LotListAdapterFactory;
import com.fentazo.auctions.adapter.lots.LotListRecyclerAdapter;
import com.fentazo.auctions.automation.ColorManager;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.databinding.FragmentUserAuctionBidsBinding;
import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.StatusField;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.Fieldset;
import com.fentazo.auctions.svc.node.GroupEntry;
import com.fentazo.auctions.svc.node.QueryInfo;
import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTAuctionParticularLotExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTRegisterAuctionLotsMap;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.ui.widget.EmptyViewLayout;
import com.fentazo.auctions.ui.widget.fastscroller.VerticalFastScroller;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationHelper;
import com.fentazo.auctions.util.AuctionMessagesUtils;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CurrencyUtils;
import com.fentazo.auctions.util.DateUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment which shows a list of bids backed by a {@link RecyclerView}
 */
public class BidListFragmentDefaultImpl extends BidListFragment implements BidLotsAdapterDefaultImpl.OnGroupDetailsClickListener, View.OnClickListener,
        LotListRecyclerAdapter.WatchLotItemListener, LotListRecyclerAdapter.PlaceBidItemListener {

    /**
     * Empty-state view found in onActivityCreated under the same id as mEmptyListMessage; the lot
     * response toggles its button for upcoming lists.
     */
    protected EmptyViewLayout mEmptyView;
    /**
     * Registration for this auction from the user controller; prepareBaseUrl returns null while it
     * is null, so no lots load.
     */
    protected RegistrationEntry mRegistration;
    /**
     * True when the arguments say so or when mode is 3; it chooses the empty-list message and
     * whether the spending-limit row is shown.
     */
    private boolean mIsUpcoming;
    /**
     * Set when the spending-limit edit field gets focus and the keyboard is shown, so onPause
     * knows to hide the keyboard and leave edit mode.
     */
    private boolean mIsKeyboardEnabled;
    protected AuctionSummaryEntry mAuction;
    protected String mAuctionId;
    protected BidListFragment.Callbacks mCallbacks;
    protected BidListFragment.ItemClickCallback mItemClickCallback;
    protected View mAuctionInfoContainer;
    protected TextView mAuctionTitleView;
    protected TextView mAuctionTimeView;
    protected View mProgressView;
    /**
     * Selects the lot filter in prepareBaseUrl: 1 won only, 2 lost only, 3 active status, any
     * other value all lots. Mode 3 also hides the auction header.
     */
    protected int mMode = 0;
    protected EmptyViewLayout mEmptyListMessage;

    /**
     * Recycler owned by mSmartPaginationHelper once initGridView runs; it must be found first
     * because the helper takes it in its constructor.
     */
    private RecyclerView mRecyclerView;
    private SmartPaginationHelper mSmartPaginationHelper;
    private String mBaseUrl;
    private Button mSpendingLimitEditButton;
    private Button mSpendingLimitSaveButton;
    private EditText mSpendingLimitEditText;
    private TextView mSpendingLimitTextView;
    /**
     * URL of the latest lots request. Responses for any other URL are ignored, and loadPage does
     * nothing while this is non-null.
     */
    private String mRequestUrl;
    /**
     * Lot controller captured in initGridView; loadMore and loadPage skip the request when it is
     * null.
     */
    private LotController mLotController;

    /**
     * Set by serviceConnection once bound and cleared on disconnect; every socket registration
     * call checks it for null first.
     */
    private TimedAuctionService timedAuctionService;
    /**
     * Holds the result of bindService, set true again on connect and false after unbinding, so
     * doUnbindService unbinds at most once per bind.
     */
    private boolean isBound;
    /**
     * The first cached auction-end message for this auction that has been replayed, so
     * handleTimedResponseCache replays an auction end only once.
     */
    private RTAuctionEnd mRtAuctionEnd;

    private TextView mSalesTotalTextView;

    /**
     * On connect, the binder gives the service instance and the current visible lots are
     * registered at once, since rows may already be on screen.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            TimedAuctionService.LocalBinder myBinder = (TimedAuctionService.LocalBinder) service;
            timedAuctionService = myBinder.getService();
            isBound = true;
            getVisibleLotIds();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            timedAuctionService = null;
        }
    };

    /**
     * These three positions come from the layout manager in getVisibleLotsOnScroll and are turned
     * into lot indices by getVisibleLotIds.
     */
    private int firstVisibleItemPosition;
    private int lastVisibleItemPosition;
    private int totalVisibleItemCount;
    /**
     * Lots currently visible whose auctions go into the socket registration; rebuilt on each
     * getVisibleLotIds call.
     */
    private ArrayList<AuctionLotSummaryEntry> visibleLotIdList;
    /**
     * Set when a visible row has no lot id yet; the next lot response clears it and computes the
     * visible lots again.
     */
    private boolean wantsToGetVisibleLotIdFromApi;
    private List<AuctionSummaryEntry> auctionSummaryEntryList;
    /**
     * Per-auction lot id lists last sent to the socket; onResume and onDestroy send this list
     * again without rebuilding it.
     */
    private List<RTRegisterAuctionLotsMap> rtRegisterAuctionLotsMaps;


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // With neither saved state nor arguments there is nothing to load, and the fields stay
        // null.
        if( savedInstanceState == null && getArguments() == null ) return;

        if( savedInstanceState == null ) savedInstanceState = getArguments();
        auctionSummaryEntryList = new ArrayList<>();
        mAuction = savedInstanceState.getParcelable( "auction" );

        auctionSummaryEntryList.add(mAuction);
        // The arguments may carry only an id, in which case the auction itself is fetched later by
        // onResume through loadAuctionInfo.
        String auctionId = mAuction != null ? mAuction.getId() : savedInstanceState.getString( "key_auction_id" );
        mRegistration = getBaseApplication().getUserController().getAuctionRegistration( auctionId );
        mAuctionId = auctionId;
        mMode = savedInstanceState.getInt( "mode" );
        // A stored flag or mode 3 makes the list upcoming, which changes the empty message and
        // enables the spending-limit editor.
        mIsUpcoming = savedInstanceState.getBoolean( "isUpcoming" ) || mMode == 3;

        visibleLotIdList = new ArrayList<>();
        auctionSummaryEntryList = new ArrayList<>();
        rtRegisterAuctionLotsMaps = new ArrayList<>();

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        ColorManager colorManager = BaseApplication.getAppInstance().getBrandingController().getColorManager();
        // The layout is inflated through data binding so that the tenant's ColorManager can be set
        // on the root binding.
        FragmentUserAuctionBidsBinding binding = DataBindingUtil.inflate( inflater, R.layout.fragment_user_auction_bids, container, false );

        binding.setColorManager( colorManager );
        return binding.getRoot();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // A declined registration shows a banner whose info button opens
        // showDeclinedRegistrationDialog through onClick.
        if( mRegistration != null && mRegistration.getPendingRegistrationState() == RegistrationEntry.PendingRegistrationState.DECLINED ) {
            findViewById( R.id.viewAuctionDeclined ).setVisibility( View.VISIBLE );
            findViewById( R.id.btnDeclinedInfo ).setOnClickListener( this );
        }
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        // Both callback interfaces are optional; every use checks them for null, so a host
        // activity may implement either, both or neither.
        if( activity instanceof BidListFragment.Callbacks )
            mCallbacks = (BidListFragment.Callbacks) activity;

        if( activity instanceof BidListFragment.ItemClickCallback )
            mItemClickCallback = (BidListFragment.ItemClickCallback) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistering from both buses in onStop, so events
        // reach the fragment only while it is started.
        EventBus.getDefault().register( this );
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().register(this);

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // init runs first so the header, progress and spending-limit views exist; mRecyclerView
        // must be set before initGridView hands it to the helper.
        init();
        mBaseUrl = prepareBaseUrl();
        mEmptyView = (EmptyViewLayout) findViewById( R.id.bid_list_empty_msg );
        mRecyclerView = (RecyclerView) findViewById( R.id.recyclerView );
        initGridView();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an id was given, so the auction is requested and applied later by the
        // AuctionResponseEvent handler.
        if( mAuction == null ) {
            loadAuctionInfo();
        }

        // An empty adapter means no page has loaded yet (or it was cleared), so the first page is
        // requested.
        if(mSmartPaginationHelper.getAdapter().getItems() == null || mSmartPaginationHelper.getAdapter().getItems().size() == 0)
            refresh();

        // Socket messages cached while the fragment was away are replayed onto rows already in the
        // adapter.
        handleTimedResponseCache();

        // Resending the last registration makes the socket resume events for the lots that were
        // visible before the pause.
        if(timedAuctionService != null && mAuction != null && mAuction.isTimedAuction()) {
            String userId = getUserController().getUserProfile() != null ? getUserController().getUserProfile().getId() : "";
            timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps,userId );
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // If edit mode was left open, the keyboard is hidden and the label and edit button come
        // back.
        if( mIsKeyboardEnabled ) {
            hideKeyboard();
            enableSpendingLimitEditMode( false );
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Must mirror the registration in onStart; with the bus still holding the fragment, events
        // would arrive after the view stops.
        EventBus.getDefault().unregister( this );
        BaseApplication.get(getActivity()).getTimedAuctionSocketEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The last registration is sent for timed auctions with a connected service; the service
        // is unbound in any case. doUnbindService() guards against unbinding twice.
        if( timedAuctionService != null && mAuction != null && mAuction.isTimedAuction()) {
            visibleLotIdList.clear();
            String userId = getUserController().getUserProfile() != null ? getUserController().getUserProfile().getId() : "";
            timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps,userId );
        }
        doUnbindService();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // The keys written here are the ones onCreate reads back, so a recreated fragment restores
        // the same auction, mode and upcoming flag.
        outState.putParcelable( "auction", mAuction );
        outState.putBoolean( "isUpcoming", mIsUpcoming );
        outState.putString( "key_auction_id", mAuctionId );
        outState.putInt( "mode", mMode );
    }

    private void doBindService() {
        // BIND_AUTO_CREATE starts the service if needed; isBound records whether the bind call
        // succeeded so unbinding is paired with it.
        isBound = requireActivity().bindService(new Intent(getContext(), TimedAuctionService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindService() {
        // Unbinding a connection that is not bound throws, hence the flag check and reset.
        if (isBound) {
            requireActivity().unbindService(serviceConnection);
            isBound = false;
        }
    }

    /**
     * Works out which loaded lots are on screen, groups their ids by auction and sends that map to
     * the socket service. It needs the positions set by getVisibleLotsOnScroll and returns early
     * for auctions that are neither timed nor timed-then-live.
     */
    private void getVisibleLotIds() {
        if (mAuction != null) {
            if (mAuction.isTimedAuction() || mAuction.isTimedThenLiveAuction()) {
                visibleLotIdList.clear();
                auctionSummaryEntryList.clear();
                rtRegisterAuctionLotsMaps.clear();

                List<AuctionLotSummaryEntry> items = ((LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter()).getItems();
                List<AuctionSummaryEntry> auctionSummaryEntries = new ArrayList<>();


                // The first visible position is the last one less the child count plus one; lot
                // indices are positions less the rows before the lots (the default layout's auction
                // details and lot count; none in the premium layout).
                int leadingRows = ((LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter()).getOffset();
                // Example: last visible position 12, 6 children and 2 leading rows give first
                // index 12 - 6 + 1 - 2 = 5, and the loop below reads lot indices 5 through 10.
                firstVisibleItemPosition = Math.max(0, lastVisibleItemPosition - totalVisibleItemCount + 1 - leadingRows);

                if (items.size() > 0) {
                    for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition - leadingRows; i++) {
                        String lotId = null;
                        if (items.get(i) != null) {
                            lotId = items.get(i).getId();
                            auctionSummaryEntries.add(items.get(i).getAuction());
                            // A row without an id is still a placeholder; the scan stops and the
                            // flag makes the next lot response run this method again.
                            if (TextUtils.isEmpty(lotId)) {
                                wantsToGetVisibleLotIdFromApi = true;
                                break;
                            }
                            visibleLotIdList.add(items.get(i));
                        }
                    }

                }

                // Auctions of the visible lots are merged into auctionSummaryEntryList without
                // duplicates, so each auction gets one map entry.
                addUniqueAuctions(auctionSummaryEntries);
                if (auctionSummaryEntryList != null && !auctionSummaryEntryList.isEmpty()) {
                    for (int i = 0; i < auctionSummaryEntryList.size(); i++) {
                        AuctionSummaryEntry entry = auctionSummaryEntryList.get(i);

                        // One map per known auction. Lot ids are set only when a visible lot of an
                        // open auction matches, so an ended auction's map carries no lot ids.
                        RTRegisterAuctionLotsMap rtRegisterAuctionLotsMap = new RTRegisterAuctionLotsMap();
                        List<String> lotIds = new ArrayList<>();

                        rtRegisterAuctionLotsMap.setAuctionId(auctionSummaryEntryList.get(i).getId());
                        for (int j = 0; j < visibleLotIdList.size(); j++) {
                            String auctionId = entry.getId();
                            if (auctionId.equalsIgnoreCase(visibleLotIdList.get(j).getAuction().getId())
                                    && !entry.isEffectiveEndTimePassed()) {
                                    lotIds.add(visibleLotIdList.get(j).getId());
                                    rtRegisterAuctionLotsMap.setLotIds(lotIds);

                            }
                        }
                        rtRegisterAuctionLotsMaps.add(rtRegisterAuctionLotsMap);

                    }

                    // The socket is told only when the service is bound and at least one lot is
                    // visible; the maps are still kept for onResume and onDestroy.
                    if (timedAuctionService != null && visibleLotIdList.size() > 0 && isBound == true) {
                        String userId = getUserController().getUserProfile() != null ? getUserController().getUserProfile().getId() : "";
                        timedAuctionService.sendRegisterEventToSocket(rtRegisterAuctionLotsMaps, userId);
                    }

                }

            }
        }
    }

    /**
     * Adds the given auctions to auctionSummaryEntryList, skipping null entries and
     * auctions that are already present (same id or equal).
     */
    private void addUniqueAuctions(List<AuctionSummaryEntry> auctionSummaryEntries) {
        // Quadratic in list sizes; a listed entry with a null id never counts as a match, so the
        // incoming entry is then added.
        for(AuctionSummaryEntry entry : auctionSummaryEntries) {
            boolean skipEntry = false;
           for(AuctionSummaryEntry listed : auctionSummaryEntryList) {
               if(entry != null && listed != null && listed.getId() != null && ( listed.getId().equals(entry.getId()) || listed.equals(entry) )) {
                     skipEntry = true;
                     break;
               }
           }

            if(skipEntry == false && entry != null)
                auctionSummaryEntryList.add(entry);
        }
    }


    protected void initGridView() {

        // Premium tenants always get two columns; others read the count from resources so it can
        // vary by screen configuration.
        final int columns = TenantBuildRules.getInstance().hasPremiumLayout() ? 2 :
                getResources().getInteger( R.integer.lot_list_number_of_columns );

        // The factory picks the adapter type for this auction; the fragment listens for watch and
        // place-bid clicks from its rows.
        LotListRecyclerAdapter lotListRecyclerAdapter = LotListAdapterFactory.createAdapterInstance(
                getActivity(),
                getChildFragmentManager(),
                mAuction,
                0 );

        lotListRecyclerAdapter.setWatchLotItemListener( this );
        lotListRecyclerAdapter.setPlaceBidItemListener( this );

        mSmartPaginationHelper = new SmartPaginationHelper(
                getActivity(),
                mRecyclerView,
                columns,
                lotListRecyclerAdapter );

        // The helper calls back with a page index and page size as the user nears the end;
        // loadMore turns that into an offset request on the base URL.
        mSmartPaginationHelper.setSmartPaginationListener( (offset, pageSize, unit) -> {
            loadMore( offset, pageSize, mBaseUrl );
        } );

        // Item clicks go to both optional callbacks, either of which may be absent.
        mSmartPaginationHelper.setOnItemClickListener( (position, item) -> {
            if(mCallbacks != null)
                mCallbacks.onBidListItemClick( position, item );

            if(mItemClickCallback != null)
                mItemClickCallback.onBidListItemClick( position, item );
        } );

        VerticalFastScroller scroller = getView().findViewById( R.id.fastscroll );
        scroller.setRecyclerView(mRecyclerView);

        mLotController = getLotController();

        // Visible lots are recomputed only when scrolling settles, either on the idle state change
        // or on a scroll reported while idle (such as a layout change).
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getVisibleLotsOnScroll();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    getVisibleLotsOnScroll();

                }
            }
        });

    }

    private void getVisibleLotsOnScroll() {
        // Stores the last visible adapter position and the number of attached children;
        // getVisibleLotIds derives the first lot index from these.
        lastVisibleItemPosition = mSmartPaginationHelper.getSmartLayoutManager().findLastVisibleItemPosition();
        totalVisibleItemCount = mSmartPaginationHelper.getSmartLayoutManager().getChildCount();
        getVisibleLotIds();

    }

    private int itemsPerPage;

    /**
     * Converts a page index to an item offset: page 2 with pageSize 20 requests offset 40 and 20
     * items. mRequestUrl is replaced so only this page's response is applied.
     */
    private void loadMore( int offset, int pageSize, String baseUrl ) {
        this.itemsPerPage = pageSize;
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder( baseUrl );
        builder.setOffset( ( offset * itemsPerPage ) );
        builder.setPageSize( itemsPerPage );
        mRequestUrl = builder.build();
        if(mLotController != null)
            mLotController.getLots( mRequestUrl, true );
    }

    /**
     * Builds the lots URL for the registered auction, sorted by bid group then lot number, with
     * the tenant's fieldsets and the mode filter.
     */
    public String prepareBaseUrl() {
        if( mRegistration == null ) return null;

        String url = AuctionsApiURLs.getAuctionLotsUrl( mRegistration.getAuctionId() );
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder( url )
                .orderBy( OrderByField.BID_GROUP, OrderValue.ASC )
                .orderBy( OrderByField.LOT_NUMBER, OrderValue.ASC )
                .setFieldset( getFieldsets() );

        switch( mMode ) {
        case 1:
            builder.setWonOnly();
            break;

        case 2:
            builder.setLostOnly();
            break;

        // There is no break, so mode 3 falls through: it requests active status and also the
        // all-lots filter.
        case 3:
            builder.setStatus( StatusField.ACTIVE );
        default:
            builder.setAllLots();
        }

        return builder.build();
    }

    /**
     * Starts the first page load. It does nothing when no URL is given or a request URL is already
     * set, which is why refresh clears mRequestUrl first.
     */
    protected void loadPage( String requestUrl ) {
        if( mRequestUrl != null || requestUrl == null ) {
            return;
        }

        // The progress view only shows for an empty list, so later page loads keep the current
        // rows on screen.
        if( mSmartPaginationHelper.getAdapter().getCount() == 0 ) {
            mProgressView.setVisibility( View.VISIBLE );
        }

        mRecyclerView.setVisibility( View.VISIBLE );

        EmptyViewLayout.Helper.hide( mEmptyView );
        mRequestUrl = requestUrl;
        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder( mRequestUrl );

        // The tenant's fieldsets are added again on top of the base URL, which prepareBaseUrl
        // already built with the same fieldsets.
        Fieldset[] inFieldsets = TenantBuildRules.getInstance().getLotQueryFieldsets();

        if( inFieldsets != null ) {
            builder.setFieldset( Arrays.asList( inFieldsets ) );
        }

        mRequestUrl = builder.build();
        if(mLotController != null)
            mLotController.getLots( mRequestUrl, true );
    }

    @Override
    public void onClick( View view ) {
        switch( view.getId() ) {

        case R.id.bid_list_empty_msg:
            if( mCallbacks != null )
                mCallbacks.onUpcomingAuctionsClick();
            break;

        case R.id.btnDeclinedInfo:
            showDeclinedRegistrationDialog();
            break;

        case R.id.btnEdit:
            enableSpendingLimitEditMode( true );
            break;

        // Sends the raw text as the new limit. The response triggers a profile refresh, and
        // UserProfileRefreshedEvent then updates the label and leaves edit mode.
        case R.id.btnSave:
            BidController bc = getBaseApplication().getBidController();
            bc.updateMaxSpendable( mAuction.getId(), mSpendingLimitEditText.getText().toString() );
            hideKeyboard();
            mIsKeyboardEnabled = false;
            break;
        }
    }

    /**
     * The positive button prefers phone when a phone number exists, else email; with both, email
     * goes on the negative button. With neither, only OK is shown.
     */
    protected void showDeclinedRegistrationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() ).setTitle( R.string.registration_declined_title );

        String message = getString( R.string.registration_declined_dialog_message, getString( R.string.app_name ) );

        builder.setMessage( message ).setNeutralButton( R.string.btnOK, null );

        boolean hasPhoneNumber = TenantBuildRules.getInstance().getContactPhoneNumber() != null;
        boolean hasContactUsEmail = TenantBuildRules.getInstance().getContactEmailAddress() != null;

        DialogInterface.OnClickListener phoneListener = new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                callContactUsNumber();
            }
        };

        DialogInterface.OnClickListener emailListener = new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int which ) {
                sendContactUsEmail();
            }
        };

        if( hasPhoneNumber || hasContactUsEmail ) {
            builder.setPositiveButton( hasPhoneNumber ? R.string.registration_contact_us : R.string.registration_contact_us_email, hasPhoneNumber ? phoneListener : emailListener );

            if( hasPhoneNumber && hasContactUsEmail ) {
                builder.setNegativeButton( R.string.registration_contact_us_email, emailListener );
            }
        }

        builder.show();
    }

    protected void callContactUsNumber() {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        String number = "tel:" + TenantBuildRules.getInstance().getContactPhoneNumber();
        startActivity( new Intent( Intent.ACTION_DIAL, Uri.parse( number ) ) );
    }

    protected void sendContactUsEmail() {
        // The message/rfc822 type limits the chooser to apps that handle e-mail, addressed to the
        // tenant's contact address.
        Intent emailIntent = new Intent( Intent.ACTION_SEND );
        emailIntent.setType( "message/rfc822" );
        emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{ TenantBuildRules.getInstance().getContactEmailAddress() } );
        startActivity( Intent.createChooser( emailIntent, getString( R.string.send_email_title ) ) );
    }

    @Override
    public void onGroupClick( GroupEntry group ) {
        if( mCallbacks != null ) {
            // The adapter's first item is passed along with the group, as the lot the group detail
            // opens from.
            mCallbacks.onGroupClick( group, mSmartPaginationHelper.getAdapter().getItem( 0 ) );
        }
    }

    @Override
    public void setSelectedItem( int position ) {
        // Stub method
    }

    @Override
    public void updateSelectedItem( int position, AuctionLotSummaryEntry model ) {
        // The registration is read again and the base URL rebuilt, since a bid may have changed
        // what the filter returns, and then the row is replaced in place.
        mRegistration = getBaseApplication().getUserController().getAuctionRegistration( mAuction.getId() );
        mBaseUrl = prepareBaseUrl();
        mSmartPaginationHelper.getAdapter().setItem( position, model );
    }

    /**
     * Applies one page of lots. Responses for any URL other than the latest request are dropped,
     * so stale or overlapping page loads cannot mix rows.
     */
    public void onEventMainThread( LotQueryResponseEvent response ) {
        if( this.mRequestUrl == null || !this.mRequestUrl.equals( response.getRequestUrl() ) ) return;

        QueryInfo queryInfo = response.getQueryInfo();
        Collection<AuctionLotSummaryEntry> lots = response.getLots();

        int totalItems = queryInfo.total_num_results;

        mSmartPaginationHelper.setTotalItems( totalItems );
        // Items are placed at the server's page start offset, so pages land in order whatever
        // order they arrive in.
        mSmartPaginationHelper.addItems( (List<AuctionLotSummaryEntry>) lots, queryInfo.page_start_offset );

        mProgressView.setVisibility( View.GONE );

        mEmptyListMessage.setVisibility( lots.size() == 0 ? View.VISIBLE : View.GONE );
        if( lots.size() == 0 ) {
            if( this.mIsUpcoming ) {
                EmptyViewLayout.Helper.displayNoPlacedBids( mEmptyListMessage );
                mEmptyView.setButtonVisible( mMode != 3 );
            } else {
                EmptyViewLayout.Helper.displayNoPastBids( mEmptyListMessage );
            }
        } else {
            if(TenantBuildRules.getInstance().isMyBidsTotalSpentHeaderEnabled()) {
                mSalesTotalTextView = (TextView) findViewById(R.id.lblSaleTotal);
                mSalesTotalTextView.setVisibility(View.VISIBLE);
                // Example: 3 lots loaded whose bids add up to 150 give "3 BIDS - Total spent:"
                // followed by 150 formatted by CurrencyUtils.
                String bidtotalString = String.format("%1$s BIDS - Total spent: %2$s",
                        mSmartPaginationHelper.getAdapter().getCount(),
                        CurrencyUtils.getSimpleCurrencyString(getBidsSum(mSmartPaginationHelper.getAdapter().getItems())));
                mSalesTotalTextView.setText(bidtotalString);
            }
        }

        // Binding here means the socket service is connected only after lots exist;
        // onServiceConnected then registers the visible lots.
        if( mAuction != null && ( mAuction.isTimedAuction() || mAuction.isTimedThenLiveAuction() ) ) {
            doBindService();
        }

        if (wantsToGetVisibleLotIdFromApi) {
            wantsToGetVisibleLotIdFromApi = false;
            getVisibleLotIds();
        }
    }

    /**
     * The auction list is reset to this auction alone, and the header is filled now that the
     * auction is known.
     */
    public void onEventMainThread( AuctionResponseEvent response ) {
        mAuction = response.auction;
        auctionSummaryEntryList.clear();
        auctionSummaryEntryList.add(mAuction);
        prepareAuctionInfo();
    }

    public void onEventMainThread( LotQueryErrorEvent response ) {
        ClientErrorWrapper.showErrorCrouton( getActivity(), response.getError() );
    }

    public void onEventMainThread( AuctionRequestErrorEvent response ) {
        mAuctionInfoContainer.setVisibility( View.GONE );
    }

    /**
     * A saved limit triggers a profile refresh; the refreshed profile carries the new registration
     * that the label reads.
     */
    public void onEventMainThread( UpdateMaxSpendableResponseEvent response ) {
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread( UpdateMaxSpendableErrorEvent event ) {}

    public void onEventMainThread( UserProfileRefreshedEvent response ) {
        refreshMaxSpendableTextView();
        enableSpendingLimitEditMode( false );
    }

    public void onEventMainThread( UserProfileRefreshErrorEvent event ) {}

    /**
     * A bid may change the user's registration or limits, so the profile is refreshed after the
     * row is updated.
     */
    public void onEventMainThread(TimedAuctionEvent.Bid event) {
        timedBidEventHandler(event.getRtTimedBid());
        getUserController().refreshUserProfile();
    }

    public void onEventMainThread(TimedAuctionEvent.Outbid event) {
        // An outbid message is handled as a timed bid, as RTOutbid is passed where RTTimedBid is
        // taken.
        timedBidEventHandler(event.getRtOutbid());
    }

    /**
     * Finds the first row whose id equals the message's row id, copies the sold price, winning bid
     * and status onto it, and redraws that one position.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionLotEnd event) {
        RTAuctionLotEnd auctionLotEnd = event.getRtAuctionLotEnd();
        LotListRecyclerAdapter adapter = (LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter();
        int pos = 0;
        AuctionLotSummaryEntry updatedLot = null;
        for (AuctionLotSummaryEntry entry : adapter.getItems()) {
            if (Utils.equals(entry.getId(), auctionLotEnd.getRowId())) {
                entry.setSoldPrice(auctionLotEnd.getSoldPrice());
                entry.setWinning_bid_id(auctionLotEnd.getWinningBidId());
                entry.setTimedAuctionBid(auctionLotEnd.getWinningBid());
                entry.setStatus(auctionLotEnd.getStatus());
                updatedLot = entry;
                break;
            }
            pos++;
        }

        if (updatedLot != null) {
            updateItem(pos, updatedLot);
        }
    }

    /**
     * Auction-end messages for other auctions are ignored; for this auction the whole list reloads
     * to pick up final results.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionEnd event) {
        if(AuctionMessagesUtils.isMessageForAuction(event, mAuction)) {
            refresh();
        }
    }

    /**
     * Every loaded row whose id matches a lot in the group message gets the new status and end
     * time and is redrawn; pos counts outer rows so it matches adapter positions.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionLotGroupExtendedEndTime event) {
        LotListRecyclerAdapter adapter = (LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter();
        int pos = 0;
        for (AuctionLotSummaryEntry entry : adapter.getItems()) {
            for (AuctionLotSummaryEntry e : event.getRtAuctionLotGroupExtendedEndTime().getLots()) {
                if (Utils.equals(e.getId(), entry.getId())) {
                    entry.setStatus(e.getStatus());
                    entry.setExtendedEndTime(e.getExtendedEndTimeString());
                    updateItem(pos, entry);
                }
            }
            pos++;
        }
    }

    /**
     * Copies the new bid, extended end time and live bid count onto the first row with the
     * message's lot id, then redraws that row.
     */
    public final void timedBidEventHandler(RTTimedBid rtTimedBid) {
        LotListRecyclerAdapter adapter = (LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter();
        int pos = 0;
        AuctionLotSummaryEntry updatedLot = null;
        for (AuctionLotSummaryEntry entry : adapter.getItems()) {
            if (Utils.equals(entry.getId(), AuctionMessagesUtils.getAuctionLotId(rtTimedBid))) {
                entry.setTimedAuctionBid(rtTimedBid.getBid());
                entry.setExtendedEndTime(rtTimedBid.getAuctionLot().getExtendedEndTimeString());
                entry.setSoldPrice(entry.getSoldPriceValue());
                entry.setWinning_bid_id(entry.getWinningBidId());
                entry.setStatus(entry.getStatus());
                entry.setLiveBidTimedCount(rtTimedBid.getAuctionLot().getLiveBidTimedCount());
                updatedLot = entry;
                break;
            }
            pos++;
        }

        if (updatedLot != null) {
            updateItem(pos, updatedLot);
        }
    }

    /**
     * Each row matching a lot in the message gets the new end time; status and sold price are
     * overwritten only when present, and the bid only when it has an amount.
     */
    public final void onEventMainThread(TimedAuctionEvent.AuctionParticularLotExtendedEndTime event) {
        if (event.getRtAuctionParticularLotExtendedEndTime() == null)
            return;

        LotListRecyclerAdapter adapter = (LotListRecyclerAdapter) mSmartPaginationHelper.getAdapter();

        int pos = 0;
        for (AuctionLotSummaryEntry entry : adapter.getItems()) {
            for (RTAuctionParticularLotExtendedEndTime.AuctionLot auctionLot : event.getRtAuctionParticularLotExtendedEndTime().getAuctionLots()) {
                if (Utils.equals(auctionLot.getRowId(), entry.getId())) {
                    entry.setExtendedEndTime(auctionLot.getExtendedEndTime());

                    final String status = auctionLot.getStatus();
                    final String soldPrice = auctionLot.getSoldPrice();
                    if (!TextUtils.isEmpty(status)) {
                        entry.setStatus(status);
                    }

                    if (!TextUtils.isEmpty(soldPrice)) {
                        entry.setSoldPrice(soldPrice);
                    }

                    if (auctionLot.getTimedAuctionBid() != null && !TextUtils.isEmpty(auctionLot.getTimedAuctionBid().getAmount(false))) {
                        entry.setTimedAuctionBid(auctionLot.getTimedAuctionBid());
                        entry.setWinning_bid_id(auctionLot.getTimedAuctionBid().getId());
                    }

                    updateItem(pos, entry);
                }
            }
            pos++;
        }
    }

    /**
     * Row positions from the event handlers are list indices, so they must match the adapter's
     * item order.
     */
    public void updateItem( int pos, AuctionLotSummaryEntry updatedLot ) {
        mSmartPaginationHelper.getAdapter().setItem( pos, updatedLot );
    }

    /**
     * The adapter's items are removed, and the list told, before the reload.
     */
    public void refresh() {
        if( mSmartPaginationHelper.getAdapter().getItems() != null)
         mSmartPaginationHelper.getAdapter().removeAll();
        // Clearing the request URL lets loadPage pass its guard and start again from the base URL.
        mRequestUrl = null;
        loadPage( mBaseUrl );
    }

    /**
     * Finds the header, empty-state, progress and spending-limit views; it must run before
     * anything that touches those fields.
     */
    protected void init() {
        mAuctionInfoContainer = findViewById( R.id.auction_bids_auction_info_container );

        // The header is hidden when the tenant turns it off or in mode 3.
        if( !TenantBuildRules.getInstance().hasBidListAuctionHeader() ||
            mMode == 3) {
            mAuctionInfoContainer.setVisibility( View.GONE );
        }

        mAuctionTitleView = (TextView) findViewById( R.id.auction_bids_auction_title );
        mAuctionTimeView = (TextView) findViewById( R.id.auction_bids_auction_time );
        mEmptyListMessage = (EmptyViewLayout) findViewById( R.id.bid_list_empty_msg );
        mEmptyListMessage.setOnClickListener( this );
        mProgressView = findViewById( R.id.bid_list_progress );
        initMaxSpendableViews();
        mAuctionInfoContainer.setOnClickListener( this );
        prepareAuctionInfo();

    }

    @Override
    protected String getAnalyticsScreenName() {
        return "UserBidListScreen";
    }


    /**
     * Returns the tenant's lot fieldsets as a list, or null when the tenant sets none.
     */
    protected List<Fieldset> getFieldsets() {
        Fieldset[] inFieldsets = TenantBuildRules.getInstance().getLotQueryFieldsets();

        if( inFieldsets != null ) {
            return Arrays.asList( inFieldsets );
        }

        return null;
    }

    protected void initMaxSpendableViews() {
        mSpendingLimitEditButton = (Button) findViewById( R.id.btnEdit );
        mSpendingLimitSaveButton = (Button) findViewById( R.id.btnSave );
        mSpendingLimitEditText = (EditText) findViewById( R.id.inputMaxSpendable );
        mSpendingLimitTextView = (TextView) findViewById( R.id.lblMaxSpendable );
        mSpendingLimitSaveButton.setOnClickListener( this );
        mSpendingLimitEditButton.setOnClickListener( this );

        // The spending-limit row is shown only for upcoming lists on tenants with the feature on;
        // otherwise the whole row is hidden.
        if( !mIsUpcoming || !TenantBuildRules.getInstance().isMaxSpendableFeatureEnabled() ) {
            findViewById( R.id.view_max_spendable ).setVisibility( View.GONE );
        } else {
            refreshMaxSpendableTextView();
        }
    }

    /**
     * True swaps to edit mode (field and Save shown, label and Edit hidden) and opens the
     * keyboard; false swaps back but leaves the keyboard to the caller.
     */
    private void enableSpendingLimitEditMode( boolean bShowButton ) {
        mSpendingLimitEditButton.setVisibility( bShowButton ? View.GONE : View.VISIBLE );
        mSpendingLimitSaveButton.setVisibility( bShowButton ? View.VISIBLE : View.GONE );
        mSpendingLimitEditText.setVisibility( bShowButton ? View.VISIBLE : View.GONE );
        mSpendingLimitTextView.setVisibility( bShowButton ? View.GONE : View.VISIBLE );

        if( bShowButton ) {
            mSpendingLimitEditText.requestFocus();
            // The cursor goes to the end of the current value so typing appends to it.
            mSpendingLimitEditText.setSelection( mSpendingLimitEditText.getText().length() );
            showKeyboard();
            mIsKeyboardEnabled = true;
        }
    }

    private void refreshMaxSpendableTextView() {
        // Falls back to the stored id when the auction object has not loaded yet.
        String auctionId = mAuction == null ? mAuctionId : mAuction.getId();
        RegistrationEntry registration = getUserController().getAuctionRegistration( auctionId );

        if( registration != null ) {
            String maxSpendable = registration.getMaxSpendable();
            // A null limit shows the localized "unlimited" text in the label while the edit field
            // is left empty.
            String maxBid =  maxSpendable == null ? getString( R.string.spending_limit_unlimited ) : maxSpendable;
            mSpendingLimitTextView.setText(maxBid);
            mSpendingLimitEditText.setText( maxSpendable );
        }
    }

    /**
     * Reads the id from the arguments; the auction comes back as AuctionResponseEvent or
     * AuctionRequestErrorEvent.
     */
    private void loadAuctionInfo() {
        String auctionId = getArguments().getString( "key_auction_id" );
        getBaseApplication().getAuctionController().getAuction( auctionId );
    }

    protected void prepareAuctionInfo() {
        if( mAuction == null )
            return;

        // The title may contain HTML markup, so it is rendered rather than shown as plain text.
        mAuctionTitleView.setText( Html.fromHtml( mAuction.getTitle() ) );
        Date date = mAuction.getStartTime();
        if(date != null) {
            String auctionDate = DateUtils.convertDateToString( date );
            String auctionTime = "";

            // Premium layouts show only the date; others show date and time. A non-empty location
            // is appended after " - ".
            if( TenantBuildRules.getInstance().hasPremiumLayout() ) {
                auctionTime = BaseApplication.getAppInstance().getResources().getString( R.string.auction_time, auctionDate );
            } else {
                auctionTime = DateUtils.convertDateToTime( date );
                auctionTime = BaseApplication.getAppInstance().getResources().getString( R.string.auction_date_time, auctionDate, auctionTime );
            }

            String auctionLocation = mAuction.getLocationName();

            if( auctionLocation != null && !TextUtils.isEmpty( auctionLocation ) ) {
                auctionTime = String.format("%1$s - %2$s", auctionTime, auctionLocation);
            }

            mAuctionTimeView.setText( auctionTime );
        }
    }

    /**
     * Merges regular and live bids, sorts them with BidEntry.BidComparator, and groups runs of
     * consecutive bids into GroupEntry objects counting bids per group. A new group starts when
     * the bid's group id differs from the current group's name.
     */
    private List<GroupEntry> prepareHeaders() {
        List<GroupEntry> list = new ArrayList<>();
        ArrayList<BidEntry> liveBids = new ArrayList<>(Arrays.asList(mRegistration.getBids()));
        liveBids.addAll(Arrays.asList(mRegistration.getLiveBids()));  //append live bids
        Collections.sort(liveBids, new BidEntry.BidComparator()); //sort all bids
        GroupEntry group = null;

        for( BidEntry bid : liveBids ) {
            String groupId = bid.getGroupId();

            if( group == null || ( group.getName() == null && groupId != null ) || ( group.getName() != null && !group.getName().equals( groupId ) ) ) {
                if( groupId == null ) {
                    group = new GroupEntry( "", null, 0 );
                } else {
                    // Groups come from the registration's either-or data when known, else a new
                    // entry named by the id; the count is reset to zero because the same object
                    // may be reused.
                    group = mRegistration.getEitherOr().getGroup( groupId );

                    if( group == null ) {
                        group = new GroupEntry( groupId, null, 0 );
                    }

                    group.setLotCount( 0 );
                }

                list.add( group );
            }

            // Example: with group names equal to their ids, sorted ids A, A, B give two groups
            // with counts 2 and 1.
            group.setLotCount( group.getLotCount() + 1 );
        }

        return list;
    }

    @Override
    public void onWatchLotItemClick( int position, AuctionLotSummaryEntry item ) {
        if( mCallbacks != null )
            mCallbacks.onWatchLotItemClick( position, item );
    }

    @Override
    public void onPlaceBidItemClick( int position, AuctionLotSummaryEntry item ) {
        if( mCallbacks != null )
            mCallbacks.onPlaceBidItemClick( position, item );
    }

    /**
     * Replays cached socket messages through the same handlers as live events, only for timed
     * auctions with rows loaded, so the rows catch up after a pause.
     */
    private void handleTimedResponseCache() {
        if(mAuction != null && mSmartPaginationHelper.getAdapter().getItems() != null &&
                !mSmartPaginationHelper.getAdapter().getItems().isEmpty() && mAuction.isTimedAuction()) {
            for (RTOutbid rtOutbid : TimedResponseCache.getInstance().getRTOutbidList()) {
                onEventMainThread(new TimedAuctionEvent.Outbid(rtOutbid));
            }

            for (RTTimedBid rtTimedBid : TimedResponseCache.getInstance().getRTTimedBidList()) {
                onEventMainThread(new TimedAuctionEvent.Bid(rtTimedBid));
            }

            for (RTAuctionLotGroupExtendedEndTime rtAuctionLotGroupExtendedEndTime : TimedResponseCache.getInstance().getRTAuctionLotGroupExtendedEndTimeList()) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(rtAuctionLotGroupExtendedEndTime));
            }

            for (RTAuctionLotEnd rtAuctionLotEnd : TimedResponseCache.getInstance().getRTAuctionLotEndList()) {
                onEventMainThread(new TimedAuctionEvent.AuctionLotEnd(rtAuctionLotEnd));
            }

            for (RTAuctionEnd rtAuctionEnd: TimedResponseCache.getInstance().getRTAuctionEndList()) {
                // Only the first cached end message for this auction triggers the reload;
                // mRtAuctionEnd then blocks repeats on later resumes.
                if(mRtAuctionEnd == null) {
                    if(rtAuctionEnd.getRowId().equals(mAuction.getId())) {
                        onEventMainThread(new TimedAuctionEvent.AuctionEnd(rtAuctionEnd));
                        mRtAuctionEnd = rtAuctionEnd;
                    }
                }
             }

        }
    }

}
