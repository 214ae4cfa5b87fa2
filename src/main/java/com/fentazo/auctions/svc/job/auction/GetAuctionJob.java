/*
 * Fetches one auction's details over the network, either by auction id or by a details URL, and
 * reports the outcome on the default EventBus. The two constructors fill exactly one of mAuctionId
 * and mUrl, and onRun uses that to choose between getAuction and getAuctionDetails before posting
 * an AuctionResponseEvent. If the run throws, shouldReRunOnThrowable posts an
 * AuctionRequestErrorEvent and refuses a retry.
 */
package com.fentazo.auctions.svc.job.auction;

import android.text.TextUtils;

import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiServiceAdapter;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionDetailResponse;
import com.fentazo.auctions.util.BaseApplication;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetAuctionJob extends BaseJob {
    private final String mAuctionId;
    /**
     * Marked transient, so Java serialization of the job skips it.
     */
    transient AuctionsApiServiceAdapter apiService = BaseApplication.getAppInstance().getApiService();
    private final String mUrl;

    public GetAuctionJob(String auctionId) {
        // Priority 1000; jobs sharing the "query-get-auction" group id are run one at a time by
        // the job queue.
        super(new Params(1000)
                .setGroupId("query-get-auction")
                .requireNetwork());
        mAuctionId = auctionId;
        mUrl = null;
    }

    public GetAuctionJob(String auctionDetailsUrl, boolean ignoreId) {
        super(new Params(1000)
                .setGroupId("query-get-auction")
                .requireNetwork());
        mAuctionId = null;
        mUrl = auctionDetailsUrl;
    }
    @Override
    public void onAdded() {
    }

    @Override
    protected void onCancel() {
    }

    @Override
    public void onRun() throws Throwable {
        AuctionDetailResponse auctionDetailResponse;
        // With both id and URL null or empty, nothing is posted, neither a response nor an error
        // event.
        if(!TextUtils.isEmpty(mAuctionId) || !TextUtils.isEmpty(mUrl)) {
            // A set URL wins; the id constructor always leaves mUrl null, so it reaches
            // getAuction.
            if(mUrl == null) {
                auctionDetailResponse = apiService.getAuction(mAuctionId);
            }else {
                auctionDetailResponse = apiService.getAuctionDetails(mUrl);
            }
            EventBus.getDefault().post(new AuctionResponseEvent(auctionDetailResponse.response));
        }
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // For URL-based jobs mAuctionId is null, so the error event carries a null id.
        EventBus.getDefault().post(new AuctionRequestErrorEvent(throwable, mAuctionId));
        return false;    }
}
