/*
 * Fetches the user profile, stores it in the user controller and then posts
 * UserProfileRefreshedEvent; a failure posts UserProfileRefreshErrorEvent with the throwable.
 */
package com.fentazo.auctions.svc.job.user;

import com.fentazo.auctions.event.UserProfileRefreshErrorEvent;
import com.fentazo.auctions.event.UserProfileRefreshedEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Reloads the signed-in user's profile (registrations and bids).
 */
public class RefreshUserProfileJob extends BaseJob {

    public RefreshUserProfileJob() {
        super(new Params(1000).requireNetwork());
    }

    @Override
    public void onRun() throws Throwable {
        // Subclasses that run a request first and then call super.onRun reuse this store-then-post
        // step and the same error event.
        BaseApplication.getAppInstance().getUserController().setUserProfile(getApiService().getUserProfile());
        EventBus.getDefault().post(new UserProfileRefreshedEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new UserProfileRefreshErrorEvent(throwable));
        return false;
    }
}
