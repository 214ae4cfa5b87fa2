package com.fentazo.auctions.event;

/** The spending limit was updated. */
public class UpdateMaxSpendableResponseEvent {
}
