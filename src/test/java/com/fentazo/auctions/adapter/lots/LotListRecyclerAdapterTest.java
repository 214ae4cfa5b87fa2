/*
 * Checks LotListRecyclerAdapter through its public calls: the view type of each row in every mode,
 * how removing lots changes the headers, and which message and button the empty row shows. A small
 * JSON builder makes one lot per auction id. The rows helper turns the adapter's view types into
 * one string, so a single assertion checks the whole list. The last test binds an empty row and
 * clicks its button, counting the clicks that reach the listener it passed in.
 */
package com.fentazo.auctions.adapter.lots;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.svc.err.ClientEmptyResultsException;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rows of each adapter mode, removing lots under auction headers, and the empty row's choice. */
@RunWith(RobolectricTestRunner.class)
public class LotListRecyclerAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** An adapter holding one lot per auction id given. */
    private LotListRecyclerAdapter adapter(int mode, String... auctionIds) {
        // No fragment manager or listener is passed, which is enough for counting rows and binding
        // the empty row.
        LotListRecyclerAdapter adapter = LotListAdapterFactory.createAdapterInstance(activity, null, null, mode);
        List<AuctionLotSummaryEntry> lots = new ArrayList<>();
        for (String id : auctionIds) {
            // Each lot's id is its index in the list, taken before it is added, so the ids given
            // for "A", "A", "A" are "0", "1", "2".
            lots.add(JsonParser.getInstance().fromJson("{\"id\":\"" + lots.size() + "\",\"auction\":{\"id\":\"" + id + "\"}}",
                    AuctionLotSummaryEntry.class));
        }
        adapter.setItems(lots);
        return adapter;
    }

    private static String rows(LotListRecyclerAdapter adapter) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.append(adapter.getItemViewType(i)).append(' ');
        }
        return types.toString().trim();
    }

    @Test
    public void eachModeHasItsRowsAndPositions() {
        LotListRecyclerAdapter list = adapter(LotListRecyclerAdapter.MODE_WITH_AUCTION_HEADER, "A", "A", "A");
        // There are two non-lot rows and then the three lots, so position 4 holds lot "2" and
        // position 1 holds no lot at all.
        assertEquals("1 3 0 0 0", rows(list));
        assertEquals("2", ((AuctionLotSummaryEntry) list.getItemAtPosition(4)).getId());
        assertNull(list.getItemAtPosition(1));
        assertEquals("0 0", rows(adapter(LotListRecyclerAdapter.MODE_SEARCH_RESULTS, "A", "A")));
        assertEquals("12 12", rows(adapter(LotListRecyclerAdapter.MODE_LOTS_WITH_LIVE_MODE, "A", "A")));
        // With no lots, the header mode still shows its first row and then the empty row, whose
        // type 10 emptyRow builds.
        assertEquals("1 10", rows(adapter(LotListRecyclerAdapter.MODE_WITH_AUCTION_HEADER)));
        // The premium layout has no header and lot count rows.
        BaseApplication.getAppInstance().getBrandingController().init(JsonParser.getInstance()
                .fromJson("{\"configurations\":{\"premium_enabled\":true}}", BrandingResponse.class));
        list = adapter(LotListRecyclerAdapter.MODE_WITH_AUCTION_HEADER, "A", "A");
        assertEquals("0 0", rows(list));
        // With no rows above the lots, position 0 maps straight to lot "0".
        assertEquals("0", ((AuctionLotSummaryEntry) list.getItemAtPosition(0)).getId());
    }

    @Test
    public void removingLotsDropsTheHeadersLeftEmpty() {
        LotListRecyclerAdapterHeadersImpl headers = (LotListRecyclerAdapterHeadersImpl)
                adapter(LotListRecyclerAdapter.MODE_LOTS_WITH_SIMPLE_AUCTION_HEADERS, "A", "A", "B", "A");
        // The lots belong to auctions A, A, B and A. After one removal, a single header at
        // position 0 sits above the three lots that are left.
        headers.removeItem(2);
        assertEquals("[0] 2 0 0 0", headers.getHeaderPositions() + " " + rows(headers));
        headers.removeAll();
        // Once every lot is gone, only one row is left, of type 11.
        assertEquals("11", rows(headers));
    }

    /**
     * JUnit gives each test a new instance, so this count starts at zero in every test.
     */
    private final List<View> clicked = new ArrayList<>();

    /** The empty row's message and, when its button shows, the button's text. */
    private String emptyRow(int fragmentMode, String url, Exception error) {
        LotListRecyclerAdapter adapter = adapter(LotListRecyclerAdapter.MODE_WITH_AUCTION_HEADER);
        adapter.showError(new FrameLayout(activity), fragmentMode, null, url, clicked::add, error);
        LotListRecyclerAdapter.LotViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 10);
        // Position 1 is the empty row in the header mode with no lots, as the rows check above
        // shows.
        adapter.bindViewHolder(holder, 1);
        TextView button = holder.itemView.findViewById(R.id.emptyButton);
        // The button is clicked even when it is hidden, so clicked grows only when the listener
        // actually handles the click.
        button.performClick();
        return ((TextView) holder.itemView.findViewById(R.id.emptyMessage)).getText()
                + (button.getVisibility() == View.VISIBLE ? "/" + button.getText() : "");
    }

    @Test
    public void theEmptyRowFollowsTheUrlTheModeAndTheError() {
        String url = "http://127.0.0.1/api/auctions/1/lots?bid_status=";
        Exception empty = new ClientEmptyResultsException();
        assertEquals("No won lots/Browse lots", emptyRow(0, url + "won_only", empty));
        assertEquals("No lost lots/Browse lots", emptyRow(0, url + "not_won", empty));
        assertEquals("No bids placed/View upcoming auctions", emptyRow(0, url + "all&order_by=bid_group", empty));
        assertEquals("No lots", emptyRow(0, url + "all", empty));
        // Only the three cases that show a button have reached the listener. The plain "No lots"
        // row has not.
        assertEquals(3, clicked.size());
        // The same won_only URL in fragment mode 2 gives a plain message with no button.
        assertEquals("No results", emptyRow(2, url + "won_only", empty));
        // An error that is not ClientEmptyResultsException gives the retry row whatever the URL,
        // and its click raises the count to 4.
        assertEquals("Something went wrong/Retry", emptyRow(0, url + "all", new IOException()));
        assertEquals(4, clicked.size());
    }
}
