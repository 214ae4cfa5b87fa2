/*
 * Submits a bid of the given amount on a lot through the API service and posts
 * BidSubmitResponseEvent with the bid and the timed-auction bid taken from the answer; a failure
 * posts BidSubmitErrorEvent with its throwable and is not retried.
 */
package com.fentazo.auctions.svc.job.bid;

import com.fentazo.auctions.event.BidSubmitErrorEvent;
import com.fentazo.auctions.event.BidSubmitResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class SubmitBidJob extends BaseJob {

    private final String mLotId;
    private final String mAmount;

    public SubmitBidJob(String lotId, String amount) {
        // Priority 1000 and a network requirement, so the queue holds the job until the device is
        // online.
        super(new Params(1000).requireNetwork());
        mLotId = lotId;
        mAmount = amount;
    }

    @Override
    public void onRun() throws Throwable {
        AuctionsApiServiceAdapter.BidResponse response = getApiService().submitBid(mLotId, mAmount);
        EventBus.getDefault().post(new BidSubmitResponseEvent(response.getBid(), response.getTimedAuctionBid()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new BidSubmitErrorEvent(throwable));
        return false;
    }
}
