/*
 * Shows one auction's details page and lot list, with a phone presenter built in init from the
 * auction intent extra. The presenter owns the ViewPager, the details pane and the list rows, and
 * this activity feeds it. onStart registers on the timed-auction socket event bus and for
 * push-notification broadcasts, and starts the time-left countdown; onStop undoes all three.
 * Applied search filters become a lots query URL built with AuctionsApiUrlParamBuilder and handed
 * to the LotQueryFragment. Bid, profile and lot-detail events update the inherited
 * mLastItemSelected and mLastItemSelectedPos, then write that lot back into the presenter or the
 * fragment.
 */
package com.fentazo.auctions.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fentazo.auctions.ClassicAuctionInfoFragment;
import com.fentazo.auctions.LotItemReviewFragment;
import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.PlaceBidFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.databinding.ActivityLotsBinding;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.BooleanQueryValue;
import com.fentazo.auctions.svc.OrderByField;
import com.fentazo.auctions.svc.OrderValue;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiUrlParamBuilder;
import com.fentazo.auctions.svc.api.live.LiveAuctionService;
import com.fentazo.auctions.svc.api.live.LiveSales;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.BidEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.svc.node.RegistrationEntry;
import com.fentazo.auctions.svc.node.TimedAuctionBidEntry;
import com.fentazo.auctions.ui.widget.EmptyResultsInfo;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuctionLotsActivityBasePresenter;
import com.fentazo.auctions.util.AuctionLotsActivityPhonePresenter;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.SearchFilterParameters;
import com.fentazo.auctions.util.ShareUtils;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.Utils;

/**
 * Acts as the callback target for the bid and classic-auction-info fragments, and as the click
 * listener for the share buttons and the socket error banner. mAuction, mLastItemSelected,
 * mLastItemSelectedPos and the login request codes are declared in a superclass.
 */
public class AuctionLotsActivity extends CatalogBaseActivity implements PlaceBidFragment.Callbacks, ClassicAuctionInfoFragment.Callbacks, View.OnClickListener {
    public static final String TAG = "AuctionLotsActivity";
    /**
     * Created in init. Many callers null-check it, but updateMenuItems, setupTimer,
     * getLotQueryFragment, the refresh menu action and the bid response handler dereference it
     * directly, so they need init to have run first.
     */
    protected AuctionLotsActivityBasePresenter mAuctionLotsActivityPresenter;
    /**
     * Bundle key under which onSaveInstanceState stores whether the presenter's details fragment
     * is visible.
     */
    private static final String EXTRA_DETAILS_VISIBLE = "com.fentazo.auctions.isFragmentDetailsVisible";
    /**
     * ViewPager page indexes used by trackView and onViewLotsButtonClicked.
     */
    private static final int PAGE_AUCTION_DETAILS = 0;
    private static final int PAGE_AUCTION_LOTS = 1;
    /**
     * Request code for BidderRegistrationActivity. A RESULT_OK on it makes onActivityResult
     * refresh the user profile.
     */
    private static final int ARG_REGISTER_TO_BID_REQUEST = 100;
    /**
     * Only one countdown should tick, so setupTimer cancels the previous one before it builds a
     * new one. onStop also cancels it.
     */
    private CountDownTimer mTimeLeftCountDownTimer;
    /**
     * Amount from the last onPlaceBidClick. It is copied into the selected lot when the
     * BidSubmitResponseEvent arrives.
     */
    private String mAmount;
    /**
     * Fragment mode restored from saved state, or -1 when there is no saved state.
     */
    private int mode;
    /**
     * Last filters from onSearchFiltersApplied. They stay null until the first apply, and the
     * live-mode checks in onPause and the connection error handler treat null as not live.
     */
    private SearchFilterParameters filterParameters;
    /**
     * Kept from createCatalogOptionsMenu so the search item can be found later.
     * onSearchFiltersApplied dereferences it without a null check.
     */
    private Menu mActionBarMenu;
    /**
     * Socket connection error banner. It is clickable to retry, and it is shown only in live view
     * mode.
     */
    private ConstraintLayout constraintSocketConnectionError;

    /**
     * Registered in onStart with priority 100 for the action named after the PushNotification
     * class. Only outbid notifications are consumed; every other type passes on to receivers of
     * lower priority.
     */
    private BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // refresh only if the push notification was a received outbid notification.
            PushNotification notification = intent.getParcelableExtra(PushNotification.ARG_NOTIFICATION);

            // The notification extra and its event type are dereferenced without a check. The type
            // is trimmed and compared ignoring case, so " OUTBID " style variants still match.
            String type = notification.getEventType().trim();

            if (type.compareToIgnoreCase(PushNotification.MSG_OUTBID_NOTIFICATION) == 0) {
                // The reload's answer arrives later as a LotDetailsResponseEvent, which updates
                // that lot's row.
                getLotQueryFragment().reloadItemIfVisible(notification.getAffectedRowId());
                // Stops the ordered broadcast here, so receivers of lower priority never see an
                // outbid notification while this screen is started.
                abortBroadcast();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The lots screen is a child screen reached with Up, so the side menu drawer is turned
        // off.
        setMenuDrawerEnabled(false);

        // Must run before the presenter calls below, because init creates the presenter.
        init(savedInstanceState);

        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.hideShareActionBarIfNeeded();
            showJumpToLotOverlayIfNeeded();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_lots;
    }

    /**
     * Reads the auction extra, creates the presenter, restores the mode and sets up the share row
     * and the error banner. When the extras are missing, mAuction keeps whatever value the
     * superclass gave it.
     */
    public void init(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mAuction = b.getParcelable(ARG_AUCTION);
            if (mAuction != null) {
                // update the activity's title
                setTitle(BrandingController.transformToHybridText(String.format(getString(R.string.activity_lots_title), mAuction.getLotCount())));
            }
        }

        // The presenter is created even when mAuction is null, so later code that reads mAuction
        // cannot rely on the presenter to guard it.
        mAuctionLotsActivityPresenter = AuctionLotsActivityPhonePresenter.instantiate(this, mAuction);

        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(LotQueryFragment.ARG_MODE, -1);
        } else {
            mode = -1;
        }

        // Enable/Disable Share via Facebook
        View btnShareViaFacebook = findViewById(R.id.btnShareViaFacebook);
        // Users not logged in through Facebook do not see the Facebook share button or its
        // separator.
        if (btnShareViaFacebook != null &&
                !AuthController.getInstance().isFacebookUser()) {
            btnShareViaFacebook.setVisibility(View.GONE);

            // The separator is looked up by name. When the layout has no such id, getIdentifier
            // returns 0, findViewById gives null, and the null check skips it.
            View facebookSeparator = findViewById(
                    getResources().getIdentifier("facebookSeparator",
                            "id", getPackageName()
                    )
            );
            if (facebookSeparator != null) {
                facebookSeparator.setVisibility(View.GONE);
            }
        }

        // The generic share label is hidden in every case, while the top separator is shown.
        View lblShare = findViewById(R.id.lblShare);
        if (lblShare != null) {
            lblShare.setVisibility(View.GONE);
        }

        View sepShareActionsTop = findViewById(
                getResources().getIdentifier("sepShareActionsTop",
                        "id", getPackageName()
                )
        );
        if (sepShareActionsTop != null) {
            sepShareActionsTop.setVisibility(View.VISIBLE);
        }

        // Each share button that exists in the inflated layout is routed to onClick, which tells
        // them apart by view id.
        View btnShare = findViewById(R.id.btnShare);
        if (btnShare != null) {
            btnShare.setOnClickListener(this);
        }

        View btnShareViaEmail = findViewById(R.id.btnShareViaEmail);
        if (btnShareViaEmail != null) {
            btnShareViaEmail.setOnClickListener(this);
        }

        // The Facebook button gets a listener even when it was hidden above; hidden views receive
        // no clicks.
        View btnShareViaFacebookButton = findViewById(R.id.btnShareViaFacebook);
        if (btnShareViaFacebookButton != null) {
            btnShareViaFacebookButton.setOnClickListener(this);
        }

        View btnShareViaGooglePlus = findViewById(R.id.btnShareViaGooglePlus);
        if (btnShareViaGooglePlus != null) {
            btnShareViaGooglePlus.setOnClickListener(this);
        }

        View btnShareViaTwitter = findViewById(R.id.btnShareViaTwitter);
        if (btnShareViaTwitter != null) {
            btnShareViaTwitter.setOnClickListener(this);
        }

        // Clicking the banner retries the lot query (see onClick).
        constraintSocketConnectionError = findViewById(R.id.llSocketConnectionError);
        if (constraintSocketConnectionError != null) {
            constraintSocketConnectionError.setOnClickListener(this);
        }
    }

    /**
     * Acts only for timed auctions. setupTimer always shows the time-left view first; then, for an
     * auction that has started and is not closed, the view is shown again only when the time left
     * is negative. Every other state hides it. Example: an auction that has not started gets a
     * running timer but a hidden view.
     */
    private void handleAuctionType() {

        if (mAuction != null) {

            if (mAuction.isTimedAuction()) {
                setupTimer();

                if (mAuction.isStarted() && !mAuction.isAuctionClosed() && mAuctionLotsActivityPresenter != null) {
                    // With negative time, CountDownTimer.start calls onFinish at once, and that
                    // hides the view. This call shows it again for a running auction.
                    if (mAuction.getTimeLeftInMillis() < 0) {
                        mAuctionLotsActivityPresenter.showTimeLeftView();
                    }
                } else {
                    if (mAuctionLotsActivityPresenter != null) {
                        mAuctionLotsActivityPresenter.hideTimeLeftView();
                    }
                }
            }
        }
    }

    /**
     * Counts down from the auction's remaining time in 1000 ms steps. Each tick passes the
     * milliseconds left to the presenter. Example: 5000 ms left gives ticks near 5000, 4000 and so
     * on, then onFinish hides the view.
     */
    private void setupTimer() {
        if (mTimeLeftCountDownTimer != null) {
            mTimeLeftCountDownTimer.cancel();
        }

        mAuctionLotsActivityPresenter.showTimeLeftView();

        mTimeLeftCountDownTimer = new CountDownTimer(mAuction.getTimeLeftInMillis(), 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mAuctionLotsActivityPresenter != null) {
                    mAuctionLotsActivityPresenter.updateTimeLeftView(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                if (mAuctionLotsActivityPresenter == null) {
                    return;
                }
                mAuctionLotsActivityPresenter.hideTimeLeftView();
            }
        }.start();
    }

    /**
     * Saves the details visibility and the fragment's current mode. init reads the mode back under
     * the same ARG_MODE key. Nothing is saved when the presenter is null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAuctionLotsActivityPresenter != null) {
            outState.putBoolean(EXTRA_DETAILS_VISIBLE, mAuctionLotsActivityPresenter.isDetailsFragmentVisible());
            outState.putInt(LotQueryFragment.ARG_MODE, getLotQueryFragment().getMode());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events from the socket bus arrive in the onEventMainThread methods below, such as
        // TimedAuctionEvent.ConnectionError. onStop unregisters the same bus.
        BaseApplication.get(this).getTimedAuctionSocketEventBus().register(this);

        IntentFilter filter = new IntentFilter(PushNotification.class.getName());
        // A higher priority ranks this receiver ahead of lower-priority receivers of the ordered
        // broadcast, so abortBroadcast in onReceive can hold the outbid notification back from
        // them.
        filter.setPriority(100);
        registerReceiver(mPushNotificationReceiver, filter);

        trackView();
        // The countdown is rebuilt each time the screen is started, because onStop cancels it.
        handleAuctionType();
    }

    @Override
    protected void onStop() {
        // Undoes exactly what onStart registered. Unregistering a receiver that was never
        // registered throws, so the two methods must stay paired.
        super.onStop();
        BaseApplication.get(this).getTimedAuctionSocketEventBus().unregister(this);
        unregisterReceiver(mPushNotificationReceiver);

        if (mTimeLeftCountDownTimer != null) {
            mTimeLeftCountDownTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh answers with a UserProfileRefreshedEvent, which reattaches the details
        // fragment and re-merges bids into the selected lot.
        getUserController().refreshUserProfile();
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.initHeaderFragmentManager();
            mAuctionLotsActivityPresenter.reattachDetailsFragment();
        }
        // Merges the user's registration bids into the selected lot once more, in case they
        // changed while the screen was paused.
        updateLastSelectedItem();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // In live view mode the selection is dropped on pause, so updateLastSelectedItem and the
        // bid events have no stale lot to write back.
        if( filterParameters != null &&
                filterParameters.isViewModeLive() ){

            mLastItemSelected = null;

        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View view) {
        // Share channels passed to ShareUtils: 0 generic, 1 email, 2 Twitter, 3 Google Plus, 4
        // Facebook, each followed by an analytics event under the matching label.
        switch (view.getId()) {
            case R.id.btnShareViaTwitter:
                ShareUtils.launchShare(getResources(), this, 2, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaTwitter", null);
                break;
            case R.id.btnShare:
                ShareUtils.launchShare(getResources(), this, 0, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGeneric", null);
                break;
            case R.id.btnShareViaEmail:
                ShareUtils.launchShare(getResources(), this, 1, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaEmail", null);
                break;
            case R.id.btnShareViaGooglePlus:
                ShareUtils.launchShare(getResources(), this, 3, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaGooglePlus", null);
                break;
            case R.id.btnShareViaFacebook:
                ShareUtils.launchShare(getResources(), this, 4, mAuction, null);
                AnalyticsUtils.getInstance().trackEvent("UI", "ShareClick", "ShareViaFacebook", null);
                break;
            // The live badge starts the join flow and shows the spinner.
            case R.id.live_now_clickable_badge:
                onJoinNowButtonClicked();
                break;
            case R.id.llSocketConnectionError:
                // The banner retries the lot query only with internet access; without it, an IO
                // error alert is shown instead.
                if (Utils.hasInternetAccess(this)){
                    getLotQueryFragment().refresh();
                }
                else {
                    CroutonWrapper.showAlert(this, getString(R.string.error_title_serverIOException));
                }
                break;
            default:
                // Views not handled here go to the superclass's click handling.
                super.onClick(view);
                break;
        }
    }

    @Override
    protected boolean useDataBinding(ViewGroup container) {
        // Inflates activity_lots through data binding, attached to the given container, and gives
        // the binding the branding color and icon managers.
        ActivityLotsBinding binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_lots, container, true);
        binding.setColorManager(BaseApplication.getAppInstance().getBrandingController().getColorManager());
        binding.setIconManager(BaseApplication.getAppInstance().getBrandingController().getIconManager());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branch order matters: a RESULT_OK on 1222 is always taken by this branch, so the next
        // branch acts only on 122 results. A non-OK result falls through to the superclass.
        if (requestCode == 1222 && resultCode == RESULT_OK) {
            // if the lot details screen has an updated lot, get it and set the lot to be refreshed
            AuctionLotSummaryEntry updatedLot = data.getParcelableExtra(LotItemReviewFragment.ARG_AUCTION_LOT_SUMMARY_ENTRY);

            if (updatedLot != null) {
                mLastItemSelected = updatedLot;
                updateLastSelectedItem();
            }

        } else if (resultCode == RESULT_OK &&
                (requestCode == 122 || requestCode == 1222)) {
            // The returned lot becomes the selection and is refreshed with the user's bids.
            onPlaceBidResult(data.getParcelableExtra(PlaceBidBaseActivity.ARG_LOT_SUMMARY));
        } else if (resultCode == RESULT_OK &&
                (requestCode == ARG_REGISTER_TO_BID_REQUEST)) {
            getUserController().refreshUserProfile();
        } else if (resultCode == RESULT_OK &&
                (requestCode == REQUEST_LOGIN)) {
            LotQueryFragment fragment = getLotQueryFragment();

            // After a login the lot query is reloaded.
            if(fragment != null)
                fragment.refresh();

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Needs a presenter, because there is no null check.
     */
    public void updateMenuItems() {
        mAuctionLotsActivityPresenter.updateMenuItems(filterParameters);
    }


    /**
     * Tracks the lots screen when there is no presenter. Otherwise it tracks whichever ViewPager
     * page is current: page 0 is details and page 1 is lots. Nothing is tracked when the pager is
     * missing or on any other page.
     */
    public void trackView() {
        if (mAuctionLotsActivityPresenter == null) {
            AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
            return;
        }

        ViewPager viewPager = mAuctionLotsActivityPresenter.getViewPager();

        if (viewPager != null) {
            int currentPage = viewPager.getCurrentItem();
            if (currentPage == PAGE_AUCTION_DETAILS) {
                AnalyticsUtils.getInstance().trackView("AuctionDetailsScreen");
            } else if (currentPage == PAGE_AUCTION_LOTS) {
                AnalyticsUtils.getInstance().trackView("AuctionLotsScreen");
            }
        }
    }

    @Override
    public void onViewLotsButtonClicked() {
        if (mAuctionLotsActivityPresenter != null && mAuctionLotsActivityPresenter.getViewPager() != null) {
            // Smooth-scrolls to the lots page.
            mAuctionLotsActivityPresenter.getViewPager().setCurrentItem(PAGE_AUCTION_LOTS, true);
        }
    }

    @Override
    public void onJoinNowButtonClicked() {
        // The spinner stays until a JoinRoomResponseEvent or JoinRoomErrorEvent hides it.
        joinNowIfPossible();
        showProgressBar(true);
    }

    @Override
    protected void userLoggedIn(){
        // After login the lot query is reloaded.
        getLotQueryFragment().refresh();
    }

    @Override
    public final void onEventMainThread(LiveSales.JoinRoomResponseEvent aEvent) {
        super.onEventMainThread(aEvent);
        showProgressBar(false);
    }

    @Override
    public final void onEventMainThread(LiveSales.JoinRoomErrorEvent aEvent) {
        super.onEventMainThread(aEvent);
        showProgressBar(false);
        UserController userController = getUserController();

        // For a registered user, a declined registration gets its own dialog. Otherwise an
        // exception whose localized message is exactly "timeout" gets the timeout dialog, and any
        // other error gets a crouton. Any other registration state takes the default branch.
        if(userController.isRegisteredToAuction(mAuction.getId())){
            RegistrationEntry registrationEntry = userController.getAuctionRegistration(mAuction.getId());
            RegistrationEntry.PendingRegistrationState state = registrationEntry.getPendingRegistrationState();
            switch (state) {
                case DECLINED:
                    showDeclinedRegistrationDialog();
                    break;
                default:
                    if ("timeout".equals(aEvent.getException().getLocalizedMessage())) {
                        showTimeoutAlertDialog();
                    } else {
                        ClientErrorWrapper.showErrorCrouton(this, aEvent.getException());
                    }
            }
            return;
        }

        // An unregistered user with unified registration only sees the error. Without unified
        // registration, the bidder registration flow opens.
        if (TenantBuildRules.getInstance().useUnifiedRegistration()) {
            ClientErrorWrapper.showErrorCrouton(this, aEvent.getException());
        } else {
            onRegisterToBidButtonClicked();
        }
    }

    /**
     * The OK listener does nothing; the AlertDialog dismisses itself when a button is pressed.
     */
    private void showTimeoutAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.error_title_unknown)
                .setMessage(R.string.bidding_room_timeout_connection_error_text)
                .setPositiveButton(R.string.btnOK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .show();
    }

    /**
     * Swaps the live badge layout and the spinner. All three views must exist in the layout,
     * because there are no null checks. Example: show=true makes the layout GONE and the spinner
     * VISIBLE, and the clickable badge GONE only when the join-now badge feature is disabled.
     */
    private void showProgressBar(boolean show){
        View layoutLiveNowBadge = findViewById(R.id.layoutLiveNowBadge);
        View liveNowBadge = findViewById(R.id.live_now_clickable_badge);


        // The spinner and the badge layout are swapped. The clickable live badge goes with its
        // layout, and is toggled only when the join-now badge feature is disabled.
        layoutLiveNowBadge.setVisibility(show ? View.GONE : View.VISIBLE);

        if (!TenantBuildRules.getInstance().isJoinLiveAuctionNowBadgeEnabled()) {
            liveNowBadge.setVisibility(show ? View.GONE : View.VISIBLE);
        }

        findViewById(R.id.progressBarLiveNowBadge).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * A registered user opens BidderRegistrationActivity with the auction and registrationType 1.
     * Its RESULT_OK comes back on ARG_REGISTER_TO_BID_REQUEST and refreshes the profile. Anyone
     * else is asked to log in.
     */
    @Override
    public void onRegisterToBidButtonClicked() {

        AuthController authController = AuthController.getInstance();
        if (authController.isRegistered()) {

            Intent registrationIntent = new Intent(this, BidderRegistrationActivity.class);

            registrationIntent.putExtra(LiveAuctionService.AUCTION_KEY, mAuction);
            registrationIntent.putExtra("registrationType", 1);

            startActivityForResult(registrationIntent, ARG_REGISTER_TO_BID_REQUEST);

            AnalyticsUtils.getInstance().trackEvent("App", "ItemDetails",
                    "RegisterToBid", null);
        } else {

            /* show dialog */
            showLoginRequiredDialog();
        }
    }

    @Override
    public void onContactUsButtonClicked(){
        // ACTION_DIAL opens the dialer with the tenant's number filled in; it does not place the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + TenantBuildRules.getInstance().getContactPhoneNumber())));
    }

    @Override
    public void onTermsAndServiceButtonClicked(){

        // Opens the terms page in a WebView as a child screen without the menu drawer. The drawer
        // option is still set to upcoming auctions.
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra(WebViewActivity.ARG_PAGE, "terms-and-conditions-root");
        webViewIntent.putExtra(WebViewActivity.ARG_TOP_LEVEL, false);
        webViewIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_ENABLED, false);
        webViewIntent.putExtra(WebViewActivity.ARG_MENU_DRAWER_OPTION,
                MenuDrawerActivity.MenuDrawerOption.UPCOMING_AUCTIONS.getValue()
        );
        startActivity(webViewIntent);
    }

    @Override
    public void onContactUsEmailButtonClicked(){

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email apps, and EXTRA_EMAIL takes an
        // array of addresses.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                TenantBuildRules.getInstance().getContactEmailAddress()});

        startActivity(Intent.createChooser(
                        emailIntent,
                        getString(R.string.send_email_title)
                )
        );
    }

    @Override
    protected boolean isMultiPane() {
        // Read from a resource bool, so the answer can differ by device configuration.
        return getResources().getBoolean(R.bool.auction_lots_details_multi_pane);
    }

    @Override
    protected boolean isDetailsPaneVisible() {
        // With no presenter, the details pane counts as hidden and show or hide calls do nothing.
        if (mAuctionLotsActivityPresenter == null) {
            return false;
        }

        return mAuctionLotsActivityPresenter.isDetailsPaneVisible();
    }

    @Override
    protected void showDetailsPane() {
        if (mAuctionLotsActivityPresenter == null) {
            return;
        }

        mAuctionLotsActivityPresenter.showDetailsPane();
    }

    @Override
    protected void hideDetailsPane() {
        if (mAuctionLotsActivityPresenter == null) {
            return;
        }

        mAuctionLotsActivityPresenter.hideDetailsPane();
    }

    @Override
    protected boolean createCatalogOptionsMenu(Menu menu) {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.createCatalogOptionsMenu(menu);
        }
        // The menu is kept even when there is no presenter, because onSearchFiltersApplied and the
        // jump-to-lot action look up the search item in it.
        mActionBarMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_refresh:
                // A refresh reloads both the lot list and the classic auction details, and only
                // with internet access.
                if (Utils.hasInternetAccess(this)) {
                    getLotQueryFragment().refresh();
                    mAuctionLotsActivityPresenter.refreshClassicAuctionDetailsFragment();
                    AnalyticsUtils.getInstance().trackEvent("UI", "ActionBar", "Refresh", null);
                }
                else {
                    CroutonWrapper.showAlert(this, getString(R.string.error_title_serverIOException));
                }
                break;
            case R.id.menu_jump_to_lot:

                // Jump-to-lot opens the search action view, so the user can type a lot number.
                if (mActionBarMenu != null) {
                    MenuItem searchItem = mActionBarMenu.findItem(R.id.menu_search);

                    if (searchItem != null) {
                        searchItem.expandActionView();
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected LotQueryFragment getLotQueryFragment() {
        // Prefers the lot fragment owned by the presenter's pager adapter. It falls back to the
        // superclass's fragment when there is no adapter or the adapter has no fragment yet.
        if (mAuctionLotsActivityPresenter.getAdapter() != null) {
            LotQueryFragment fragment = mAuctionLotsActivityPresenter.getAdapter().getLotQueryFragment();
            if (fragment != null) {
                return fragment;
            }
        }

        return super.getLotQueryFragment();
    }

    /**
     * Turns the filters into a lots query URL for the fragment. The my-bids view can stop early
     * without changing the URL. Both mActionBarMenu and its search item must exist. Search is made
     * visible first and is hidden again only for live mode.
     */
    @Override
    protected void onSearchFiltersApplied(SearchFilterParameters filterParams) {

        this.filterParameters = filterParams;

        LotQueryFragment fragment = getLotQueryFragment();
        MenuItem searchItem = mActionBarMenu.findItem(R.id.menu_search);
        searchItem.setVisible(true);

        if (filterParams.isViewModeList()) {
            fragment.setMode(LotQueryFragment.MODE_AUCTION_LOTS, false);
        } else if (filterParams.isViewModeGrid()) {
            fragment.setMode(LotQueryFragment.MODE_AUCTION_LOT_IMAGE_GRID, false);
        } else {
            // Any view mode other than list or grid gets live mode and sort 4. Sort 4 becomes
            // TIME_LEFT_ACTIVE ascending in the chain below, and search is hidden and collapsed.
            fragment.setMode(LotQueryFragment.MODE_AUCTION_LOT_LIVE_MODE, false);
            filterParams.setSortBy(4);
            searchItem.collapseActionView();
            searchItem.setVisible(false);
            // A non-zero view type then switches back to the lots mode, so live mode holds only
            // while the view type is 0.
            if (filterParams.getViewType() != 0) {
                fragment.setMode(LotQueryFragment.MODE_AUCTION_LOTS, false);
            }
        }

        // Default query base: the auction's own lot URL.
        String baseUrl = mAuction.getLotUrl();

        AuctionsApiUrlParamBuilder builder = new AuctionsApiUrlParamBuilder(baseUrl);

        // view type: 1 = my bids, 2 = watched lots
        switch (filterParams.getViewType()) {
            case 1:
                // When no registration is found and unified registration is off, the my-bids view
                // offers registration, shows an empty state and clears the list, leaving the
                // previous query URL in place.
                if (((BaseApplication) getApplication()).getUserController().getAuctionRegistration(mAuction.getId()) == null && !TenantBuildRules.getInstance().useUnifiedRegistration()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.error_title_unknown)
                            .setMessage(getString(R.string.dialog_not_registered))
                            .setPositiveButton(R.string.btn_register_to_bid,
                                    (dialog, which) -> onRegisterToBidButtonClicked()
                            )
                            .setNeutralButton(R.string.btnClose, null)
                            .show();
                    // The empty-state icon variant depends on whether blank backgrounds for empty
                    // screens are enabled.
                    int emptyIconResource =
                            DefaultBuildRules.getInstance().isBlankBackgroundForEmptyScreenEnabled() ?
                                    R.drawable.ico_nodata_bids :
                                    R.drawable.ico_nodata_bids_grey;

                    fragment.setEmptyResultsInfo(
                            new EmptyResultsInfo(
                                R.string.empty_no_placed_bids,
                                R.string.empty_no_placed_bids_more,
                                emptyIconResource
                            )
                    );
                    fragment.clearAllItems();
                    return;
                }

                // My bids switches to the auction lots endpoint, with all lots ordered by bid
                // group ascending and the current fieldsets. The builder made from the lot URL
                // above is replaced.
                baseUrl = AuctionsApiURLs.getAuctionLotsUrl(mAuction.getId());
                builder = new AuctionsApiUrlParamBuilder(baseUrl).setAllLots().orderBy(OrderByField.BID_GROUP, OrderValue.ASC).setFieldset(getFieldsets());
                break;
            case 2:
                // Watched lots keep the lot URL and add a watched filter.
                builder.setWatched(BooleanQueryValue.ALWAYS_TRUE);
                break;
            default:
                break;
        }
        builder.setCategories(filterParams.getCategories());
        // Sort codes: 0 lot number, 1 artist, 2 low estimate ascending, 3 high estimate
        // descending, 4 time left, 5 and 6 vintage ascending and descending, 7 newest created, 8
        // and 9 current bid ascending and descending. Any other value adds no order clause here.
        // Example: 3 gives ESTIMATE_HIGH DESC.
        int sortBy = filterParams.getSortBy();
        if (sortBy == 0) {
            builder.orderBy(OrderByField.LOT_NUMBER, OrderValue.ASC);
        } else if (sortBy == 1) {
            builder.orderBy(OrderByField.ARTIST_NAME, OrderValue.ASC);
        } else if (sortBy == 2) {
            builder.orderBy(OrderByField.ESTIMATE_LOW, OrderValue.ASC);
        } else if (sortBy == 3) {
            builder.orderBy(OrderByField.ESTIMATE_HIGH, OrderValue.DESC);
        } else if (sortBy == 4) {
            builder.orderBy(OrderByField.TIME_LEFT_ACTIVE, OrderValue.ASC);
        } else if(sortBy == 5) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.ASC);
        } else if(sortBy == 6) {
            builder.orderBy(OrderByField.VINTAGE, OrderValue.DESC);
        } else if(sortBy == 7) {
            builder.orderBy(OrderByField.CREATED, OrderValue.DESC);
        } else if(sortBy == 9) {
            builder.orderBy(OrderByField.CURRENT_BID, OrderValue.DESC);
        } else if(sortBy == 8) {
            builder.orderBy(OrderByField.CURRENT_BID, OrderValue.ASC);
        }

        // A null or empty bottle type adds no bottle size filter.
        if (filterParams.getBottleType() != null && !filterParams.getBottleType().isEmpty()) {
            builder.setBottleSize(filterParams.getBottleType());
        }

        if (filterParams.isIncludeMixedLots()) {
            builder.setMixedLots();
        }

        if (filterParams.isCardboardOnlyLots()) {
            builder.setPackageType();
        }

        if (filterParams.getMaxVintageYear() != null) {
            builder.setVintageRangeHigh(filterParams.getMaxVintageYear());
        }

        if (filterParams.isSingleBottleLots()) {
            builder.setSingleBottleLots();
        }

        if (filterParams.getMinVintageYear() != null) {
            builder.setVintageRangeLow(filterParams.getMinVintageYear());
        }

        // No-vintage wines set both year bounds to the literal string "null". These calls come
        // after the vintage range calls.
        if (filterParams.isWinesWithNoVintage()) {
            builder.setVintageYearHigh("null");
            builder.setVintageYearLow("null");
        }

        // The empty second argument goes with the built URL, and the flag is true whenever the
        // filters differ from their defaults.
        fragment.setBaseUrl(builder.build(), "", !filterParams.hasDefaultValues());
    }

    @Override
    protected void onSearchViewQueryTextChange(boolean collapsed, String query) {
        if (mAuctionLotsActivityPresenter != null) {
            // Search view events are handled by the presenter, and ignored when there is none.
            mAuctionLotsActivityPresenter.onSearchViewQueryTextChange(collapsed, query);
        }
    }

    @Override
    protected void onSearchClick() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.onSearchClick();
        }
    }

    @Override
    protected void onSearchViewClose() {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.onSearchViewClose();
        }
    }



    @Override
    protected void navigateUp() {
        // Up behaves exactly like Back.
        onBackPressed();
    }

    @Override
    public void onLotItemClick(final int position, AuctionLotSummaryEntry item) {

        // The selection is recorded before the feature check, so bid and profile events can still
        // update the tapped lot when lot review is disabled.
        mLastItemSelected = item;
        mLastItemSelectedPos = position;

        if (!TenantBuildRules.getInstance().isLotItemReviewEnabled()) {
               return;
        }

        // The presenter gets the first chance to handle the selection. Only when it returns false
        // does the superclass's default lot handling run. With no presenter, nothing happens.
        if (mLastItemSelected != null && mAuctionLotsActivityPresenter != null && !mAuctionLotsActivityPresenter.onItemSelected(item)) {
            super.onLotItemClick(mLastItemSelectedPos, mLastItemSelected);
        }
    }

    @Override
    public void onPlaceBidClick(String amount) {
        // The amount is kept so the success event can record it on the lot. The answer arrives as
        // a BidSubmitResponseEvent or a BidSubmitErrorEvent.
        mAmount = amount;
        submitBid(amount, null);
    }

    @Override
    public void onDeleteBid() {

    }

    @Override
    public void onWatchLot(AuctionLotSummaryEntry item, boolean state) {

    }

    @Override
    public void onSelectButtonClick() {

    }

    @Override
    public void onUpdateBid(String amount) {

    }

    @Override
    public void onLoginToPlaceBid() {
        // AuthActivity returns to this screen. Its REQUEST_LOGIN_TO_BID result is not matched in
        // onActivityResult here, so it goes to the superclass.
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra(AuthActivity.ARG_RETURN_TO_CALLER, true);
        startActivityForResult(intent, REQUEST_LOGIN_TO_BID);
    }

    /**
     * Needs a non-null selection. The timed-auction bid is set only when present, but the bid
     * entry and mAmount always overwrite the lot's values before the presenter redraws the row at
     * mLastItemSelectedPos.
     */
    public void onEventMainThread(BidSubmitResponseEvent event) {
        BidEntry bidEntry = event.getBidEntry();
        TimedAuctionBidEntry timedAuctionBidEntry = event.getTimedAuctionBidEntry();
        if (timedAuctionBidEntry != null){
            mLastItemSelected.setTimedAuctionBid(timedAuctionBidEntry);
        }
        mLastItemSelected.setBidEntry(bidEntry);
        mLastItemSelected.setBidValue(mAmount);

        mAuctionLotsActivityPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
    }

    public void onEventMainThread(BidSubmitErrorEvent event) {
        ClientErrorWrapper.showErrorCrouton(this, event.getError());
    }

    protected void onPlaceBidResult(AuctionLotSummaryEntry lot) {
        // A null lot clears the selection, and updateLastSelectedItem then returns early.
        mLastItemSelected = lot;
        updateLastSelectedItem();
    }

    public int getMode() {
        // Returns the mode restored in init, or -1 when there was no saved state.
        return mode;
    }

    @Override
    public void onEventMainThread(UserProfileRefreshedEvent event) {
        if (mAuctionLotsActivityPresenter != null) {
            mAuctionLotsActivityPresenter.reattachDetailsFragment();
        }

        // Re-runs the bid merge for the current selection, because the refreshed profile may hold
        // new registration bids.
        onPlaceBidResult(mLastItemSelected);

        super.onEventMainThread(event);
    }

    public void onEventMainThread(AuctionResponseEvent event) {
        // Replaces the auction and re-evaluates the countdown for the new data.
        mAuction = event.auction;
        handleAuctionType();
    }

    public void onEventMainThread(LotQueryResponseEvent event) {
        event.getQueryInfo().getPageStartOffset();
    }

    public void onEventMainThread(LotDetailsResponseEvent event) {
        // Details are loaded for the visible lot a push names (reloadItemIfVisible), which need not
        // be the selected one. That lot's row, and the selection if it is that lot, get the summary
        // part of the answer: a detail entry cannot be bound in the list (getTruncatedDescription
        // throws).
        Parcel parcel = Parcel.obtain();
        // Converts the detail entry to a summary by writing it to a parcel, rewinding to position
        // 0 so CREATOR reads from the start, and then recycling the parcel into the pool.
        event.getLotDetailEntry().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AuctionLotSummaryEntry lot = AuctionLotSummaryEntry.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        if (mLastItemSelected != null && Utils.equals(mLastItemSelected.getId(), lot.getId())) {
            mLastItemSelected = lot;
        }
        // The position counts every lot, so it matches the list index. Every row with the same id
        // gets the summary, not only the first.
        int position = 0;
        for (AuctionLotSummaryEntry item : getLotQueryFragment().getLots()) {
            if (Utils.equals(item.getId(), lot.getId())) {
                getLotQueryFragment().updateItem(position, lot);
            }
            position++;
        }
    }

    /**
     * Requires a position above -1, a loaded user profile and a selection. The registration is
     * looked up by mAuction's id, or by the lot's own auction when mAuction is null. Each bid
     * whose lot id matches is assigned in turn, so with two matches the later one wins.
     */
    private void updateLastSelectedItem() {
        if (mLastItemSelectedPos > -1) {
            UserController userController = BaseApplication.getAppInstance().getUserController();
            if (userController.getUserProfile() == null) {
                return;
            }
            if(mLastItemSelected == null){
                return;
            }

            RegistrationEntry entry = userController.getAuctionRegistration(mAuction != null ? mAuction.getId() : mLastItemSelected.getAuction().getId());

            if (entry != null) {
                for (BidEntry bid : entry.getBids()) {
                    if (bid.getLotId().equals(mLastItemSelected.getId())) {
                        mLastItemSelected.setBidEntry(bid);
                    }
                }
            }
            // The redraw happens even without a registration, so a lot returned from another
            // screen still shows its new state.
            if (mAuctionLotsActivityPresenter != null) {
                mAuctionLotsActivityPresenter.updateItem(mLastItemSelectedPos, mLastItemSelected);
            }
        }
    }

    public void onEventMainThread(TimedAuctionEvent.ConnectionError e) {
        // Acts only while the banner exists and is not already visible. Outside live mode the
        // banner is set GONE, so each repeated error notifies the fragment again. In live mode,
        // once the banner is shown, later errors are ignored until it is hidden.
        if( constraintSocketConnectionError != null &&
                constraintSocketConnectionError.getVisibility() != View.VISIBLE){

            constraintSocketConnectionError.setVisibility((filterParameters != null
                    && filterParameters.isViewModeLive()) ? View.VISIBLE : View.GONE);
            getLotQueryFragment().notifySocketConnectionError();
        }

    }

    /**
     * Exposes the banner so other code can hide it again after a reconnect.
     */
    public ConstraintLayout getConstraintSocketConnectionError() {
        return constraintSocketConnectionError;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true always displays the menu. The superclass's onPrepareOptionsMenu is not
        // called here.
        return true;
    }
}
