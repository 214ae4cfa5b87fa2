package com.fentazo.auctions.svc.api.auctions;

import java.io.IOException;

/**
 * An error answer of the auctions API: HTTP status and the server's message.
 */
public class ApiException extends IOException {

    private final int mStatus;

    public ApiException(int status, String message) {
        super(message);
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
