package com.fentazo.auctions.svc.node;

/** A saved search; period is the ISO-8601 interval of its notifications, e.g. "P7D". */
public class SavedSearchEntry {

    protected String name;
    protected String search_terms;
    protected String period;

    public SavedSearchEntry(String name, String searchTerms) {
        this.name = name;
        this.search_terms = searchTerms;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }
}
