/*
 * Fetches a lot's details from a detail URL and posts the response field of the answer in a
 * LotDetailsResponseEvent.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotDetailsResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetLotDetailsJob extends BaseJob {

    private static final String TAG = GetLotDetailsJob.class.getSimpleName();
    private final String mDetailUrl;

    public GetLotDetailsJob(String detailUrl) {
        super(new Params(1000).requireNetwork());
        mDetailUrl = detailUrl;
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new LotDetailsResponseEvent(getApiService().getLotDetails(mDetailUrl).response));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Failure is only logged with the URL: no event is posted, so a screen waiting for
        // LotDetailsResponseEvent hears nothing.
        LogUtil.LOGE(TAG, throwable, "Lot details failed: %s", mDetailUrl);
        return false;
    }
}
