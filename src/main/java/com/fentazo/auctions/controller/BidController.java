/*
 * Queues bid and spending-limit requests as background jobs; each call returns before any request
 * runs.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.bid.SubmitBidJob;
import com.fentazo.auctions.svc.job.bid.UpdateMaxSpendableJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.path.android.jobqueue.JobManager;

public class BidController {

    private final JobManager mJobManager;

    public BidController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    public void submitBid(AuctionLotSummaryEntry lot, String amount) {
        // Only the lot's id is passed on; a null lot throws here on the caller's thread, before
        // anything is queued.
        mJobManager.addJobInBackground(new SubmitBidJob(lot.getId(), amount));
    }

    public void updateMaxSpendable(String auctionId, String amount) {
        mJobManager.addJobInBackground(new UpdateMaxSpendableJob(auctionId, amount));
    }
}
