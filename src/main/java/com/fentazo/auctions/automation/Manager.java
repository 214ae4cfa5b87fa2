package com.fentazo.auctions.automation;

import android.content.Context;

/**
 * Base of the branding managers: keeps the context and the branding response (null before the
 * first branding download).
 */
public class Manager {

    protected final Context mContext;
    protected final BrandingResponse mBrandingResponse;

    public Manager(Context context, BrandingResponse brandingResponse) {
        mContext = context;
        mBrandingResponse = brandingResponse;
    }
}
