package com.fentazo.auctions.event;

/** A lot query failed; url is the very String instance that was requested. */
public class LotQueryErrorEvent {

    private final String url;
    private final Throwable error;

    public LotQueryErrorEvent(String url, Throwable error) {
        this.url = url;
        this.error = error;
    }

    public String getUrl() {
        return url;
    }

    public Throwable getError() {
        return error;
    }
}
