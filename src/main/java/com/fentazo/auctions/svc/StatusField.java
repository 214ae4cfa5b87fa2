package com.fentazo.auctions.svc;

/** Lot status filter of the status query parameter, written lower-case ("active"). */
public enum StatusField {
    ACTIVE
}
