package com.fentazo.auctions.svc.api.timed;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.widget.Toast;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTAuctionParticularLotExtendedEndTime;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTRegister;
import com.fentazo.auctions.svc.node.RTRegisterAuctionLotsMap;
import com.fentazo.auctions.svc.node.RTRegisterMessage;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.TimedResponseCache;
import com.fentazo.auctions.util.TimedWebsocketJsonParser;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.List;

/**
 * Service that connects, maintains connection, auto-reconnects timed auction web-socket(RT),
 * provide static constants for notifying the events over EventBus.
 */

public class TimedAuctionService extends Service implements Handler.Callback,
        AsyncHttpClient.WebSocketConnectCallback, WebSocket.StringCallback,
        CompletedCallback {

    public static final boolean DEBUG = false;

    public static final boolean DEBUG_HEARTBEAT = true;

    private static final String TAG = TimedAuctionService.class.getCanonicalName();

    public static final String URL_KEY = TAG + ".URL";

    public static final int MSG_CONNECT = 1;

    public static final int MSG_DISCONNECT = 2;

    /**
     * Expected spacing, in milliseconds, between server heartbeats.
     */
    private static final long HEARTBEAT_INTERVAL = 8000;

    private final IBinder binder = new LocalBinder();

    private Looper mServiceLooper;

    private Handler mServiceHandler;

    private Messenger mMessenger;

    private WebSocket mWebSocket;

    private String mUrl;

    private long mServerLastHeartBeatTimestamp = 0;

    private boolean mIsRegistered;

    private boolean mEnableHeartbeatCheck = false;

    private boolean isSocketConnectionSuccessEventPosted;

    // The last registration asked for; each new socket sends it after its first heartbeat.
    private volatile RTRegisterMessage mRegisterMessage = new RTRegisterMessage();

    /**
     * Runs on mServiceHandler once a heartbeat has set mServerLastHeartBeatTimestamp, so duration
     * is never measured from zero. duration is how far the gap since the last beat overruns one
     * interval. For example, a beat 9500 ms ago gives 9500 - 8000 = 1500.
     */
    private Runnable mHeartbeatRunnable = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void run() {
            LogUtil.LOGD(TAG, "HeartbeatRunnable.");

            long duration = System.currentTimeMillis()
                    - mServerLastHeartBeatTimestamp - HEARTBEAT_INTERVAL;

            // Any overrun past one second counts as latency. For example, 1500 > 1000 posts
            // LatencyIssues but does not reconnect.
            if (duration > 1000) {
                postEvent(new TimedAuctionEvent.LatencyIssues());
            }

            // reconnect if we didn't get a heart beat in 2 intervals
            if (duration > (HEARTBEAT_INTERVAL * 2)) {
                // Stops this check from rescheduling until the next heartbeat on the new socket
                // turns it on again.
                mEnableHeartbeatCheck = false;
                try {
                    LogUtil.LOGI(TAG, "Closing WebSocket because of latency issues...");
                    mWebSocket.close();
                } catch (Exception e) {
                    LogUtil.LOGE(TAG, e, "Error closing WebSocket");
                    postConnectionErrorMessage(e);
                }
                // Cleared before reconnecting so the disconnect() inside connectWebSocket() does
                // not close this socket a second time.
                mWebSocket = null;
                LogUtil.LOGI(TAG, "Attempt to reconnect the websocket...");
                connectWebSocket();
            } else if (mEnableHeartbeatCheck) {
                // Re-checks every second while checks are enabled. Reconnect happens once duration
                // passes 16000, that is, more than 24 s after the last beat.
                mServiceHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.LOGD(TAG, "Starting timed auction service");

        // Start up the thread running the service.  Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("TimedAuctionSocketService");
        thread.start();

        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper, this);

        //setup messenger through which messages will be delivered from main thread
        mMessenger = new Messenger(mServiceHandler);

        //register for Timed Auction's EventBus
        BaseApplication.get(this).getTimedAuctionSocketEventBus().register(this);
    }

    /**
     * Gives clients in the same process direct access to this instance.
     */
    public class LocalBinder extends Binder {
        public TimedAuctionService getService() {
            // Return this instance of TimedAuctionService so clients can call public methods
            return TimedAuctionService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The URL is read on every start. The connect request is queued so the socket work runs on
        // the service thread.
        mUrl = intent.getStringExtra(URL_KEY);
        Message message = Message.obtain();
        message.what = MSG_CONNECT;
        sendMessageToBackgroundThread(message);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Subscribers hear about the lost connection before this service leaves the bus.
        postConnectionErrorMessage(new Exception());
        BaseApplication.get(this).getTimedAuctionSocketEventBus().unregister(this);
        removeAllCallbacksAndCloseSocket();
        mServiceLooper.quit();
        stopSelf();
        super.onDestroy();
    }

    /**
     * Message coming from other thread
     *
     * @param message
     * @return
     */
    @Override
    public boolean handleMessage(Message message) {
        // MSG_DISCONNECT also drops the heartbeat check and pending retries, so nothing reconnects
        // until the next start or Connect. Every message is reported as handled.
        switch (message.what) {
            case MSG_CONNECT:
                connectWebSocket();
                break;
            case MSG_DISCONNECT:
                removeAllCallbacksAndCloseSocket();
                break;
        }
        return true;
    }

    /**
     * Send a message to be received by the handler
     *
     * @param message
     */
    private void sendMessageToBackgroundThread(Message message) {
        try {
            // The Messenger wraps a local handler. A failure here only means this message is lost.
            mMessenger.send(message);
        } catch (RemoteException e) {
            LogUtil.LOGE(TAG, e,
                    "Dropping msg on the floor (%d)",
                    message.what);
        }
    }

    /**
     * Posted message or Connect Request
     *
     * @param connect
     */
    public void onEventMainThread(TimedAuctionEvent.Connect connect) {
        Message message = Message.obtain();
        message.what = MSG_CONNECT;
        sendMessageToBackgroundThread(message);
    }

    /**
     * Posted message or Disconnect Request
     *
     * @param disconnect
     */
    public void onEventMainThread(TimedAuctionEvent.Disconnect disconnect) {
        Message message = Message.obtain();
        message.what = MSG_DISCONNECT;
        sendMessageToBackgroundThread(message);
    }

    /*
     * Executed by the Service Thread
     * (connectWebSocket() called in reponse to sendMessageToBackgroundThread())
     */
    public void connectWebSocket() {
        try {
            // Closing first also clears mIsRegistered, so the next heartbeat on the new socket
            // sends registration again.
            disconnect();
            // The result arrives in onCompleted(Exception, WebSocket).
            AsyncHttpClient.getDefaultInstance().websocket(mUrl, null, this);
        } catch (Exception e) {
            LogUtil.LOGE(TAG, "joinRoom: Error " + e.getMessage());
            postConnectionErrorMessage(e);
        }
    }

    public void disconnect() {
        mIsRegistered = false;
        if (mWebSocket != null) {
            mWebSocket.close();
        }
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // websocket connected callback
        if (webSocket != null) {
            mWebSocket = webSocket;
            // The closed and end callbacks both go to onCompleted(Exception).
            mWebSocket.setStringCallback(this);
            mWebSocket.setClosedCallback(this);
            mWebSocket.setEndCallback(this);
        } else {
            // A failed connect is reported and retried one heartbeat interval later.
            postConnectionErrorMessage(ex);
            mServiceHandler.sendEmptyMessageDelayed(MSG_CONNECT, HEARTBEAT_INTERVAL);
        }
    }

    /**
     * ClosedCallback Interface Implementation.
     */
    @Override
    public void onCompleted(Exception e) {
        // the websocket doesn't seem to report this much, if anything
        if (e != null) {
            // An error tears down the socket and stops the service.
            onWebSocketError(e);
        }
        // Always reported, and it resets the success flag. The next string received therefore
        // posts ConnectionSuccess again.
        postConnectionErrorMessage(new Exception());
    }

    /**
     * RT Message Handler.
     *
     * @param response
     */
    @Override
    public void onStringAvailable(String response) {

        // The first message after a connect or an error marks the connection as working.
        if (!isSocketConnectionSuccessEventPosted) {
            postEvent(new TimedAuctionEvent.ConnectionSuccess());
            isSocketConnectionSuccessEventPosted = true;
        }

        TimedWebsocketJsonParser parser = TimedWebsocketJsonParser.getInstance();
        RTMessage message = parser.fromJson(response, RTMessage.class);

        try {
            if (message instanceof RTHeartbeat) {
                handleHeartbeatMessage((RTHeartbeat) message);
            } else if (message instanceof RTTimedBid) {
                // RTOutbid is handled as a case of RTTimedBid, so it must be tested before the
                // plain bid handler. Unknown message types are ignored.
                if (message instanceof RTOutbid) {
                    handleOutbidMessage((RTOutbid) message);
                } else {
                    handleBidMessage((RTTimedBid) message);
                }
            } else if (message instanceof RTAuctionEnd) {
                handleAuctionEndMessage((RTAuctionEnd) message);
            } else if (message instanceof RTAuctionLotEnd) {
                handleAuctionLotEndMessage((RTAuctionLotEnd) message);
            }
            else if (message instanceof RTAuctionLotGroupExtendedEndTime) {
                handleAuctionLotGroupExtendedEndTimeMessage(
                        (RTAuctionLotGroupExtendedEndTime) message);
            }
            else if (message instanceof RTAuctionParticularLotExtendedEndTime) {
                handleAuctionParticularLotExtendedEndTimeMessage(
                        (RTAuctionParticularLotExtendedEndTime) message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failure while handling any message rebuilds the connection.
            connectWebSocket();
        }

    }

    /**
     * Handles Heart beat message coming from socket.
     *
     * @param heartbeat
     */
    public void handleHeartbeatMessage(RTHeartbeat heartbeat) {
        long curTS = System.currentTimeMillis();

        // First, register for RT messages after the initial heartbeat,
        // this indicates that the service is available
        if (!mIsRegistered) {
            String regMsgString = JsonParser.getInstance().toJson(mRegisterMessage);
            mWebSocket.send(regMsgString);

            LogUtil.LOGD(TAG, "Register for RT messages: %s", regMsgString);

            mIsRegistered = true;
        }
        if (mServerLastHeartBeatTimestamp > 0) {
            long timeSinceLastBeat = curTS - mServerLastHeartBeatTimestamp;
            LogUtil.LOGD(TAG, "timeSinceLastBeat: %d",
                    timeSinceLastBeat);
        }
        // This feeds the heartbeat runnable's overrun calculation.
        mServerLastHeartBeatTimestamp = curTS;

        mEnableHeartbeatCheck = true;
        // Removing before posting keeps a single pending check. Each beat restarts the one-second
        // schedule.
        mServiceHandler.removeCallbacks(mHeartbeatRunnable);
        mServiceHandler.postDelayed(mHeartbeatRunnable, 1000);
    }

    /**
     * Builds register event and sends to socket.
     *
     * @param auctionLotsMap List of RTRegisterAuctionLotsMap
     * @param userId         Customer Identifier
     */
    public void sendRegisterEventToSocket(List<RTRegisterAuctionLotsMap> auctionLotsMap,
                                          String userId) {
        RTRegisterMessage regMessage = new RTRegisterMessage();
        RTRegister registerMessage = new RTRegister();
        registerMessage.setCustomerId(userId);
        regMessage.setMessage(registerMessage);

        // With the lots-map feature off, only the auction ids are sent, in list order. An empty
        // list sends an empty id list.
        if (DefaultBuildRules.getInstance().isFeatureWebSocketListenAuctionLotsMap()) {
            registerMessage.setListenAuctionLotsMap(auctionLotsMap);
        } else {
            // add to legacy auction ids list
            ArrayList<String> auctionIds = new ArrayList<>();
            for (int i = 0; i < auctionLotsMap.size(); i++) {
                auctionIds.add(auctionLotsMap.get(i).getAuctionId());
            }
            registerMessage.setAuctionIds(auctionIds);
        }

        String regString = JsonParser.getInstance().toJson(regMessage);
        mRegisterMessage = regMessage;
        // With no socket the message is sent after the next socket's first heartbeat.
        if (mWebSocket != null) {
            mWebSocket.send(regString);
        }

        LogUtil.LOGD(TAG, "Register for RT messages: %s", regString);
    }

    public void handleAuctionParticularLotExtendedEndTimeMessage(
            RTAuctionParticularLotExtendedEndTime message) {
        postEvent(new TimedAuctionEvent.AuctionParticularLotExtendedEndTime(message));
    }

    public void handleBidMessage(RTTimedBid bidMessage) {
        postEvent(new TimedAuctionEvent.Bid(bidMessage));
        //Saving the latest RT Timed bid in the cache
        TimedResponseCache.getInstance().setRTTimedBid(bidMessage);
    }

    public void handleOutbidMessage(RTOutbid message) {
        postEvent(new TimedAuctionEvent.Outbid(message));
        //Saving the latest Outbid in the cache
        TimedResponseCache.getInstance().setRTOutbid(message);
    }

    public void handleAuctionEndMessage(RTAuctionEnd message) {
        postEvent(new TimedAuctionEvent.AuctionEnd(message));
        //Saving current Auction End Message in the cache
        TimedResponseCache.getInstance().setRTAuctionEnd(message);
    }

    public void handleAuctionLotEndMessage(RTAuctionLotEnd message) {
        postEvent(new TimedAuctionEvent.AuctionLotEnd(message));
        //Saving current Auction Lot End Message in the cache
        TimedResponseCache.getInstance().setRTAuctionLotEnd(message);
    }

    public void handleAuctionLotGroupExtendedEndTimeMessage(
            RTAuctionLotGroupExtendedEndTime message) {
        postEvent(new TimedAuctionEvent.AuctionLotGroupExtendedEndTime(message));
        //Saving current Auction Lot Group Extended End Time Message in the cache
        TimedResponseCache.getInstance().setRTAuctionLotGroupExtendedEndTime(message);
    }

    /**
     * Removes all callbacks and closes the socket connection
     */
    private void removeAllCallbacksAndCloseSocket() {
        // A null token removes every pending message and callback on the service thread, including
        // the heartbeat check and queued connects.
        mServiceHandler.removeCallbacksAndMessages(null);
        mEnableHeartbeatCheck = false;
        mIsRegistered = false;
        if (mWebSocket != null) {
            mWebSocket.close();
        }
        TimedResponseCache.getInstance().setServiceStarted(false);
    }

    /**
     * Posts event to the TimedAuction's EventBus.
     *
     * @param event e
     */
    private void postEvent(Object event) {
        BaseApplication.get(this)
                .getTimedAuctionSocketEventBus()
                .post(event);
    }

    private void onWebSocketError(Exception error) {
        LogUtil.LOGE(TAG, error, "WebSocket Error");

        // Closing a socket that has already failed can throw. That is logged and ignored so the
        // shutdown still completes.
        try {
            removeAllCallbacksAndCloseSocket();
        } catch (Exception e) {
            LogUtil.LOGD(TAG, e, "expected error closing error'd out WebSocket");
        }
        mWebSocket = null;
        TimedResponseCache.getInstance().setServiceStarted(false);
        //Self destroy
        stopSelf();
    }

    /**
     * Helper method to show toast message on UI thread
     *
     * @param message the message for the toast
     */
    private void showDebugToast(final String message) {
        mServiceHandler.post(() -> Toast.makeText(getApplicationContext(),
                    message, Toast.LENGTH_SHORT).show());
    }

    private void postConnectionErrorMessage(Exception e) {
        postEvent(new TimedAuctionEvent.ConnectionError(e));
        // Lets the next received message post ConnectionSuccess again.
        isSocketConnectionSuccessEventPosted = false;
    }
}
