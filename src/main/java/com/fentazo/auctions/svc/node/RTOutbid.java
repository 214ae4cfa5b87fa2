package com.fentazo.auctions.svc.node;

/** A bid that outbid this user; sent only to the previous leader's sockets. */
public class RTOutbid extends RTTimedBid {
}
