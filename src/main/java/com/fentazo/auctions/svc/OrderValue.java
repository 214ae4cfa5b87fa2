package com.fentazo.auctions.svc;

/** Sort direction of an order_by value. */
public enum OrderValue {
    ASC,
    DESC
}
