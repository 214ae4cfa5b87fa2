package com.fentazo.auctions.svc.node;

/** Sent by the realtime server at a fixed interval to every socket. */
public class RTHeartbeat extends RTMessage {
}
