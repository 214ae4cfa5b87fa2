package com.fentazo.auctions.svc;

/** Values of boolean lot query parameters; AuctionsApiUrlParamBuilder writes ALWAYS_TRUE as "always". */
public enum BooleanQueryValue {
    ALWAYS_TRUE
}
