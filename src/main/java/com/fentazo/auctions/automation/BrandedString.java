package com.fentazo.auctions.automation;

/**
 * A tenant's word for something, e.g. "Designer" / "Designers" for artist.
 */
public class BrandedString {

    private String singular;
    private String plural;

    public BrandedString(String singular, String plural) {
        this.singular = singular;
        this.plural = plural;
    }

    public String getSingular() {
        return singular;
    }

    public String getPlural() {
        return plural;
    }
}
