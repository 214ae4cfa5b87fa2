/*
 * Queues auction loading as background jobs on the shared JobManager, one job per call, either by
 * auction id or by detail URL.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.auction.GetAuctionJob;
import com.path.android.jobqueue.JobManager;

public class AuctionController {

    private final JobManager mJobManager;

    public AuctionController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    /** Posts AuctionResponseEvent or AuctionRequestErrorEvent. */
    public void getAuction(String auctionId) {
        // Returns at once; the job runs later on the queue's threads.
        mJobManager.addJobInBackground(new GetAuctionJob(auctionId));
    }

    /** Same as getAuction, for an auction's detail_url. */
    public void getAuctionByUrl(String detailUrl) {
        mJobManager.addJobInBackground(new GetAuctionJob(detailUrl, true));
    }
}
