/*
 * Robolectric tests drive auction 101's lots screen against a stub backend started for each test.
 * Bids come in as plain HTTP calls from a second client, and pushes arrive as ordered broadcasts.
 * Every test first calls open(), which starts the backend, signs in, applies the branding, binds
 * the timed service, opens the screen and, when asked, feeds the service its start intent;
 * tearDown releases these in roughly reverse order. Bus listening starts only once the first lots
 * are shown, so urls() holds just the lot queries that later events cause. This lets a test tell
 * an in-place row update from a page reload. Because updates arrive asynchronously, the checks
 * poll through await, which gives up after 15 seconds.
 */
package com.fentazo.auctions.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentazo.auctions.R;
import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.event.LotQueryResponseEvent;
import com.fentazo.auctions.svc.api.timed.TimedAuctionService;
import com.fentazo.auctions.svc.node.AuctionLotSummaryEntry;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TimedResponseCache;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import de.greenrobot.event.EventBus;
import stubs.StubBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lots screen kept up to date by the realtime socket and by the outbid push. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // eight lot rows on screen, so the visible window holds several lots
public class AuctionLotsRealtimeTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Collects the bus events posted after open() registers it, which is its last step.
     */
    private final TestHost.Events events = new TestHost.Events();
    /**
     * The lost-socket test replaces this with a backend restarted on the same ports, and tearDown
     * stops whichever one is current.
     */
    private StubBackend backend;
    private TimedAuctionService service;
    private ActivityController<AuctionLotsActivity> screen;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(events);
        screen.pause().stop().destroy();
        service.onDestroy();
        backend.stop();
    }

    /**
     * Opens auction 101's lots for the signed-in collector after the branding is in place, as the
     * app does. With connect, the host runs the service the screen starts with its URL.
     */
    private void open(Path dataDir, boolean connect) throws Exception {
        backend = TestHost.startBackend(dataDir);
        TestHost.signIn("collector", "cellar501");
        TestHost.applyBranding();
        service = TestHost.bindTimedService();

        screen = TestHost.openLots("101");
        // Robolectric records started services instead of running them, so the test reads back the
        // intent the screen sent and, with connect, calls onStartCommand itself.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(backend.getRealtimeUrl(), started.getStringExtra(TimedAuctionService.URL_KEY));
        if (connect) {
            service.onStartCommand(started, 0, 1);
        }
        list = screen.get().getLotQueryFragment().getView().findViewById(R.id.list);
        // Ready means lot 1006 is in the fragment's loaded list and, when connecting, the app also
        // reports the timed socket as available.
        await(() -> lot("1006") != null && (!connect || BaseApplication.getAppInstance().isTimedSocketAvailable()));
        // Registering last keeps the queries that loaded the screen out of urls(), so an empty
        // list means nothing has reloaded since opening.
        EventBus.getDefault().register(events);
    }

    /** The request URLs of the lot queries answered while the test listens. */
    private List<String> urls() {
        return events.of(LotQueryResponseEvent.class).stream().map(LotQueryResponseEvent::getRequestUrl)
                .collect(Collectors.toList());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test unless the condition turns true within 15000 ms.
        assertTrue(TestHost.waitFor(condition, 15000));
    }

    /**
     * A linear scan of the lots the fragment currently holds; it gives null while the lot is not
     * loaded.
     */
    private AuctionLotSummaryEntry lot(String id) {
        for (AuctionLotSummaryEntry entry : screen.get().getLotQueryFragment().getLots()) {
            if (id.equals(entry.getId())) {
                return entry;
            }
        }
        return null;
    }

    /** The text of a view in the lot's row; empty while the view is hidden. */
    private String rowText(String lotId, int viewId) {
        View row = TestHost.row(list, lotId);
        if (row == null) {
            return null;
        }
        TextView view = row.findViewById(viewId);
        // Three outcomes: null when TestHost.row finds no row for the lot, an empty string when
        // the label is invisible or gone, otherwise its text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private String post(String path, String token, String body) throws Exception {
        // Each call opens a new connection to the backend's base URL plus the path.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.getBaseUrl() + path).openConnection();
        // The login call also sends this header, as "Bearer null", because a null token is
        // concatenated as text.
        connection.setRequestProperty("Authorization", "Bearer " + token);
        // With output enabled, HttpURLConnection switches the default GET to POST once the output
        // stream is requested.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request, and any status other than 200 fails the test before
        // the body is read.
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Another client bids on the backend as this user, registering to the auction first. */
    private void bid(String user, String password, String lotId, String amount) throws Exception {
        // Takes the token field from the login answer's JSON object and uses it for the two calls
        // that follow.
        String token = JsonParser.parseString(post("/auth/login", null, "{\"username\":\"" + user
                + "\",\"password\":\"" + password + "\"}")).getAsJsonObject().get("token").getAsString();
        // The user registers again on every call, with an empty JSON object as the body.
        post("/auctions/101/registrations", token, "{}");
        post("/lots/" + lotId + "/bids", token, "{\"amount\":\"" + amount + "\"}");
    }

    /** Sends the push about lot 1001 as the push provider does. */
    private void push(String type) {
        // In an ordered broadcast, receivers run one at a time by priority and any of them may
        // abort it, which is what the outbid-push test relies on; the null argument means no
        // permission is required.
        application.sendOrderedBroadcast(new Intent(PushNotification.class.getName())
                .putExtra(PushNotification.ARG_NOTIFICATION, new PushNotification(type, "1001")), null);
    }

    /** The default data with auction 101 (started an hour ago) lasting duration; lot 1001 may end earlier. */
    private static Path data(String duration, String lotEndOffset) throws Exception {
        // The first "P2D" in auctions.json is taken to be auction 101's length. For example,
        // "PT1H3M" for an auction that started an hour ago leaves about three minutes.
        return TestHost.data("auctions.json", json -> {
            json = json.replaceFirst("P2D", duration);
            // Splices an end_offset key into lot 1001's object right after its id text. Every
            // occurrence of the quoted id followed by a comma is replaced.
            return lotEndOffset == null ? json
                    : json.replace("\"1001\",", "\"1001\", \"end_offset\": \"" + lotEndOffset + "\",");
        });
    }

    /**
     * A first bid on 1002 must change only that row, with no lot query. A bid that outbids the
     * collector on 1001 must change its row and also reload the page from offset 0.
     */
    @Test
    public void bidsOnTheBackendUpdateTheRowsAndAnOutbidAlsoReloadsTheVisiblePage() throws Exception {
        open(null, true);
        // Before any bid, the label shows the lot's starting price.
        assertEquals("Starting bid: GBP 1,200", rowText("1002", R.id.lblBid));

        // A bid of 1200 equals the starting price shown just above.
        bid("newcomer", "cellar502", "1002", "1200");
        await(() -> "Current bid: GBP 1,200".equals(rowText("1002", R.id.lblBid)));
        // The timed bid count rises from none to the one bid just placed.
        assertEquals(1, lot("1002").getLiveBidTimedCount());
        // No lot query was answered, so the new label came from the realtime message and not from
        // a reload.
        assertTrue(urls().isEmpty());

        // The collector led lot 1001: the backend tells this socket of the outbid.
        bid("newcomer", "cellar502", "1001", "900");
        // Both conditions are polled together: the new amount on the row, and an answered lot
        // query whose URL carries offset=0, that is, the visible page reloaded from its start.
        await(() -> "Current bid: GBP 900".equals(rowText("1001", R.id.lblBid))
                && urls().stream().anyMatch(url -> url.contains("offset=0")));
    }

    /**
     * Every position between the first and last visible item must have its lot id in the
     * registration the service sends over the socket.
     */
    @Test
    public void theRegistrationNamesEveryVisibleLot() throws Exception {
        open(null, true);
        // The registration text the service sent; it also serves as the assertion message, so a
        // failure prints it.
        String sent = TestHost.registration(service);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // The premium layout has no rows before the lots: a lot's position is its index.
        for (int i = layout.findFirstVisibleItemPosition(); i <= layout.findLastVisibleItemPosition(); i++) {
            // Ids are matched with their quotes so that, for example, "1001" cannot match inside a
            // longer id.
            assertTrue(sent, sent.contains("\"" + screen.get().getLotQueryFragment().getLots().get(i).getId() + "\""));
        }
    }

    @Test
    public void aLateBidExtendsTheEndOfEveryOpenLotOfTheAuction() throws Exception {
        // About three minutes remain, which is the late window this test expects a bid to fall in.
        open(data("PT1H3M", null), true);
        // Lot 1003's countdown label is hidden before any extension.
        assertEquals("", rowText("1003", R.id.lblTimeLeft));

        bid("newcomer", "cellar502", "1002", "1200");

        // Lot 1003 had no bid: only the group extension gives it an extended end and its countdown.
        await(() -> lot("1003").hasExtendedTime() && !rowText("1003", R.id.lblTimeLeft).isEmpty());
    }

    @Test
    public void lotEndsWriteTheResultInPlaceAndTheAuctionEndReloadsTheList() throws Exception {
        // The auction ends about twelve seconds after opening, and lot 1001 gets its own end
        // offset of eight seconds, so it closes first.
        open(data("PT1H12S", "PT8S"), true);

        // Lot 1001 ends first, and its result is written into the row.
        await(() -> "Sold for GBP 800".equals(rowText("1001", R.id.lblBid)));
        // A lot's end changes only its row and causes no lot query.
        assertTrue(urls().isEmpty());
        // The auction's end brings a reload, after which unbid lot 1002 shows as unsold.
        await(() -> !urls().isEmpty() && "Unsold".equals(rowText("1002", R.id.lblBid)));
    }

    @Test
    public void eventsWhileStoppedAreReplayedInArrivalOrderOnResume() throws Exception {
        open(null, true);
        // With the screen stopped, realtime events cannot be applied and must be held.
        screen.pause().stop();

        bid("newcomer", "cellar502", "1002", "1200");
        bid("collector", "cellar501", "1002", "1300");
        // Both bid messages are queued in TimedResponseCache while no resumed screen handles them.
        await(() -> TimedResponseCache.getInstance().getRTTimedBidList().size() == 2);
        // The row still shows the price from before the bids.
        assertEquals("Starting bid: GBP 1,200", rowText("1002", R.id.lblBid));

        screen.restart().resume();
        // Replayed in arrival order, the 1,300 bid is applied last. A reversed replay would leave
        // "GBP 1,200" showing.
        await(() -> "Current bid: GBP 1,300".equals(rowText("1002", R.id.lblBid)));
    }

    @Test
    public void aLostSocketShowsTheLiveBannerAndRowLabelUntilItIsBack() throws Exception {
        open(null, true);
        // The banner and row label are checked after TestHost switches the screen to live mode.
        TestHost.chooseLiveMode(screen.get());
        View banner = screen.get().findViewById(R.id.llSocketConnectionError);
        // The label check looks only at the first child row of the list.
        BooleanSupplier label = () -> list.getChildCount() > 0 && list.getChildAt(0)
                .findViewById(R.id.lblSocketDisconnectedError).getVisibility() == View.VISIBLE;
        // Waits for at least one laid-out row before checking the connected state.
        await(() -> list.getChildCount() > 0 && lot("1001") != null);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(label.getAsBoolean());

        // Both ports are kept so that the restarted backend answers at the URLs the app and the
        // service already hold.
        int port = URI.create(backend.getBaseUrl()).getPort();
        int realtimePort = URI.create(backend.getRealtimeUrl()).getPort();
        // Stopping the backend drops the socket, which must show both the banner and the first
        // row's label.
        backend.stop();
        await(() -> banner.getVisibility() == View.VISIBLE && label.getAsBoolean());

        // Started on the same HTTP and realtime ports, with null passed as the data argument.
        backend = StubBackend.start(port, realtimePort, null);
        // No heartbeat for more than two intervals: the service's next check reconnects.
        Field lastBeat = TimedAuctionService.class.getDeclaredField("mServerLastHeartBeatTimestamp");
        lastBeat.setAccessible(true);
        lastBeat.setLong(service, System.currentTimeMillis() - 25000);
        SystemClock.sleep(1000);
        await(() -> BaseApplication.getAppInstance().isTimedSocketAvailable());

        // Tapping the banner must hide it again, with lot 1001 in the list and the row label
        // hidden.
        banner.performClick();
        await(() -> banner.getVisibility() == View.GONE && lot("1001") != null && !label.getAsBoolean());
    }

    @Test
    public void anOutbidPushReloadsTheVisibleLotAndGoesNoFurther() throws Exception {
        // Without connect, the service never gets its start intent, so no socket is open.
        open(null, false);
        // A CopyOnWriteArrayList lets the receiver add entries while await reads the list from the
        // test's thread.
        List<String> lowerPriority = new CopyOnWriteArrayList<>();
        // Registered without a priority, so it gets default priority 0 and receives the broadcast
        // only if no higher-priority receiver aborts it first.
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lowerPriority.add(intent.<PushNotification>getParcelableExtra(PushNotification.ARG_NOTIFICATION)
                        .getEventType());
            }
        }, new IntentFilter(PushNotification.class.getName()));
        // Without the socket, the screen learns of this bid only through the push.
        bid("newcomer", "cellar502", "1001", "900");

        // Only the push tells the screen of the new bid, so reaching "GBP 900" shows that the
        // outbid push made the screen reload the lot.
        push(PushNotification.MSG_OUTBID_NOTIFICATION);
        await(() -> "Current bid: GBP 900".equals(rowText("1001", R.id.lblBid)));
        push("lot_closing");
        // Two pushes were sent, but only one reached this receiver.
        await(() -> lowerPriority.size() == 1);
        // The one that arrived is lot_closing, so the outbid push stopped before the low-priority
        // receiver while the other type was passed down.
        assertEquals("lot_closing", lowerPriority.get(0));
    }
}
