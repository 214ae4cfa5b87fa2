/*
 * Holds the throwable from a failed bid so subscribers can report it.
 */
package com.fentazo.auctions.event;

/** Placing a bid failed. */
public class BidSubmitErrorEvent {

    private final Throwable error;

    public BidSubmitErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
