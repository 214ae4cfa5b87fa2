package com.fentazo.auctions.automation;

/**
 * A tenant's word for something, e.g. "Designer" / "Designers" for artist.
 */
public class BrandedString {

    private String singular;
    private String plural;

    public String getSingular() {
        return singular;
    }

    public String getPlural() {
        return plural;
    }
}
