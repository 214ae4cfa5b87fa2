package com.fentazo.auctions.svc.job;

import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

/**
 * Base of the app's network jobs. A job posts its result from onRun and its error from
 * shouldReRunOnThrowable, which answers false: failed requests are not retried.
 */
public abstract class BaseJob extends Job {

    protected BaseJob(Params params) {
        super(params);
    }

    protected AuctionsApiServiceAdapter getApiService() {
        return BaseApplication.getAppInstance().getApiService();
    }

    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
