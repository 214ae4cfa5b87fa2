/*
 * Drives AuctionController's two lookups, by auction id and by detail URL, against the stub
 * backend and checks what they post on the default EventBus. A subscriber keeps posts in arrival
 * order. Each answered lookup posts an AuctionResponseEvent, and an unknown id posts an
 * AuctionRequestErrorEvent with the API status. The last step relies on both jobs sharing a group,
 * so their results arrive in call order.
 */
package com.fentazo.auctions.svc.job.auction;

import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.controller.AuctionController;
import com.fentazo.auctions.event.AuctionRequestErrorEvent;
import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.api.auctions.ApiException;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;
import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetAuctionJobTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        // A fresh stub backend for each test, stopped in tearDown.
        backend = TestHost.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void fetchesByIdAndByDetailsUrlAndReportsAnUnknownIdOnce() throws Exception {
        // Receives what the jobs post, on the main thread as the screens do.
        TestHost.Events subscriber = new TestHost.Events();
        EventBus.getDefault().register(subscriber);
        try {
            AuctionController controller = BaseApplication.getAppInstance().getAuctionController();
            String id = "101";

            controller.getAuction(id);
            // Polls up to ten seconds for the first post.
            assertTrue(TestHost.waitFor(() -> subscriber.posted.size() == 1, 10000));
            AuctionSummaryEntry byId = ((AuctionResponseEvent) subscriber.posted.get(0)).auction;
            assertEquals(id, byId.getId());
            assertTrue(byId.isTimedAuction() && byId.getLotCount() > 0);

            // Uses the detail URL from the first answer, so both routes fetch the same auction and
            // their titles can be compared.
            controller.getAuctionByUrl(byId.getDetailUrl());
            assertTrue(TestHost.waitFor(() -> subscriber.posted.size() == 2, 10000));
            AuctionSummaryEntry byUrl = ((AuctionResponseEvent) subscriber.posted.get(1)).auction;
            assertEquals(id, byUrl.getId());
            assertEquals(byId.getTitle(), byUrl.getTitle());

            // Both jobs share one group, so the second runs only once the first is done; a retried
            // first job would post its error again before the second's answer.
            controller.getAuction("999");
            controller.getAuctionByUrl(byId.getDetailUrl());
            // The two earlier posts plus the error and the second answer make four.
            assertTrue(TestHost.waitFor(() -> subscriber.posted.size() == 4, 10000));
            AuctionRequestErrorEvent error = (AuctionRequestErrorEvent) subscriber.posted.get(2);
            assertEquals("999", error.getAuctionId());
            // The error carries the ApiException with the backend's 404 for the unknown id.
            assertEquals(404, ((ApiException) error.getError()).getStatus());
            assertTrue(subscriber.posted.get(3) instanceof AuctionResponseEvent);
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
