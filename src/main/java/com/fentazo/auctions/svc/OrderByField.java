package com.fentazo.auctions.svc;

/** Lot query sort fields; AuctionsApiUrlParamBuilder.getValue gives the order_by wire value. */
public enum OrderByField {
    BID_GROUP,
    LOT_NUMBER,
    ARTIST_NAME,
    ESTIMATE_LOW,
    ESTIMATE_HIGH,
    TIME_LEFT_ACTIVE,
    VINTAGE,
    CREATED,
    CURRENT_BID
}
