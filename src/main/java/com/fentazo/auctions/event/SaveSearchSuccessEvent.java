package com.fentazo.auctions.event;

/** A search was saved. */
public class SaveSearchSuccessEvent {
}
