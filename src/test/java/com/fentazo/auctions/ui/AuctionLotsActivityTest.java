package com.fentazo.auctions.ui;

import android.content.Intent;

import com.fentazo.auctions.LotQueryFragment;
import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuctionLotsActivityTest {
    private StubBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.startBackend();
        TestHost.bindTimedService();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
    }

    @Test
    public void showsTitleWithLotCountAndTheLotList() throws Exception {
        AuctionSummaryEntry auction = TestHost.fetchAuction(backend.firstAuctionId("timed"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionLotsActivity.class)
                .putExtra(CatalogBaseActivity.ARG_AUCTION, auction);

        ActivityController<AuctionLotsActivity> controller =
                Robolectric.buildActivity(AuctionLotsActivity.class, intent).setup();
        AuctionLotsActivity activity = controller.get();

        String expected = activity.getString(R.string.activity_lots_title, auction.getLotCount());
        assertEquals(expected, activity.getTitle().toString());
        assertTrue(auction.getLotCount() > 0);
        LotQueryFragment fragment = activity.getLotQueryFragment();
        assertTrue(fragment.isAdded());
        assertTrue(fragment.getView().findViewById(R.id.list).isShown());
        controller.pause().stop().destroy();
    }
}
