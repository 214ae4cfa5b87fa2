/*
 * Joins an auction's realtime room: joinRoom drops any earlier socket, opens a new one to the
 * auction's realtime URL, sends a join_room message and waits for join_room_response or
 * join_room_error. Each join gets a fresh token object held in mPendingJoin. The socket callback
 * and a 10-second timeout on the main looper both report through answer, which posts only for the
 * current token and then clears it. So at most one of success, error or timeout reaches the
 * EventBus per join, and a newer join silences the older one.
 */
package com.fentazo.auctions.svc.api.live;

import android.os.Handler;
import android.os.Looper;

import com.fentazo.auctions.svc.node.AuctionSummaryEntry;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.LinkedHashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Joins a live auction's room over the auction's realtime socket and posts the answer
 * (JoinRoomResponseEvent or JoinRoomErrorEvent) on the default EventBus.
 */
public class LiveSales {

    private static final String TAG = LiveSales.class.getSimpleName();
    /**
     * Ten seconds, counted from the call to joinRoom rather than from the moment the connection
     * opens.
     */
    private static final long JOIN_TIMEOUT_MS = 10000;
    private static LiveSales sInstance;

    /**
     * Bound to the main looper, so the timeout runs and posts its error on the main thread, while
     * socket answers post on the thread that delivers the socket callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Identifies the pending join; answers for an older join are dropped.
    private Object mPendingJoin;
    private WebSocket mWebSocket;

    public static synchronized LiveSales getInstance() {
        if (sInstance == null) {
            sInstance = new LiveSales();
        }
        return sInstance;
    }

    /**
     * Connects to auction.getRealtimeServerUrl() and sends join_room; an answer missing for 10 s
     * is reported as JoinRoomErrorEvent("timeout").
     */
    public synchronized void joinRoom(AuctionSummaryEntry auction, String customerId) {
        if (mWebSocket != null) {
            mWebSocket.close();
            mWebSocket = null;
        }
        // Compared by identity in answer; a new Object per call turns every earlier join's
        // callbacks and timeout into no-ops.
        final Object join = new Object();
        mPendingJoin = join;
        mHandler.postDelayed(() -> answer(join, new JoinRoomErrorEvent(new Exception("timeout"))), JOIN_TIMEOUT_MS);

        final Map<String, String> message = new LinkedHashMap<>();
        message.put("type", "join_room");
        message.put("auction_id", auction.getId());
        message.put("customer_id", customerId);
        AsyncHttpClient.getDefaultInstance().websocket(auction.getRealtimeServerUrl(), null, (ex, webSocket) -> {
            if (webSocket == null) {
                LogUtil.LOGE(TAG, ex, "joinRoom: connection failed");
                // An exception without a message is wrapped so the event always carries text: a
                // null ex gives Exception("connection_error") with no cause.
                answer(join, new JoinRoomErrorEvent(ex != null && ex.getMessage() != null ? ex
                        : new Exception("connection_error", ex)));
                return;
            }
            synchronized (LiveSales.this) {
                mWebSocket = webSocket;
            }
            webSocket.setStringCallback(s -> {
                RoomMessage m = JsonParser.getInstance().fromJson(s, RoomMessage.class);
                if ("join_room_response".equals(m.type)) {
                    answer(join, new JoinRoomResponseEvent());
                } else if ("join_room_error".equals(m.type)) {
                    answer(join, new JoinRoomErrorEvent(new Exception(m.message)));
                }
            });
            webSocket.send(JsonParser.getInstance().toJson(message));
        });
    }

    // Posts the first answer of the pending join only.
    private synchronized void answer(Object join, Object event) {
        if (mPendingJoin != join) {
            return;
        }
        mPendingJoin = null;
        EventBus.getDefault().post(event);
    }

    private static class RoomMessage {
        String type;
        String message;
    }

    public static class JoinRoomResponseEvent {
    }

    public static class JoinRoomErrorEvent {
        private final Throwable mException;

        public JoinRoomErrorEvent(Throwable exception) {
            mException = exception;
        }

        public Throwable getException() {
            return mException;
        }
    }
}
