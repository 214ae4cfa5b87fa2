/*
 * Hands the category list to subscribers; the list is stored and returned by reference, so every
 * holder sees any change made to it.
 */
package com.fentazo.auctions.event;

import com.fentazo.auctions.svc.node.CategorySummaryEntry;

import java.util.List;

/** The backend's lot categories were loaded. */
public class CategoriesResponseEvent {

    private final List<CategorySummaryEntry> categories;

    public CategoriesResponseEvent(List<CategorySummaryEntry> categories) {
        this.categories = categories;
    }

    public List<CategorySummaryEntry> getCategories() {
        return categories;
    }
}
