package com.fentazo.auctions.event;

/** Updating the spending limit failed. */
public class UpdateMaxSpendableErrorEvent {

    private final Throwable error;

    public UpdateMaxSpendableErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
