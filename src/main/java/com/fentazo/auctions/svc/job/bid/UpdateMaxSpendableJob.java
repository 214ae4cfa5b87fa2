/*
 * Sends the auction id and amount to updateMaxSpendable, ignoring any returned value, and posts
 * UpdateMaxSpendableResponseEvent only after the call returns without throwing.
 */
package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.event.UpdateMaxSpendableErrorEvent;
import com.fentazo.auctions.event.UpdateMaxSpendableResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Saves the user's spending limit for an auction.
 */
public class UpdateMaxSpendableJob extends BaseJob {

    private final String mAuctionId;
    private final String mAmount;

    public UpdateMaxSpendableJob(String auctionId, String amount) {
        super(new Params(1000).requireNetwork());
        mAuctionId = auctionId;
        mAmount = amount;
    }

    @Override
    public void onRun() throws Throwable {
        getApiService().updateMaxSpendable(mAuctionId, mAmount);
        EventBus.getDefault().post(new UpdateMaxSpendableResponseEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // The error event carries no throwable, so subscribers learn only that saving failed, not
        // why; the job is then dropped rather than retried.
        EventBus.getDefault().post(new UpdateMaxSpendableErrorEvent());
        return false;
    }
}
