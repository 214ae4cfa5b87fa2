/*
 * Event that carries the failure of a branding download to its subscribers.
 */
package com.fentazo.auctions.automation;

public class BrandingDownloadErrorEvent {

    private final Throwable mError;

    public BrandingDownloadErrorEvent(Throwable error) {
        mError = error;
    }

    public Throwable getError() {
        return mError;
    }
}
