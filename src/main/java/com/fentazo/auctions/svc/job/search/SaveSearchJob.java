/*
 * Sends a saved search entry to saveSearch and posts SaveSearchSuccessEvent once the call returns;
 * on failure it posts SaveSearchErrorEvent, which carries no throwable, and the job is not
 * retried.
 */
package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class SaveSearchJob extends BaseJob {

    private final SavedSearchEntry mEntry;

    public SaveSearchJob(SavedSearchEntry entry) {
        super(new Params(1000).requireNetwork());
        // Kept by reference, so changes made to this entry before the job runs are what gets
        // saved.
        mEntry = entry;
    }

    @Override
    public void onRun() throws Throwable {
        getApiService().saveSearch(mEntry);
        EventBus.getDefault().post(new SaveSearchSuccessEvent());
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        EventBus.getDefault().post(new SaveSearchErrorEvent());
        return false;
    }
}
