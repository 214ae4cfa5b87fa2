/*
 * Event types for the timed auction socket: the four without fields only signal a state or a
 * request, and each other one wraps a single realtime message node passed in at construction and
 * returned unchanged by its getter. Fields are final and no setters exist, so one instance can be
 * handed to every subscriber. Subscribers choose what they receive by event class alone.
 */
package com.fentazo.auctions.svc.api.timed;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTAuctionParticularLotExtendedEndTime;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;

/**
 * Events of the timed auction socket, posted on BaseApplication.getTimedAuctionSocketEventBus().
 * Outbid does not extend Bid, so an outbid is not also delivered to Bid subscribers.
 */
public class TimedAuctionEvent {

    /** No heartbeat arrived in time. */
    public static class LatencyIssues {
    }

    /** Asks the service to connect. */
    public static class Connect {
    }

    /** Asks the service to disconnect. */
    public static class Disconnect {
    }

    /** The socket delivered its first message. */
    public static class ConnectionSuccess {
    }

    /**
     * Carries the exception that made the connection fail; nothing here checks it for null.
     */
    public static class ConnectionError {
        private final Exception exception;

        public ConnectionError(Exception exception) {
            this.exception = exception;
        }

        public Exception getException() {
            return exception;
        }
    }

    public static class Bid {
        private final RTTimedBid rtTimedBid;

        public Bid(RTTimedBid rtTimedBid) {
            this.rtTimedBid = rtTimedBid;
        }

        public RTTimedBid getRtTimedBid() {
            return rtTimedBid;
        }
    }

    /**
     * Holds the RTOutbid node as given; the constructor accepts null, and the getter then returns
     * null.
     */
    public static class Outbid {
        private final RTOutbid rtOutbid;

        public Outbid(RTOutbid rtOutbid) {
            this.rtOutbid = rtOutbid;
        }

        public RTOutbid getRtOutbid() {
            return rtOutbid;
        }
    }

    public static class AuctionEnd {
        private final RTAuctionEnd rtAuctionEnd;

        public AuctionEnd(RTAuctionEnd rtAuctionEnd) {
            this.rtAuctionEnd = rtAuctionEnd;
        }

        public RTAuctionEnd getRtAuctionEnd() {
            return rtAuctionEnd;
        }
    }

    /**
     * A separate class from AuctionEnd, so subscribing to one does not deliver the other.
     */
    public static class AuctionLotEnd {
        private final RTAuctionLotEnd rtAuctionLotEnd;

        public AuctionLotEnd(RTAuctionLotEnd rtAuctionLotEnd) {
            this.rtAuctionLotEnd = rtAuctionLotEnd;
        }

        public RTAuctionLotEnd getRtAuctionLotEnd() {
            return rtAuctionLotEnd;
        }
    }

    /**
     * Wraps the group form of the extended-end-time message; the particular-lot form is the next
     * class, and a subscriber to one does not receive the other.
     */
    public static class AuctionLotGroupExtendedEndTime {
        private final RTAuctionLotGroupExtendedEndTime rtAuctionLotGroupExtendedEndTime;

        public AuctionLotGroupExtendedEndTime(RTAuctionLotGroupExtendedEndTime message) {
            rtAuctionLotGroupExtendedEndTime = message;
        }

        public RTAuctionLotGroupExtendedEndTime getRtAuctionLotGroupExtendedEndTime() {
            return rtAuctionLotGroupExtendedEndTime;
        }
    }

    public static class AuctionParticularLotExtendedEndTime {
        private final RTAuctionParticularLotExtendedEndTime rtAuctionParticularLotExtendedEndTime;

        public AuctionParticularLotExtendedEndTime(RTAuctionParticularLotExtendedEndTime message) {
            rtAuctionParticularLotExtendedEndTime = message;
        }

        public RTAuctionParticularLotExtendedEndTime getRtAuctionParticularLotExtendedEndTime() {
            return rtAuctionParticularLotExtendedEndTime;
        }
    }
}
