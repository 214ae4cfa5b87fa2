package com.fentazo.auctions.svc.node;

/** A realtime socket message; `type` names its kind (see TimedWebsocketJsonParser). */
public class RTMessage {
}
