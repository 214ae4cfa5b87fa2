/*
 * Sends a watch or unwatch request for one lot and posts WatchItemSuccessEvent with the caller's
 * list position and the API's answer; a failure is only logged, so subscribers get no event when
 * the request fails.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.WatchItemSuccessEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Watches or unwatches a lot and posts the updated lot with its list position.
 */
public class WatchLotJob extends BaseJob {

    private static final String TAG = WatchLotJob.class.getSimpleName();
    private final int mPosition;
    private final AuctionLotSummaryEntry mLot;
    private final boolean mWatch;

    public WatchLotJob(int position, AuctionLotSummaryEntry lot, boolean watch) {
        super(new Params(1000).requireNetwork());
        mPosition = position;
        mLot = lot;
        mWatch = watch;
    }

    @Override
    public void onRun() throws Throwable {
        // Prefers the lot's own watch_url; when that is null it builds one, e.g. a lot with id
        // "42" gives getLotUrl("42") followed by "/watch".
        String url = mLot.getWatchUrl() != null ? mLot.getWatchUrl() : AuctionsApiURLs.getLotUrl(mLot.getId()) + "/watch";
        EventBus.getDefault().post(new WatchItemSuccessEvent(mPosition, getApiService().watchLot(url, mWatch)));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        LogUtil.LOGE(TAG, throwable, "Watch failed for lot %s", mLot.getId());
        return false;
    }
}
