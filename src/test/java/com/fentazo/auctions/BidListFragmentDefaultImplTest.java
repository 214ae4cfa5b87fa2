/*
 * Exercises the signed-in user's bid list screen against the stub backend. Each test signs a user
 * in, opens UserAuctionBidsActivity with the extras a caller gives, and waits for the fragment's
 * list, header and spending-limit views to settle. Realtime behavior is driven by handing socket
 * JSON straight to the bound TimedAuctionService. Event order is steered through the default
 * EventBus. Helpers find views inside the fragment held in the activity's content frame and poll
 * with timeouts rather than assume loading is synchronous.
 */
package com.fentazo.auctions;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.fentazo.auctions.event.AuctionResponseEvent;
import com.fentazo.auctions.svc.api.auctions.AuctionsApiURLs;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.ui.UserAuctionBidsActivity;
import com.fentazo.auctions.ui.widget.smartrecyclerview.SmartPaginationRecyclerAdapter;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;
import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BidListFragmentDefaultImplTest {
    private StubBackend backend;
    private TimedAuctionService service;
    /**
     * The one open screen; open replaces it and tearDown destroys it, so at most one screen is
     * alive at a time.
     */
    private ActivityController<UserAuctionBidsActivity> controller;

    @Before
    public void setUp() throws Exception {
        backend = TestHost.startBackend();
        service = TestHost.bindTimedService();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The screen goes through pause, stop and destroy before the backend stops. This is
            // skipped when a test has already destroyed it and cleared the field.
            controller.pause().stop().destroy();
        }
        backend.stop();
    }

    /** The host's extras as a caller gives them: the auction, its id, the mode and the upcoming flag. */
    private Intent intent(String auctionId, int mode, boolean upcoming) throws Exception {
        return new Intent(RuntimeEnvironment.getApplication(), UserAuctionBidsActivity.class)
                .putExtra("auction", TestHost.fetchAuction(auctionId))
                .putExtra("key_auction_id", auctionId)
                .putExtra("mode", mode)
                .putExtra("isUpcoming", upcoming);
    }

    private BidListFragmentDefaultImpl open(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(UserAuctionBidsActivity.class, intent).setup();
        return fragment();
    }

    private BidListFragmentDefaultImpl fragment() {
        // The activity puts the fragment straight into android.R.id.content, so it is looked up
        // there by id; the cast fails if a different fragment holds that slot.
        return (BidListFragmentDefaultImpl) controller.get().getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private String text(int id) {
        return TestHost.text(fragment().getView(), id);
    }

    /** The message of the fragment's own empty view (the list has one of its own). */
    private String emptyMessage() {
        return TestHost.text(view(R.id.bid_list_empty_msg), R.id.emptyMessage);
    }

    private View emptyButton() {
        return view(R.id.bid_list_empty_msg).findViewById(R.id.emptyButton);
    }

    private SmartPaginationRecyclerAdapter adapter() {
        return (SmartPaginationRecyclerAdapter) ((RecyclerView) view(R.id.recyclerView)).getAdapter();
    }

    private boolean loaded(int lots) throws Exception {
        // Loaded means the adapter holds exactly the given number of items and the progress view
        // is gone, polled for up to 10 seconds. Example: loaded(5) keeps waiting while 5 items
        // show but progress is still visible.
        return TestHost.waitFor(() -> adapter().getCount() == lots && !view(R.id.bid_list_progress).isShown(), 10000);
    }

    private View row(String lotId) {
        return TestHost.row((RecyclerView) view(R.id.recyclerView), lotId);
    }

    private String bidLine(String lotId) {
        View row = row(lotId);
        // Null when no row for that lot is currently laid out, for instance after it has been
        // scrolled away.
        return row == null ? null : TestHost.text(row, R.id.lblBid);
    }

    /** Hands a socket message to the bound TimedAuctionService, which posts its event on the timed bus. */
    private void postRealtime(String json) {
        // Single quotes become double quotes so the JSON can be written inline in Java strings;
        // payloads therefore cannot contain an apostrophe.
        service.onStringAvailable(json.replace('\'', '"'));
    }

    @Test
    public void listsTheBidsOfTheAuctionWithItsHeaderTotalAndSpendingLimit() throws Exception {
        TestHost.signIn("collector", "cellar501");
        open(intent("101", 0, true));

        assertTrue(loaded(5));
        StringBuilder lotNumbers = new StringBuilder();
        for (Object lot : adapter().getItems()) {
            lotNumbers.append(((AuctionLotSummaryEntry) lot).getLotNumber()).append(' ');
        }
        assertEquals("1 3 5 6 9 ", lotNumbers.toString());
        // Sold lots show their sold price whoever won them; 1009 is still open and shows its
        // current bid with thousands grouping.
        assertEquals("Sold for GBP 325", bidLine("1005"));
        assertEquals("Sold for GBP 420", bidLine("1006"));
        assertEquals("Current bid: GBP 2,600", bidLine("1009"));

        AuctionSummaryEntry auction = TestHost.fetchAuction("101");
        assertEquals(auction.getTitle(), text(R.id.auction_bids_auction_title));
        // The expected date is built with the same resource and DateUtils calls the screen uses,
        // so it follows whatever locale and time zone the run has.
        String date = fragment().getString(R.string.auction_date_time,
                DateUtils.convertDateToString(auction.getStartTime()), DateUtils.convertDateToTime(auction.getStartTime()));
        assertEquals(date + " - London", text(R.id.auction_bids_auction_time));
        // Only the lot the collector won (1006, at 420) counts; 1005 went to another bidder.
        assertEquals("5 BIDS - Total spent: GBP 420", text(R.id.lblSaleTotal));
        // The limit shows as the raw amount, without a currency.
        assertEquals("25000", text(R.id.lblMaxSpendable));
        assertTrue(view(R.id.btnEdit).isShown());
        // A registered user with bids sees neither the declined banner nor the empty message.
        assertTrue(!view(R.id.viewAuctionDeclined).isShown() && !view(R.id.bid_list_empty_msg).isShown());
    }

    @Test
    public void editingTheSpendingLimitSavesItAndShowsTheNewLimit() throws Exception {
        TestHost.signIn("collector", "cellar501");
        open(intent("101", 0, true));

        view(R.id.btnEdit).performClick();
        // Editing swaps the label and edit button for the input and save button.
        assertTrue(view(R.id.inputMaxSpendable).isShown() && view(R.id.btnSave).isShown());
        assertTrue(!view(R.id.lblMaxSpendable).isShown() && !view(R.id.btnEdit).isShown());
        ((EditText) view(R.id.inputMaxSpendable)).setText("30000");
        view(R.id.btnSave).performClick();

        // Edit mode closes only once the backend took the amount and the profile was reloaded.
        assertTrue(TestHost.waitFor(() -> !view(R.id.inputMaxSpendable).isShown(), 10000));
        assertEquals("30000", text(R.id.lblMaxSpendable));
        assertTrue(view(R.id.btnEdit).isShown() && !view(R.id.btnSave).isShown());
        // The saved amount is read back from the first registration of the API service's reloaded
        // profile.
        assertEquals("30000", BaseApplication.getAppInstance().getApiService().getUserProfile()
                .getRegistrations()[0].getMaxSpendable());
    }

    @Test
    public void declinedRegistrationShowsItsBannerAndTheContactDialog() throws Exception {
        // Branding is applied before signing in and opening, so the screen is built with the
        // tenant's premium layout.
        TestHost.applyBranding();
        TestHost.signIn("newcomer", "cellar502");
        open(intent("102", 0, true));

        assertTrue(view(R.id.viewAuctionDeclined).isShown());
        // The tenant's premium layout shows the date without the time.
        AuctionSummaryEntry auction = TestHost.fetchAuction("102");
        assertEquals(DateUtils.convertDateToString(auction.getStartTime()) + " - Paris", text(R.id.auction_bids_auction_time));
        assertEquals("Unlimited", text(R.id.lblMaxSpendable));
        view(R.id.btnDeclinedInfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call us", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper lets any work the click posted run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+44 20 0000 0000", dial.getData().toString());

        view(R.id.btnDeclinedInfo).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Email us", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The email goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT
        // before its recipient is checked.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("office@cellar-sales.test", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    @Config(qualifiers = "h1200dp") // several rows on screen, so the visible window holds several lots
    public void theRegistrationNamesEveryVisibleLot() throws Exception {
        TestHost.signIn("collector", "cellar501");
        // The tenant's premium layout, which has no rows before the lots, and the lots map on.
        TestHost.applyBranding();
        open(intent("101", 0, true));
        assertTrue(loaded(5));
        // Collects the lot ids of the rows between the first and last visible positions as the
        // layout placed them.
        LinearLayoutManager layout = (LinearLayoutManager) ((RecyclerView) view(R.id.recyclerView)).getLayoutManager();
        List<String> visible = new ArrayList<>();
        for (int i = layout.findFirstVisibleItemPosition(); i <= layout.findLastVisibleItemPosition(); i++) {
            visible.add(((AuctionLotSummaryEntry) adapter().getItemAtPosition(i)).getId());
        }
        // More than one lot must be visible, which the tall screen qualifier provides, so the
        // check covers more than the first row.
        assertTrue(visible.size() > 1);
        // Passes once the service's registration text holds every visible id in double quotes,
        // polled for up to 5 seconds.
        assertTrue(TestHost.waitFor(() -> visible.stream().allMatch(id -> TestHost.registration(service).contains("\"" + id + "\"")), 5000));
    }

    @Test
    public void realtimeEventsUpdateTheRows() throws Exception {
        TestHost.signIn("collector", "cellar501");
        open(intent("101", 0, true));
        assertTrue(loaded(5));
        // Ten minutes from now in UTC, in whole seconds and ISO offset form, so the extended end
        // times lie in the future and the time-left views appear.
        String later = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
                OffsetDateTime.now(ZoneOffset.UTC).plusMinutes(10).withNano(0));

        // A bid on 1001, an outbid on 1003 and a sold end for 1009 are posted in turn; each row's
        // bid line has to reach its new state within 5 seconds.
        postRealtime("{'type':'bid','bid':{'id':'b1','amount':'900','bid_count':2},"
                + "'auction_lot':{'id':'1001','auction':{'id':'101'},'status':'active','live_bid_timed_count':0}}");
        postRealtime("{'type':'outbid','bid':{'id':'b2','amount':'1600','bid_count':3},"
                + "'auction_lot':{'id':'1003','auction':{'id':'101'},'status':'active','live_bid_timed_count':0}}");
        postRealtime("{'type':'auction_lot_end','row_id':'1009','sold_price':'2700','winning_bid_id':'b3',"
                + "'winning_bid':{'id':'b3','amount':'2700'},'status':'sold'}");
        assertTrue(TestHost.waitFor(() -> "Current bid: GBP 900".equals(bidLine("1001"))
                && "Current bid: GBP 1,600".equals(bidLine("1003")) && "Sold for GBP 2,700".equals(bidLine("1009")), 5000));
        // Before any extension, the two active rows show no time left.
        assertTrue(!row("1001").findViewById(R.id.lblTimeLeft).isShown() && !row("1003").findViewById(R.id.lblTimeLeft).isShown());

        // An empty status in a particular-lot extension keeps the row's own.
        postRealtime("{'type':'auction_particular_lot_extended_end_time','auction_lots':[{'row_id':'1001','status':'',"
                + "'extended_end_time':'" + later + "','timed_auction_bid':{'id':'b4','amount':'950'},'sold_price':''}]}");
        // The group extension gives 1003 a future end time, so both extended rows show their time
        // left.
        postRealtime("{'type':'auction_lot_group_extended_end_time','lots':[{'id':'1003','status':'active',"
                + "'extended_end_time':'" + later + "'}]}");
        assertTrue(TestHost.waitFor(() -> "Current bid: GBP 950".equals(bidLine("1001"))
                && row("1001").findViewById(R.id.lblTimeLeft).isShown() && row("1003").findViewById(R.id.lblTimeLeft).isShown(), 5000));

        // The auction's end reloads the list from the backend; the list may scroll before the answer.
        postRealtime("{'type':'auction_end','row_id':'101'}");
        ((RecyclerView) view(R.id.recyclerView)).scrollBy(0, 300);
        // Once the list reloads, 1009 again shows the backend's current bid instead of the
        // realtime sold price, which proves the reload replaced the rows.
        assertTrue(TestHost.waitFor(() -> "Current bid: GBP 2,600".equals(bidLine("1009")), 10000));
    }

    @Test
    public void eachModeRequestsItsOwnBidsAndKeepsItWhenRecreated() throws Exception {
        TestHost.signIn("collector", "cellar501");
        // The filter expected for each mode, indexed by mode 0 to 3.
        String[] filters = {"bid_status=all", "bid_status=won_only", "bid_status=not_won", "status=active&bid_status=all"};
        for (int mode = 0; mode < 4; mode++) {
            // Each pass opens a fresh screen with upcoming set to false; open destroys the
            // previous screen first.
            String url = open(intent("101", mode, false)).prepareBaseUrl();
            assertEquals(AuctionsApiURLs.getAuctionLotsUrl("101") + "?order_by=bid_group,lot_number"
                    + "&fieldset=summary,timed-auction,highlight-header&" + filters[mode], url);
            // Active bids (mode 3) count as upcoming: no auction header, but the spending limit.
            assertEquals(mode != 3, view(R.id.auction_bids_auction_info_container).isShown());
            assertEquals(mode == 3, view(R.id.view_max_spendable).isShown());
        }
        open(intent("101", 1, false));
        // Recreation rebuilds the fragment, which must still ask for won-only bids, so the mode
        // survives a configuration change.
        controller.recreate();
        assertTrue(fragment().prepareBaseUrl().endsWith("bid_status=won_only"));
    }

    @Test
    public void emptyListShowsPlacedBidsWithItsButtonOrPastBids() throws Exception {
        TestHost.signIn("newcomer", "cellar502");
        open(intent("102", 0, true));
        assertTrue(TestHost.waitFor(() -> view(R.id.bid_list_empty_msg).isShown(), 10000));
        assertEquals("No bids placed", emptyMessage());
        assertTrue(emptyButton().isShown());
        emptyButton().performClick();
        // The empty-list button closes the screen.
        assertTrue(controller.get().isFinishing());

        open(intent("102", 3, false));
        assertTrue(TestHost.waitFor(() -> view(R.id.bid_list_empty_msg).isShown(), 10000));
        assertEquals("No bids placed", emptyMessage());
        assertTrue(!emptyButton().isShown());

        open(intent("102", 2, false));
        assertTrue(TestHost.waitFor(() -> view(R.id.bid_list_empty_msg).isShown(), 10000));
        assertEquals("No past bids", emptyMessage());
        assertTrue(!emptyButton().isShown());

        // The list of this timed-then-live sale lets go of the realtime service.
        assertTrue(TestHost.destroyUnbindsAll(controller));
        // Already destroyed by destroyUnbindsAll, so the field is cleared to keep tearDown from
        // destroying it a second time.
        controller = null;
    }

    @Test
    public void withOnlyTheAuctionIdTheHeaderComesFromTheBackend() throws Exception {
        TestHost.signIn("collector", "cellar501");
        Intent intent = intent("101", 0, true);
        // Without the auction extra, the fragment has to fetch the auction itself by its id.
        intent.removeExtra("auction");
        // The auction's answer comes after the lots.
        SlowAuction slow = new SlowAuction();
        TestHost.Events events = new TestHost.Events();
        // Priority 1 puts SlowAuction ahead of default-priority subscribers, so it can cancel the
        // first auction answer before the screen sees it.
        EventBus.getDefault().register(slow, 1);
        EventBus.getDefault().register(events);
        try {
            open(intent);
            assertTrue(loaded(5));
            // No subscriber threw while the lots arrived before the auction header.
            assertTrue(events.of(SubscriberExceptionEvent.class).isEmpty());
        } finally {
            // Both helpers are unregistered before the held event is posted again, so the repost
            // reaches the screen unhindered.
            EventBus.getDefault().unregister(slow);
            EventBus.getDefault().unregister(events);
        }
        assertTrue(TestHost.waitFor(() -> slow.held != null, 10000));
        // Posting the held answer again now lets the header fill in after the lots.
        EventBus.getDefault().post(slow.held);
        assertTrue(TestHost.waitFor(() -> text(R.id.auction_bids_auction_title).equals("Fine & Rare Wines - Timed Sale"), 10000));
    }

    /** Holds back the first auction answer, as a slow backend would. */
    public static class SlowAuction {
        /**
         * Volatile because the event may be delivered on another thread while the test polls.
         */
        volatile AuctionResponseEvent held;

        public void onEvent(AuctionResponseEvent event) {
            // Only the first answer is held. Cancelling delivery stops it from reaching
            // lower-priority subscribers, which EventBus allows only from within the posting
            // thread.
            if (held == null) {
                held = event;
                EventBus.getDefault().cancelEventDelivery(event);
            }
        }
    }
}
