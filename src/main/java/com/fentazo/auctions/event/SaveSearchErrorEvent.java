package com.fentazo.auctions.event;

/** Saving a search failed. */
public class SaveSearchErrorEvent {
}
