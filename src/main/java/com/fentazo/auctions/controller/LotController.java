/*
 * Queues lot list, lot detail and watch requests as background jobs on the JobManager; every call
 * returns at once without a result.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.lot.GetLotDetailsJob;
import com.fentazo.auctions.svc.job.lot.GetLotsJob;
import com.fentazo.auctions.svc.job.lot.WatchLotJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.path.android.jobqueue.JobManager;

public class LotController {

    private final JobManager mJobManager;

    public LotController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    /**
     * Posts LotQueryResponseEvent or LotQueryErrorEvent carrying this url instance.
     */
    public void getLots(String url, boolean useSession) {
        mJobManager.addJobInBackground(new GetLotsJob(url, useSession));
    }

    public void loadLotDetails(String detailUrl) {
        mJobManager.addJobInBackground(new GetLotDetailsJob(detailUrl));
    }

    /**
     * Unlike the other calls, the whole lot object and its list position go into the job, not just
     * an id or URL.
     */
    public void watchLot(int position, AuctionLotSummaryEntry lot, boolean watch) {
        mJobManager.addJobInBackground(new WatchLotJob(position, lot, watch));
    }
}
