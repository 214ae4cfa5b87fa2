/*
 * Event that carries a downloaded branding response to whoever handles a successful download,
 * through getBrandingResponse.
 */
package com.fentazo.auctions.automation;

public class BrandingDownloadSuccessEvent {

    private final BrandingResponse mBrandingResponse;

    public BrandingDownloadSuccessEvent(BrandingResponse brandingResponse) {
        mBrandingResponse = brandingResponse;
    }

    public BrandingResponse getBrandingResponse() {
        return mBrandingResponse;
    }
}
