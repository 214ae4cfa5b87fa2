package com.fentazo.auctions.adapter.lots;

import android.support.v4.app.FragmentActivity;

import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The amounts offered on the live-mode quick-bid buttons. */
@RunWith(RobolectricTestRunner.class)
public class LotListRecyclerAdapterQuickBidTest {
    private static final String AUCTION = "\"auction\":{\"id\":\"101\",\"auction_type\":\"timed\","
            + "\"bid_table\":{\"0\":[\"10\"],\"100\":[\"25\"],\"1000\":[\"100\"]}}";

    private List<String> offered;

    @Test
    public void amountsStepFromTheHigherOfCurrentAndOwnMaxBidOrStartAtTheStartingPrice() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotListRecyclerAdapter adapter = LotListAdapterFactory.createAdapterInstance(activity,
                activity.getSupportFragmentManager(), null, LotListRecyclerAdapter.MODE_LOTS_WITH_LIVE_MODE);
        adapter.setLoaderManager(activity.getSupportLoaderManager());
        adapter.setFetchBidListListener(list -> offered = list);

        // The user's own max bid is above the current bid: the steps start from it.
        assertEquals(Arrays.asList("1100", "1200", "1300"), offer(adapter,
                "\"timed_auction_bid\":{\"amount\":\"800\"},\"bid_entry\":{\"max_bid\":\"1000\"}"));
        // Each step uses the increment of the table row the previous amount has reached.
        assertEquals(Arrays.asList("1000", "1100", "1200"), offer(adapter, "\"timed_auction_bid\":{\"amount\":\"975\"}"));
        // Without any bid the starting price is offered first.
        assertEquals(Arrays.asList("1200", "1300", "1400"), offer(adapter, "\"starting_price\":\"1200\""));
    }

    private List<String> offer(LotListRecyclerAdapter adapter, String fields) throws InterruptedException {
        offered = null;
        adapter.requestBidList(JsonParser.getInstance().fromJson(
                "{\"id\":\"1001\"," + AUCTION + "," + fields + "}", AuctionLotSummaryEntry.class));
        assertTrue(TestHost.waitFor(() -> offered != null, 5000));
        return offered;
    }
}
