/*
 * Collects realtime bid, outbid, auction end, lot end and group end-time extension messages in one
 * process-wide instance, each kind in its own list in arrival order. A flag records whether the
 * socket service is running. The setters append, and the list getters hand out the live lists
 * themselves.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Realtime messages received by the timed socket service, kept for screens to replay on resume.
 * The service thread adds while screens iterate, hence the copy-on-write lists.
 */
public class TimedResponseCache {

    private static final TimedResponseCache INSTANCE = new TimedResponseCache();

    /**
     * The lists only grow by appending; no method in this class removes or clears an entry.
     */
    private final List<RTTimedBid> mTimedBids = new CopyOnWriteArrayList<>();
    private final List<RTOutbid> mOutbids = new CopyOnWriteArrayList<>();
    private final List<RTAuctionEnd> mAuctionEnds = new CopyOnWriteArrayList<>();
    private final List<RTAuctionLotEnd> mAuctionLotEnds = new CopyOnWriteArrayList<>();
    private final List<RTAuctionLotGroupExtendedEndTime> mGroupExtendedEndTimes = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that a flag set on the service thread is seen at once by screens on the main
     * thread.
     */
    private volatile boolean mServiceStarted;

    public static TimedResponseCache getInstance() {
        return INSTANCE;
    }

    public void setRTTimedBid(RTTimedBid message) {
        mTimedBids.add(message);
    }

    public void setRTOutbid(RTOutbid message) {
        mOutbids.add(message);
    }

    public void setRTAuctionEnd(RTAuctionEnd message) {
        mAuctionEnds.add(message);
    }

    public void setRTAuctionLotEnd(RTAuctionLotEnd message) {
        mAuctionLotEnds.add(message);
    }

    public void setRTAuctionLotGroupExtendedEndTime(RTAuctionLotGroupExtendedEndTime message) {
        mGroupExtendedEndTimes.add(message);
    }

    /**
     * Iterating the returned list walks a snapshot taken when the iteration starts, so messages
     * added in the meantime show up only on the next pass.
     */
    public List<RTTimedBid> getRTTimedBidList() {
        return mTimedBids;
    }

    public List<RTOutbid> getRTOutbidList() {
        return mOutbids;
    }

    public List<RTAuctionEnd> getRTAuctionEndList() {
        return mAuctionEnds;
    }

    public List<RTAuctionLotEnd> getRTAuctionLotEndList() {
        return mAuctionLotEnds;
    }

    public List<RTAuctionLotGroupExtendedEndTime> getRTAuctionLotGroupExtendedEndTimeList() {
        return mGroupExtendedEndTimes;
    }

    public boolean isServiceStarted() {
        return mServiceStarted;
    }

    public void setServiceStarted(boolean started) {
        mServiceStarted = started;
    }
}
