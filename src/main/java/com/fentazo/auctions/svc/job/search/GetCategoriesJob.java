/*
 * Loads the category list and posts it in a CategoriesResponseEvent; the job takes no arguments,
 * so each run asks for the full list.
 */
package com.fentazo.auctions.svc.job.search;

import com.fentazo.auctions.event.CategoriesResponseEvent;
import com.fentazo.auctions.svc.job.BaseJob;
import com.fentazo.auctions.util.LogUtil;
import com.path.android.jobqueue.Params;

import de.greenrobot.event.EventBus;

public class GetCategoriesJob extends BaseJob {

    private static final String TAG = GetCategoriesJob.class.getSimpleName();

    public GetCategoriesJob() {
        super(new Params(1000).requireNetwork());
    }

    @Override
    public void onRun() throws Throwable {
        EventBus.getDefault().post(new CategoriesResponseEvent(getApiService().getCategories()));
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Only logged: no error event exists for this request, so subscribers get nothing on
        // failure.
        LogUtil.LOGE(TAG, throwable, "Categories failed");
        return false;
    }
}
