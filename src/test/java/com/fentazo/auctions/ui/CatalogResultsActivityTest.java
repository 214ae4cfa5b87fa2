/*
 * Robolectric tests of the catalog results screen for the search term "Belcour" against a stub
 * backend, with the timed service bound before each test. One test takes the save-search button
 * through a refused save, a successful save and its "View Searches" state, which opens the
 * saved-searches web page. The other test taps a lot's star and waits for the lot to report being
 * watched. Each test builds its own controller, which tearDown destroys before stopping the
 * backend.
 */
package com.fentazo.auctions.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.event.SaveSearchErrorEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;
import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogResultsActivityTest {
    private StubBackend backend;
    /**
     * Null until a test builds the screen, so tearDown skips it when a test fails before that.
     */
    private ActivityController<CatalogResultsActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.startBackend();
        TestHost.bindTimedService();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    @Test
    public void saveSearchStoresTheSearchAndTurnsIntoViewSearches() throws Exception {
        // The screen gets the search term and auction 101 as fetched from the backend.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CatalogResultsActivity.class)
                .putExtra(CatalogResultsActivity.ARG_SEARCH_TERM, "Belcour")
                .putExtra(CatalogBaseActivity.ARG_AUCTION, TestHost.fetchAuction("101"));
        controller = Robolectric.buildActivity(CatalogResultsActivity.class, intent).setup();
        CatalogResultsActivity activity = controller.get();
        // The results list is the fragment at tab 0 of the screen's tabs adapter.
        View results = ((LotQueryFragment) activity.getGlobalSearchTabsAdapter().getItem(0)).getView();
        TextView save = results.findViewById(R.id.btnSavedSearchesAction);
        View savedStatus = results.findViewById(R.id.lblSavedSearchSavedStatus);
        // Waits up to five seconds for the header holding the save button to be shown.
        assertTrue(TestHost.waitFor(() -> results.findViewById(R.id.headerContainer).isShown(), 5000));
        assertEquals(activity.getString(R.string.save_search), save.getText().toString());

        // Signed out, the backend refuses: the button stays a save button and can be used again.
        TestHost.Events events = new TestHost.Events();
        // The listener stays on the shared default bus only around this click and is removed in
        // finally, even when the wait fails.
        EventBus.getDefault().register(events);
        try {
            save.performClick();
            assertTrue(TestHost.waitFor(() -> !events.of(SaveSearchErrorEvent.class).isEmpty(), 5000));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // After the refusal the button keeps its save text and stays enabled, and the saved status
        // stays hidden.
        assertEquals(activity.getString(R.string.save_search), save.getText().toString());
        assertTrue(save.isEnabled());
        assertEquals(View.GONE, savedStatus.getVisibility());

        TestHost.signIn("collector", "cellar501");
        save.performClick();
        // Once signed in, the save succeeds and the button's text changes to "View Searches".
        assertTrue(TestHost.waitFor(() -> "View Searches".equals(save.getText().toString()), 5000));
        assertEquals(View.VISIBLE, savedStatus.getVisibility());
        assertEquals(activity.getString(R.string.saved_search_saved), ShadowToast.getTextOfLatestToast());

        save.performClick();
        // The third tap opens WebViewActivity with the saved-searches page.
        Intent searches = shadowOf(activity).getNextStartedActivity();
        assertEquals("saved-searches", searches.getStringExtra(WebViewActivity.ARG_PAGE));
    }

    @Test
    public void starTapWatchesTheLotOnTheBackend() throws Exception {
        TestHost.signIn("collector", "cellar501");
        // Unlike the first test, no auction is passed, only the search term.
        controller = Robolectric.buildActivity(CatalogResultsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CatalogResultsActivity.class).putExtra(CatalogResultsActivity.ARG_SEARCH_TERM, "Belcour")).setup();
        RecyclerView list = ((LotQueryFragment) controller.get().getGlobalSearchTabsAdapter().getItem(0)).getView().findViewById(R.id.list);
        // Waits up to five seconds for lot 1002's row to be laid out in the results list.
        assertTrue(TestHost.waitFor(() -> TestHost.row(list, "1002") != null, 5000));
        TestHost.row(list, "1002").findViewById(R.id.imgWatchIndicator).performClick();
        // Polls until lot 1002, as TestHost.lot gives it, reports being watched.
        assertTrue(TestHost.waitFor(() -> TestHost.lot("1002").isWatched(), 5000));
    }
}
