package com.fentazo.auctions.svc.api.auctions;

import java.io.IOException;

/**
 * An error answer of the auctions API: HTTP status, error code and the server's message.
 */
public class ApiException extends IOException {

    private final int mStatus;
    private final String mCode;

    public ApiException(int status, String code, String message) {
        super(message);
        mStatus = status;
        mCode = code;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getCode() {
        return mCode;
    }
}
