/*
 * Queues saving a search and loading the categories as background jobs; neither call waits for a
 * result or returns one.
 */
package com.fentazo.auctions.controller;

import com.fentazo.auctions.svc.job.search.GetCategoriesJob;
import com.fentazo.auctions.svc.job.search.SaveSearchJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.path.android.jobqueue.JobManager;

public class SearchController {

    private final JobManager mJobManager;

    public SearchController(JobManager jobManager) {
        mJobManager = jobManager;
    }

    /** Posts SaveSearchSuccessEvent or SaveSearchErrorEvent. */
    public void saveSearch(SavedSearchEntry entry) {
        // The caller's entry is passed to the job as is, with no null check here.
        mJobManager.addJobInBackground(new SaveSearchJob(entry));
    }

    /** Posts CategoriesResponseEvent. */
    public void getCategories() {
        mJobManager.addJobInBackground(new GetCategoriesJob());
    }
}
