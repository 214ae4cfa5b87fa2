package com.fentazo.auctions.event;

/** Saving a search failed. */
public class SaveSearchErrorEvent {

    private final Throwable error;

    public SaveSearchErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
