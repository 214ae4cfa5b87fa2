/*
 * Requests one lot query URL, optionally with the session, and posts the answer's query_info and
 * lots. Both the success and the error event carry the URL, so a subscriber with several pages in
 * flight can tell which request each event answers.
 */
package com.fentazo.auctions.svc.job.lot;

import com.fentazo.auctions.event.LotQueryErrorEvent;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.LotQueryResponse;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

/**
 * Loads one page of lots; the events carry the very String instance that was requested.
 */
public class GetLotsJob extends BaseJob {

    private final String mUrl;
    private final boolean mUseSession;

    public GetLotsJob(String url, boolean useSession) {
        super(new Params(1000).requireNetwork());
        mUrl = url;
        // Passed unchanged to getLots, which decides how the session is used.
        mUseSession = useSession;
    }

    @Override
    public void onRun() throws Throwable {
        LotQueryResponse response = getApiService().getLots(mUrl, mUseSession);
        EventBus.getDefault().post(new LotQueryResponseEvent(mUrl, response.query_info, response.lots));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new LotQueryErrorEvent(mUrl, throwable));
        return false;
    }
}
