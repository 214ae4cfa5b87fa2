/*
 * Holds the throwable from a failed profile reload for subscribers.
 */
package com.fentazo.auctions.event;

/** Reloading the user profile failed. */
public class UserProfileRefreshErrorEvent {

    private final Throwable error;

    public UserProfileRefreshErrorEvent(Throwable error) {
        this.error = error;
    }

    public Throwable getError() {
        return error;
    }
}
