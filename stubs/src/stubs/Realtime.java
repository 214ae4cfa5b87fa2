// Stand-in for the auction platform's server: the realtime websocket (timed auction pushes) and the live room.
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

class Realtime extends WebSocketServer {

    static final String HEARTBEAT = "{\"type\":\"heartbeat\"}";

    /** What a socket registered for: auctions, and lot ids per auction (null = all its lots). */
    static class Listener {
        String customerId = "";
        final Set<String> auctions = new HashSet<>();
        final Map<String, Set<String>> lots = new HashMap<>();

        boolean wants(String auctionId, String lotId) {
            if (auctions.contains(auctionId)) return true;
            if (!lots.containsKey(auctionId)) return false;
            Set<String> ids = lots.get(auctionId);
            return lotId == null || ids == null || ids.contains(lotId);
        }
    }

    final Store store;
    final CountDownLatch started = new CountDownLatch(1);

    Realtime(int port, Store store) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.store = store;
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        conn.setAttachment(new Listener());
        conn.send(HEARTBEAT);
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        String type = Store.str(m, "type");
        if ("register".equals(type)) {
            // Each registration replaces the socket's earlier one.
            Listener l = new Listener();
            JsonElement r = m.get("message");
            if (r != null && r.isJsonObject()) {
                JsonObject reg = r.getAsJsonObject();
                if (Store.str(reg, "customer_id") != null) l.customerId = Store.str(reg, "customer_id");
                if (reg.has("auction_ids")) reg.getAsJsonArray("auction_ids").forEach(id -> l.auctions.add(id.getAsString()));
                if (reg.has("listen_auction_lots_map")) {
                    for (JsonElement e : reg.getAsJsonArray("listen_auction_lots_map")) {
                        JsonObject entry = e.getAsJsonObject();
                        Set<String> ids = null;
                        if (entry.has("lot_ids") && entry.get("lot_ids").isJsonArray()) {
                            ids = new HashSet<>();
                            for (JsonElement id : entry.getAsJsonArray("lot_ids")) ids.add(id.getAsString());
                        }
                        l.lots.put(Store.str(entry, "auction_id"), ids);
                    }
                }
            }
            conn.setAttachment(l);
        } else if ("join_room".equals(type)) {
            JsonObject answer = store.joinRoom(Store.str(m, "auction_id"), Store.str(m, "customer_id"));
            if (answer.has("auction_id")) {
                Listener l = conn.getAttachment();
                l.customerId = Store.str(m, "customer_id");
                l.auctions.add(Store.str(m, "auction_id"));
            }
            conn.send(Store.GSON.toJson(answer));
        }
    }

    /** Sends to the customer's sockets when customerId is given, else to those registered for the auction/lot. */
    void push(String text, String auctionId, String lotId, String customerId) {
        for (WebSocket c : getConnections()) {
            Listener l = c.getAttachment();
            if (l != null && c.isOpen()
                    && (customerId != null ? customerId.equals(l.customerId) : l.wants(auctionId, lotId))) {
                c.send(text);
            }
        }
    }

    void heartbeat() {
        broadcast(HEARTBEAT);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("realtime: " + ex);
        if (conn == null) started.countDown();
    }
}
