package com.fentazo.auctions.event;

/** Updating the spending limit failed. */
public class UpdateMaxSpendableErrorEvent {
}
