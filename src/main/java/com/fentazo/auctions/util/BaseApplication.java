/*
 * Creates the shared services when the process starts and stores itself as the process-wide
 * instance. The services are built in dependency order: a private event bus for the timed auction
 * socket, the job queue, the API adapter, the branding controller, and then the controllers that
 * take the job queue. The object listens on its own socket bus for connection success and error
 * events to track whether the timed socket is up. Other code reaches these objects through
 * getAppInstance or get(Context) and the getters, which return null until onCreate has run.
 */
package com.fentazo.auctions.util;

import android.app.Application;
import android.content.Context;

import com.fentazo.auctions.automation.BrandingController;
import com.fentazo.auctions.controller.AuctionController;
import com.fentazo.auctions.controller.BidController;
import com.fentazo.auctions.controller.LotController;
import com.fentazo.auctions.controller.SearchController;
import com.fentazo.auctions.controller.UserController;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.api.timed.TimedAuctionEvent;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import de.greenrobot.event.EventBus;

/**
 * The application: owns the job queue, the API adapter, the controllers and the event bus of the
 * timed auction socket.
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate; static access elsewhere depends on it, for example AuthController reads its
     * preferences through it.
     */
    private static BaseApplication sInstance;

    private JobManager mJobManager;
    private AuctionsApiServiceAdapter mApiService;
    private BrandingController mBrandingController;
    private UserController mUserController;
    private LotController mLotController;
    private BidController mBidController;
    private AuctionController mAuctionController;
    private SearchController mSearchController;
    // Separate from EventBus.getDefault(): fragments register the same object on both.
    private EventBus mTimedAuctionSocketEventBus;
    /**
     * Written by the bus handlers and read through isTimedSocketAvailable from any thread;
     * volatile makes the last write visible. It stays false until a success event arrives.
     */
    private volatile boolean mTimedSocketAvailable;

    public static BaseApplication getAppInstance() {
        return sInstance;
    }

    public static BaseApplication get(Context context) {
        // The cast holds for any context of this app, because its application context is this
        // class.
        return (BaseApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the controllers built below, and AuthController's check, can already reach
        // the application through getAppInstance.
        sInstance = this;
        mTimedAuctionSocketEventBus = EventBus.builder().build();
        // Registering makes the onEventMainThread handlers receive connection events posted on
        // this bus, delivered on the main thread.
        mTimedAuctionSocketEventBus.register(this);
        mJobManager = new JobManager(this, new Configuration.Builder(this).id("auctions").build());
        mApiService = new AuctionsApiServiceAdapter();
        mBrandingController = new BrandingController(this);
        mUserController = new UserController(this, mJobManager);
        mLotController = new LotController(mJobManager);
        mBidController = new BidController(mJobManager);
        mAuctionController = new AuctionController(mJobManager);
        mSearchController = new SearchController(mJobManager);
        // Runs after the controllers exist, and only when a token is stored, so signed-out users
        // cause no profile request at start-up.
        if (AuthController.getInstance().isRegistered()) {
            mUserController.refreshUserProfile();
        }
    }

    public void onEventMainThread(TimedAuctionEvent.ConnectionSuccess event) {
        mTimedSocketAvailable = true;
    }

    public void onEventMainThread(TimedAuctionEvent.ConnectionError event) {
        mTimedSocketAvailable = false;
    }

    public boolean isTimedSocketAvailable() {
        return mTimedSocketAvailable;
    }

    public EventBus getTimedAuctionSocketEventBus() {
        return mTimedAuctionSocketEventBus;
    }

    public AuctionsApiServiceAdapter getApiService() {
        return mApiService;
    }

    public BrandingController getBrandingController() {
        return mBrandingController;
    }

    public UserController getUserController() {
        return mUserController;
    }

    public LotController getLotController() {
        return mLotController;
    }

    public BidController getBidController() {
        return mBidController;
    }

    public AuctionController getAuctionController() {
        return mAuctionController;
    }

    public SearchController getSearchController() {
        return mSearchController;
    }
}
