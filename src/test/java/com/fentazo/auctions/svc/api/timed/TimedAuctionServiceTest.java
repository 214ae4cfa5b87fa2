/*
 * Runs TimedAuctionService under Robolectric against Recorder, a local Java-WebSocket server that
 * greets each socket with a heartbeat and records every message the service sends. Tests start the
 * service with a URL extra and watch what it posts on the application's timed socket bus through a
 * TestHost.Events subscriber. They read or set private fields by reflection to drive the heartbeat
 * check directly. Each server a test starts goes into the servers list, so tearDown can stop it
 * after destroying the service.
 */
package com.fentazo.auctions.svc.api.timed;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.fentazo.auctions.TestHost;
import com.fentazo.auctions.automation.BrandingResponse;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTRegisterAuctionLotsMap;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.TimedResponseCache;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The service against a realtime server that records what the service sends. */
@RunWith(RobolectricTestRunner.class)
public class TimedAuctionServiceTest {

    /** Greets each socket with a heartbeat and keeps what it receives. */
    static class Recorder extends WebSocketServer {
        /**
         * Filled on the server's socket threads while the test thread polls it; the copy-on-write
         * list lets both do so without locking.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        /**
         * Counts socket opens, so a reconnect shows as a second open on the same server.
         */
        final AtomicInteger opens = new AtomicInteger();
        /**
         * Released by onStart once the server is listening.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Recorder(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            // Lets a server bind a port that was just released, as the refused-connection test
            // does with the port it frees.
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            opens.incrementAndGet();
            // Each new socket is greeted at once, so the service sees its first heartbeat right
            // after connecting; the registration tests rely on this.
            conn.send("{\"type\":\"heartbeat\"}");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            received.add(message);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    /** Everything the service posts on the timed bus. */
    private final TestHost.Events events = new TestHost.Events();
    /**
     * Every server a test started, stopped in tearDown.
     */
    private final List<Recorder> servers = new ArrayList<>();
    private TimedAuctionService service;

    @Before
    public void setUp() throws Exception {
        TestHost.resetStatics();
        // events records every post on the timed bus for the whole test, including
        // ConnectionSuccess and ConnectionError from the service itself.
        BaseApplication.getAppInstance().getTimedAuctionSocketEventBus().register(events);
    }

    @After
    public void tearDown() throws Exception {
        BaseApplication.getAppInstance().getTimedAuctionSocketEventBus().unregister(events);
        // The subscriber is unregistered first, so posts made while the service shuts down are not
        // recorded; then each server stops with a one-second timeout.
        service.onDestroy();
        for (Recorder server : servers) {
            server.stop(1000);
        }
    }

    private Recorder server(int port) throws InterruptedException {
        Recorder server = new Recorder(port);
        servers.add(server);
        server.start();
        // Waits up to ten seconds for onStart, so the port is bound before the service tries to
        // connect.
        server.started.await(10, TimeUnit.SECONDS);
        return server;
    }

    private void start(String url) {
        Intent intent = new Intent().putExtra(TimedAuctionService.URL_KEY, url);
        // Robolectric runs onCreate and then onStartCommand with startId 1; a later start in the
        // same test uses startId 2.
        service = Robolectric.buildService(TimedAuctionService.class, intent).create().startCommand(0, 1).get();
    }

    /** Starts the service on a new server. */
    private Recorder connect() throws InterruptedException {
        // Port 0 lets the system pick a free port, and getPort then reports the one bound.
        Recorder server = server(0);
        start("ws://127.0.0.1:" + server.getPort() + "/rt");
        return server;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition for up to ten seconds and fails the test if it never holds.
        assertTrue(TestHost.waitFor(condition, 10000));
    }

    private Field field(String name) throws NoSuchFieldException {
        Field field = TimedAuctionService.class.getDeclaredField(name);
        // The fields are private, so access checks are turned off before reading or writing them.
        field.setAccessible(true);
        return field;
    }

    private Object value(String name) {
        try {
            return field(name).get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the heartbeat check as if the last heartbeat came agoMillis ago. */
    private void checkHeartbeat(long agoMillis) throws Exception {
        // Backdates the service's last heartbeat, then runs the check runnable on the test thread
        // instead of waiting for its schedule, so each call is one check with a known overrun.
        field("mServerLastHeartBeatTimestamp").setLong(service, System.currentTimeMillis() - agoMillis);
        ((Runnable) value("mHeartbeatRunnable")).run();
    }

    private static RTRegisterAuctionLotsMap lots(String auctionId, String... lotIds) {
        RTRegisterAuctionLotsMap map = new RTRegisterAuctionLotsMap();
        map.setAuctionId(auctionId);
        // With no lot ids the map keeps none, which is why auction 102 appears in the lots map
        // without lot_ids.
        if (lotIds.length > 0) {
            map.setLotIds(Arrays.asList(lotIds));
        }
        return map;
    }

    @Test
    public void eachMessageTypePostsItsEventAndUnknownTypesNone() throws Exception {
        Recorder server = connect();
        // The service's one message back shows the socket is open before anything is broadcast.
        await(() -> server.received.size() == 1);
        String bid = "{\"type\":\"%s\",\"bid\":{\"amount\":\"%s\"},\"auction_lot\":{\"id\":\"1001\"}}";
        for (String message : new String[]{String.format(bid, "bid", "900"), "{\"type\":\"no_such_type\"}",
                String.format(bid, "outbid", "950"), String.format(bid, "bid", "950"), "{\"type\":\"heartbeat\"}",
                "{\"type\":\"auction_end\",\"row_id\":\"101\"}",
                "{\"type\":\"auction_lot_end\",\"row_id\":\"1002\",\"status\":\"sold\"}",
                "{\"type\":\"auction_lot_group_extended_end_time\",\"lots\":[{\"id\":\"1003\"}]}",
                "{\"type\":\"auction_particular_lot_extended_end_time\",\"auction_lots\":[{\"row_id\":\"1004\"}]}"}) {
            server.broadcast(message);
        }
        // Nine messages go out, and the unknown type and the heartbeat post nothing, so 7 events
        // plus the initial ConnectionSuccess make 8, in sending order.
        await(() -> events.posted.size() == 8);

        List<Class<?>> types = new ArrayList<>();
        events.posted.forEach(event -> types.add(event.getClass()));
        assertEquals(Arrays.asList(TimedAuctionEvent.ConnectionSuccess.class, TimedAuctionEvent.Bid.class,
                TimedAuctionEvent.Outbid.class, TimedAuctionEvent.Bid.class, TimedAuctionEvent.AuctionEnd.class,
                TimedAuctionEvent.AuctionLotEnd.class, TimedAuctionEvent.AuctionLotGroupExtendedEndTime.class,
                TimedAuctionEvent.AuctionParticularLotExtendedEndTime.class), types);
        // Index 2 is the outbid; its amount comes through as 950, and it is also the only entry in
        // TimedResponseCache's outbid list.
        RTOutbid outbid = ((TimedAuctionEvent.Outbid) events.posted.get(2)).getRtOutbid();
        assertEquals("950", outbid.getBid().getAmount(false));
        assertEquals(Arrays.asList(outbid), TimedResponseCache.getInstance().getRTOutbidList());
    }

    @Test
    public void registrationSendsAuctionIdsOrTheLotsMapAsTheRuleSays() throws Exception {
        Recorder server = connect();
        // Asked for before the socket is up: the first heartbeat sends it.
        List<RTRegisterAuctionLotsMap> maps = Arrays.asList(lots("101", "1001", "1002"), lots("102"));
        // Auction 102 has no lot ids; without the lots-map flag only the auction ids are sent.
        service.sendRegisterEventToSocket(maps, "501");
        await(() -> server.received.size() == 1);
        String payload = "{\"type\":\"register\",\"message\":{\"api_version\":\"1\",\"customer_id\":\"501\","
                + "\"client\":\"N4-exampleTenant-Android-1.0\",%s}}";
        assertEquals(JsonParser.parseString(String.format(payload, "\"auction_ids\":[\"101\",\"102\"]")),
                JsonParser.parseString(server.received.get(0)));

        // Turning on the lots-map feature switches the same call to listen_auction_lots_map, which
        // carries the lot ids of 101 and none for 102.
        BaseApplication.getAppInstance().getBrandingController().init(new Gson().fromJson(
                "{\"configurations\":{\"feature_web_socket_listen_auction_lots_map\":true}}", BrandingResponse.class));
        service.sendRegisterEventToSocket(maps, "501");
        await(() -> server.received.size() == 2);
        assertEquals(JsonParser.parseString(String.format(payload, "\"listen_auction_lots_map\":[{\"auction_id\":"
                + "\"101\",\"lot_ids\":[\"1001\",\"1002\"]},{\"auction_id\":\"102\"}]")),
                JsonParser.parseString(server.received.get(1)));
    }

    @Test
    public void anOverrunPastOneSecondIsLatencyAndPastTwoIntervalsReconnects() throws Exception {
        Recorder server = connect();
        service.sendRegisterEventToSocket(Arrays.asList(lots("101", "1001")), "501");
        // Heartbeat checks are driven only after registration has gone out and the service has
        // switched them on.
        await(() -> server.received.size() == 1 && Boolean.TRUE.equals(value("mEnableHeartbeatCheck")));

        // Taking the 8000 ms interval the retry test sleeps through, 8500 ms ago is a 500 ms
        // overrun, under one second, so no latency event.
        checkHeartbeat(8500);
        assertEquals(0, events.of(TimedAuctionEvent.LatencyIssues.class).size());
        // 9500 and 23500 ms are overruns of 1500 and 15500 ms: latency each time, but under two
        // intervals (16000 ms), so the socket stays.
        checkHeartbeat(9500);
        checkHeartbeat(23500);
        assertEquals(2, events.of(TimedAuctionEvent.LatencyIssues.class).size());
        // Still the first socket.
        assertEquals(1, server.opens.get());

        // 24500 ms is a 16500 ms overrun, past two intervals, so the service drops the socket and
        // opens another.
        checkHeartbeat(24500);
        // A new socket, which registers the lots again after its first heartbeat.
        await(() -> server.opens.get() == 2 && server.received.size() == 2);
        assertTrue(server.received.get(1).contains("\"auction_ids\":[\"101\"]"));
        // The dropped socket is reported as one ConnectionError.
        await(() -> events.of(TimedAuctionEvent.ConnectionError.class).size() == 1);
    }

    @Test
    public void aDisconnectClosesTheSocketAndDestroyEndsTheServiceThread() throws Exception {
        Recorder server = connect();
        await(() -> server.received.size() == 1);
        BaseApplication.getAppInstance().getTimedAuctionSocketEventBus().post(new TimedAuctionEvent.Disconnect());
        // The server sees the close once it holds no connections.
        await(() -> server.getConnections().isEmpty());

        // The looper's thread is taken before onDestroy; afterwards it must end within five
        // seconds.
        Thread thread = ((Looper) value("mServiceLooper")).getThread();
        service.onDestroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void refusedOrClosedSocketsPostConnectionErrorAndAFailedConnectIsRetried() throws Exception {
        int port;
        // Binds a free port and releases it at once, so the service's first connect is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        start("ws://127.0.0.1:" + port + "/rt");
        await(() -> events.of(TimedAuctionEvent.ConnectionError.class).size() == 1);

        // Now a server listens on that port, and the retry reaches it.
        Recorder server = server(port);
        // The retry waits one heartbeat interval on the service's clock.
        SystemClock.sleep(8000);
        await(() -> events.of(TimedAuctionEvent.ConnectionSuccess.class).size() == 1 && server.received.size() == 1);

        // A close from the server side must also post a ConnectionError, the second one.
        server.getConnections().forEach(WebSocket::close);
        await(() -> events.of(TimedAuctionEvent.ConnectionError.class).size() == 2);

        // A start without a URL cannot connect at all.
        service.onStartCommand(new Intent(), 0, 2);
        await(() -> events.of(TimedAuctionEvent.ConnectionError.class).size() == 3);
    }
}
