/*
 * Turns one socket message's JSON text into a message object. The text is read once into a Gson
 * tree, its "type" is looked up in a fixed table, and the tree is bound to that class when it fits
 * the requested one. Callers share the single instance.
 */
package com.fentazo.auctions.util;

import com.fentazo.auctions.svc.node.RTAuctionEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotEnd;
import com.fentazo.auctions.svc.node.RTAuctionLotGroupExtendedEndTime;
import com.fentazo.auctions.svc.node.RTAuctionParticularLotExtendedEndTime;
import com.fentazo.auctions.svc.node.RTHeartbeat;
import com.fentazo.auctions.svc.node.RTMessage;
import com.fentazo.auctions.svc.node.RTOutbid;
import com.fentazo.auctions.svc.node.RTTimedBid;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses realtime socket messages. Asked for RTMessage (or a superclass of the message), it
 * returns the subclass that the message's "type" names; an unknown type gives a plain RTMessage.
 */
public class TimedWebsocketJsonParser {

    private static final TimedWebsocketJsonParser INSTANCE = new TimedWebsocketJsonParser();
    /**
     * Filled once by the static block below and only read afterwards; a type that is not in it
     * falls back to the requested class.
     */
    private static final Map<String, Class<? extends RTMessage>> TYPES = new HashMap<>();

    static {
        TYPES.put("heartbeat", RTHeartbeat.class);
        TYPES.put("bid", RTTimedBid.class);
        TYPES.put("outbid", RTOutbid.class);
        TYPES.put("auction_end", RTAuctionEnd.class);
        TYPES.put("auction_lot_end", RTAuctionLotEnd.class);
        TYPES.put("auction_lot_group_extended_end_time", RTAuctionLotGroupExtendedEndTime.class);
        TYPES.put("auction_particular_lot_extended_end_time", RTAuctionParticularLotExtendedEndTime.class);
    }

    private final Gson mGson = new Gson();

    public static TimedWebsocketJsonParser getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        JsonObject object = mGson.fromJson(json, JsonObject.class);
        JsonElement type = object.get("type");
        // A missing type, or one that is an object, array or JSON null, gives no target.
        Class<? extends RTMessage> target = type != null && type.isJsonPrimitive() ? TYPES.get(type.getAsString()) : null;
        // Example: asked for RTMessage with type "bid", RTTimedBid is assignable and is returned.
        // When the named class is not a subtype of the requested one, the tree is bound to the
        // requested class instead.
        if (target != null && cls.isAssignableFrom(target)) {
            return cls.cast(mGson.fromJson(object, target));
        }
        return mGson.fromJson(object, cls);
    }
}
